/*
 * Shows a live in-app camera preview, or hands capture off to an external camera app, and passes
 * the resulting image file to the activity-shared SourceViewModel as a content URI. bindViewModels
 * runs on attach and subscribes to CameraViewModel LiveData. Starting the camera goes through the
 * startCameraAttempt observer, which checks the camera permission before opening the camera and
 * retries on failure. An in-app shot becomes a byte-array preview that the user confirms or
 * cancels, while an external capture writes to a file prepared beforehand. Both paths end in
 * saveSourceImageUri.
 */
package pics.phocus.autocrop.ui.fragments.intro.camera

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.SurfaceTexture
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import java.io.File
import kotlinx.android.synthetic.main.fragment_camera.view.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import pics.phocus.autocrop.analytics.AnalyticsEvent
import pics.phocus.autocrop.analytics.AnalyticsManager
import pics.phocus.autocrop.images.ImageDisplayer
import pics.phocus.autocrop.logging.logDebug
import pics.phocus.autocrop.logging.logError
import pics.phocus.autocrop.presentation.CameraViewModel
import pics.phocus.autocrop.presentation.SourceViewModel
import pics.phocus.autocrop.ui.R
import pics.phocus.autocrop.ui.animations.Animator

class CameraFragment : Fragment() {

    private val imageDisplayer: ImageDisplayer by inject()
    private val analyticsManager: AnalyticsManager by inject()

    /**
     * sharedViewModel scopes this instance to the host activity, so the saved URI is visible to
     * other fragments there; cameraViewModel below belongs to this fragment alone.
     */
    private val sourceViewModel: SourceViewModel by sharedViewModel()
    private val cameraViewModel: CameraViewModel by viewModel()

    /**
     * Observers use the fragment as lifecycle owner. Each binding clears earlier observers first,
     * so attaching again does not deliver every event twice.
     */
    override fun onAttach(context: Context) {
        bindViewModels()
        super.onAttach(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_camera, container, false)
    }

    /**
     * The layout is inflated by now, so initUI can look up its views through requireView.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initUI()
    }


    /**
     * Only one permission is ever requested, so only the first grant result is checked. When it is
     * granted, camera start begins again from attempt 0.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == PERMISSION_REQUEST_CAMERA
            && grantResults.isNotEmpty()
            && grantResults[0] == PackageManager.PERMISSION_GRANTED
        ) {
            cameraViewModel.startCamera(0)
        }
    }

    /**
     * Returns true only if the permission is already held. Otherwise it opens the system dialog
     * and returns false, and the answer arrives later in onRequestPermissionsResult.
     */
    private fun requestCameraPermission(): Boolean {
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED
        ) {

            requestPermissions(
                arrayOf(Manifest.permission.CAMERA),
                PERMISSION_REQUEST_CAMERA
            )

            return false
        }

        return true
    }

    /**
     * A cancelled capture returns a code other than RESULT_OK, so nothing is saved and the
     * prepared file is left alone.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_TAKE_PICTURE
            && resultCode == Activity.RESULT_OK
        ) {
            saveSourceImageUri()
        }
    }

    /**
     * The camera is started on every resume and closed on every pause, so it is never held while
     * the fragment is in the background.
     */
    override fun onResume() {
        super.onResume()
        cameraViewModel.startCamera(0)

        analyticsManager.logScreen(this)
    }

    override fun onPause() {
        super.onPause()
        cameraViewModel.closeCamera()
    }

    /**
     * Only availability matters here. Size changes and frame updates are just logged.
     */
    private val surfaceTextureListener = object : TextureView.SurfaceTextureListener {
        override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
            logDebug("on surface texture available $width $height")
            // The SurfaceTexture is wrapped in a Surface so the view model can use it as the
            // preview target.
            cameraViewModel.setPreviewSurface(Surface(surface))
        }

        override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
            logDebug("on surface texture size changed $width $height")
        }

        override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
            logDebug("on surface texture updated")
        }

        // Returning true lets TextureView release the SurfaceTexture; the camera is closed on pause.
        override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
            logDebug("on surface texture destroyed")
            return true
        }
    }

    /**
     * The file must have been set in cameraViewModel.cameraFile beforehand, by saveCameraFile or
     * saveImageToCameraFile; a null value throws. The URI authority comes from the fileprovider
     * string resource.
     */
    private fun saveSourceImageUri() {
        val cameraFile = cameraViewModel.cameraFile.value ?: throw Exception("Camera file is null")
        val uri = FileProvider.getUriForFile(requireContext(), resources.getString(R.string.fileprovider), cameraFile)
        sourceViewModel.saveSourceImageUri(uri)
    }

    private fun handleStartCamera() {
        analyticsManager.logEvent(AnalyticsEvent.CAMERA_START)
    }

    /**
     * A new start is requested with the same attempt value only while that value is below
     * START_CAMERA_ATTEMPTS (10). For example, attempt 3 retries and is reported, while attempt 10
     * is only logged.
     */
    private fun handleStartCameraError(e: Throwable, attempt: Int) {
        logError(e, "Trying start camera attempt $attempt")

        if (attempt < START_CAMERA_ATTEMPTS) {
            cameraViewModel.startCamera(attempt)
            analyticsManager.reportError(e, "Handle start camera error attempt $attempt")
        }
    }

    /**
     * Returns silently when the fragment has no activity. Any failure while building or launching
     * the intent, such as no app handling the capture action, is reported rather than thrown.
     */
    private fun openExternalCamera(cameraFile: File) {
        val pm = activity?.packageManager ?: return

        try {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).also { cameraIntent ->

                cameraIntent.resolveActivity(pm)

                val uri = FileProvider.getUriForFile(requireContext(),
                    resources.getString(R.string.fileprovider), cameraFile)

                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                // The read and write grant flags let the camera app write into this fragment's
                // FileProvider URI.
                cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            startActivityForResult(intent, REQUEST_TAKE_PICTURE)

        } catch (e: Exception) {
            analyticsManager.reportError(e, "Handle open external camera error")
        }
    }

    /**
     * Buttons only forward to handlers. The cancel and done buttons belong to the preview layout
     * and are hidden until a shot is shown.
     */
    private fun initUI() {

        requireView().texture_view.surfaceTextureListener = surfaceTextureListener

        requireView().button_camera_shot.setOnClickListener {
            handleCameraShot()
        }

        requireView().button_camera_external.setOnClickListener {
            handleExternalCameraOpen()
        }

        requireView().button_camera_flash.setOnClickListener {
            handleFlashSwitch()
        }

        requireView().button_camera_switch.setOnClickListener {
            handleCameraSwitch()
        }

        requireView().button_cancel.setOnClickListener {
            hidePreviewLayout()
        }

        requireView().button_done.setOnClickListener {
            savePreview()
        }
    }

    /**
     * Every binding follows the same pattern: build the observer, drop any existing observers on
     * that LiveData, then observe with this fragment.
     */
    private fun bindViewModels() {
        cameraViewModel.flashMode.let { liveData ->
            Observer<Int> {
            }.let { observer ->
                liveData.removeObservers(this)
                liveData.observe(this, observer)
            }
        }

        cameraViewModel.facing.let { liveData ->
            Observer<Int> {
            }.let { observer ->
                liveData.removeObservers(this)
                liveData.observe(this, observer)
            }
        }

        cameraViewModel.previewImage.let { liveData ->
            Observer<ByteArray?> {
                onSetPreviewImage(it)
            }.let { observer ->
                liveData.removeObservers(this)
                liveData.observe(this, observer)
            }
        }

        cameraViewModel.savePreviewAction.let { liveData ->
            Observer<Unit> {
                handleSavePreview()
            }.let { observer ->
                liveData.removeObservers(this)
                liveData.observe(this, observer)
            }
        }

        cameraViewModel.savePreviewError.let { liveData ->
            Observer<Throwable> {
                handleSavePreviewError(it)
            }.let { observer ->
                liveData.removeObservers(this)
                liveData.observe(this, observer)
            }
        }

        // When the permission is missing, openCamera is skipped but CAMERA_START is still logged.
        // The camera then starts from onRequestPermissionsResult once access is granted. An
        // exception from openCamera goes to the retry logic along with its attempt number.
        cameraViewModel.startCameraAttempt.let {
            Observer<Int> { attempt ->
                try {
                    if (requestCameraPermission()) {
                        cameraViewModel.openCamera()
                        logDebug("CameraFragment: camera perm requested successfully, trying to start camera")
                    }
                    handleStartCamera()

                } catch (e: Exception) {
                    handleStartCameraError(e, attempt)
                }
            }.let { observer ->
                it.removeObservers(this)
                it.observe(this, observer)
            }
        }
    }

    /**
     * A null value comes from hidePreviewLayout and only clears the image view. Non-null bytes
     * switch to the preview layout and then display the image.
     */
    private fun onSetPreviewImage(byteArray: ByteArray?) {
        if (byteArray == null) {
            requireView().preview_shot_image_view.let {
                imageDisplayer.clearTarget(it)
            }

        } else {
            showPreviewLayout()
            requireView().preview_shot_image_view.let {
                imageDisplayer.displayByteArray(byteArray, it)
            }
        }
    }

    /**
     * The captured bytes come back through handleTakePicture, which routes them into previewImage
     * and so on to onSetPreviewImage.
     */
    private fun handleCameraShot() {
        requireView().button_camera_shot.let { Animator.tap(it) }
        cameraViewModel.takePicture(::handleTakePicture)
    }

    private fun handleCameraSwitch() {
        requireView().button_camera_switch.let { Animator.tap(it) }
        cameraViewModel.switchFacing()
    }

    private fun handleFlashSwitch() {
        requireView().button_camera_flash.let { Animator.tap(it) }
        cameraViewModel.switchFlashMode()
    }

    private fun handleExternalCameraOpen() {
        requireView().button_camera_external.let { Animator.tap(it) }

        // The external app writes into this file. After RESULT_OK, saveSourceImageUri reads the
        // file back from cameraViewModel.cameraFile.
        val cameraFile = cameraViewModel.saveCameraFile()

        openExternalCamera(cameraFile)
    }

    private fun handleTakePicture(data: ByteArray) {
        cameraViewModel.setPreviewImage(data)
    }

    private fun showPreviewLayout() {
        requireView().button_camera_external.visibility = View.GONE
        requireView().button_camera_flash.visibility = View.GONE
        requireView().button_camera_shot.visibility = View.GONE
        requireView().button_camera_switch.visibility = View.GONE
        requireView().button_cancel.visibility = View.VISIBLE
        requireView().button_done.visibility = View.VISIBLE

        requireView().preview_shot_image_view.visibility = View.VISIBLE
    }

    /**
     * Clearing previewImage first empties the preview view through its observer before the view is
     * hidden.
     */
    private fun hidePreviewLayout() {
        cameraViewModel.setPreviewImage(null)

        requireView().button_camera_external.visibility = View.VISIBLE
        requireView().button_camera_flash.visibility = View.VISIBLE
        requireView().button_camera_shot.visibility = View.VISIBLE
        requireView().button_camera_switch.visibility = View.VISIBLE
        requireView().button_cancel.visibility = View.GONE
        requireView().button_done.visibility = View.GONE

        requireView().preview_shot_image_view.visibility = View.GONE
    }

    /**
     * The outcome arrives asynchronously, as savePreviewAction on success or savePreviewError on
     * failure.
     */
    private fun savePreview() {
        cameraViewModel.saveImageToCameraFile()
    }

    /**
     * The preview layout is hidden before the URI is handed on. saveSourceImageUri throws if the
     * view model did not set cameraFile.
     */
    private fun handleSavePreview() {
        analyticsManager.logEvent(AnalyticsEvent.SAVE_PREVIEW)
        hidePreviewLayout()
        saveSourceImageUri()
    }

    /**
     * Whatever the error, the user is returned to the live camera controls instead of staying on a
     * preview that could not be saved.
     */
    private fun handleSavePreviewError(e: Throwable) {
        hidePreviewLayout()
        logError(e, "handle save preview error")
        analyticsManager.reportError(e, "Handle save preview error")
    }

    companion object {

        fun newInstance() = CameraFragment()

        /**
         * This caps the retries in handleStartCameraError.
         */
        private const val START_CAMERA_ATTEMPTS = 10

        /**
         * These request codes let onActivityResult and onRequestPermissionsResult tell apart the
         * callbacks meant for this fragment.
         */
        private const val REQUEST_TAKE_PICTURE = 33
        private const val PERMISSION_REQUEST_CAMERA = 22
    }
}
