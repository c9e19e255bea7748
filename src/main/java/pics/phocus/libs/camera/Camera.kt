package pics.phocus.libs.camera

import android.hardware.camera2.CameraAccessException
import android.view.Surface

/**
 * [facing] is a CameraCharacteristics.LENS_FACING value, read on open. [flashMode] is 0 (off),
 * 1 (on) or 3 (auto), applied to the preview and to the shot.
 */
interface Camera {

    var facing: Int
    var flashMode: Int

    /**
     * Opens the camera of the current facing; the preview starts once the surface is set as well.
     */
    @Throws(CameraAccessException::class)
    fun open()
    fun setPreviewSurface(surface: Surface)
    fun startPreview()
    /**
     * Does nothing before the preview runs. The JPEG bytes are passed on the main thread.
     */
    fun takePicture(onPicture: (ByteArray) -> Unit)
    fun close()

}
