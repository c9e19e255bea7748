package pics.phocus.libs.camera

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.media.ImageReader
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.Surface

/**
 * camera2 camera; every callback runs on the main looper. The surface is kept across close, so
 * opening again restarts the preview on it.
 */
class CameraImpl(context: Context) : Camera {

    private val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    private val handler = Handler(Looper.getMainLooper())

    // The callback of the open in progress or done; null when closed, so late callbacks are ignored.
    private var opening: CameraDevice.StateCallback? = null
    private var device: CameraDevice? = null
    private var session: CameraCaptureSession? = null
    private var reader: ImageReader? = null
    private var surface: Surface? = null
    private var sensorOrientation = 0
    private var onPicture: ((ByteArray) -> Unit)? = null

    override var facing = CameraCharacteristics.LENS_FACING_BACK

    override var flashMode = 0
        set(value) {
            field = value
            repeatPreview()
        }

    @SuppressLint("MissingPermission")
    override fun open() {
        if (opening != null) return
        val id = manager.cameraIdList.first {
            manager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING) == facing
        }
        val characteristics = manager.getCameraCharacteristics(id)
        sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 0
        val size = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
            ?.getOutputSizes(ImageFormat.JPEG)?.maxByOrNull { it.width * it.height } ?: Size(1280, 960)
        val callback = object : CameraDevice.StateCallback() {
            override fun onOpened(camera: CameraDevice) {
                if (opening !== this) {
                    camera.close()
                } else {
                    device = camera
                    startPreview()
                }
            }

            override fun onDisconnected(camera: CameraDevice) {
                onError(camera, CameraDevice.StateCallback.ERROR_CAMERA_DEVICE)
            }

            override fun onError(camera: CameraDevice, error: Int) {
                camera.close()
                if (opening === this) close()
            }
        }
        try {
            opening = callback
            reader = ImageReader.newInstance(size.width, size.height, ImageFormat.JPEG, 2).apply {
                setOnImageAvailableListener({ imageReader ->
                    val image = imageReader.acquireLatestImage() ?: return@setOnImageAvailableListener
                    val buffer = image.planes[0].buffer
                    val bytes = ByteArray(buffer.remaining()).also { buffer.get(it) }
                    image.close()
                    onPicture?.invoke(bytes)
                }, handler)
            }
            manager.openCamera(id, callback, handler)
        } catch (e: Exception) {
            close()
            throw e
        }
    }

    override fun setPreviewSurface(surface: Surface) {
        this.surface = surface
        session = null
        startPreview()
    }

    /**
     * Needs both the opened camera and the surface; a new session replaces the previous one.
     */
    override fun startPreview() {
        val camera = device ?: return
        val target = surface ?: return
        val jpeg = reader ?: return
        camera.createCaptureSession(listOf(target, jpeg.surface), object : CameraCaptureSession.StateCallback() {
            override fun onConfigured(configured: CameraCaptureSession) {
                if (device !== camera || surface !== target) return
                session = configured
                repeatPreview()
            }

            override fun onConfigureFailed(configured: CameraCaptureSession) {}
        }, handler)
    }

    override fun takePicture(onPicture: (ByteArray) -> Unit) {
        val current = session ?: return
        this.onPicture = onPicture
        current.capture(request(CameraDevice.TEMPLATE_STILL_CAPTURE, reader!!.surface), null, handler)
    }

    override fun close() {
        opening = null
        session = null
        device?.close()
        device = null
        reader?.close()
        reader = null
        onPicture = null
    }

    private fun repeatPreview() {
        session?.setRepeatingRequest(request(CameraDevice.TEMPLATE_PREVIEW, surface!!), null, handler)
    }

    private fun request(template: Int, target: Surface) =
        device!!.createCaptureRequest(template).apply {
            addTarget(target)
            set(CaptureRequest.CONTROL_AE_MODE, when (flashMode) {
                1 -> CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH
                3 -> CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH
                else -> CaptureRequest.CONTROL_AE_MODE_ON
            })
            // The app is portrait, so the sensor orientation turns the JPEG upright.
            set(CaptureRequest.JPEG_ORIENTATION, sensorOrientation)
        }.build()
}
