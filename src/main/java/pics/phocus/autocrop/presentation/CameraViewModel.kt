/*
 * Keeps the camera screen's state (flash mode, facing, preview bytes, saved file and start
 * attempts) as LiveData and forwards actions to a Camera. The saved facing and flash values reach
 * the camera only when openCamera runs, though switchFlashMode also pushes the flash value at
 * once. startCamera does not open the camera itself: it waits, then posts an attempt count for an
 * observer to act on. Saving needs setPreviewImage first; saveImageToCameraFile then creates the
 * camera file, writes the bytes off the main thread and reports through savePreviewAction or
 * savePreviewError.
 */
package pics.phocus.autocrop.presentation

import android.hardware.camera2.CameraAccessException
import android.view.Surface
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pics.phocus.autocrop.domain.entity.ImageData
import pics.phocus.autocrop.domain.repository.GalleryRepository
import pics.phocus.autocrop.logging.logDebug
import pics.phocus.libs.camera.Camera

class CameraViewModel(
    val galleryRepository: GalleryRepository,
    private val camera: Camera,
) : ViewModel() {

    /**
     * Starts at 0, and switchFlashMode sends any value other than 0 or 1 back to 0.
     */
    private val mFlashMode = MutableLiveData<Int>().apply {
        value = 0
    }

    private val mFacing = MutableLiveData<Int>().apply {
        value = 1
    }

    private val mCameraFile = MutableLiveData<File>()

    private val mPreviewImage = MutableLiveData<ByteArray?>()

    private val mSavePreviewAction = MutableLiveData<Unit>()

    private val mSavePreviewError = MutableLiveData<Throwable>()

    private val mStartCameraAttempt = MutableLiveData<Int>()

    val flashMode: LiveData<Int>
        get() = mFlashMode

    val facing: LiveData<Int>
        get() = mFacing

    val cameraFile: LiveData<File>
        get() = mCameraFile

    val previewImage: LiveData<ByteArray?>
        get() = mPreviewImage

    val savePreviewAction: LiveData<Unit>
        get() = mSavePreviewAction

    val savePreviewError: LiveData<Throwable>
        get() = mSavePreviewError

    val startCameraAttempt: LiveData<Int>
        get() = mStartCameraAttempt

    fun switchFacing() {
        // Any value other than 0, null included, becomes 0, so the first switch from the starting
        // 1 gives 0.
        mFacing.value = when (mFacing.value) {
            0 -> 1
            else -> 0
        }
        camera.close()
        // Passing 0 restarts the attempt count; the new facing applies only when openCamera runs
        // again.
        startCamera(0)
    }

    // Cycles the flash mode 0 -> 1 -> 3 -> 0
    fun switchFlashMode() {
        // The new mode goes to the LiveData and straight to the camera, so it applies without
        // reopening.
        mFlashMode.value = when (mFlashMode.value) {
            0 -> 1
            1 -> 3
            else -> 0
        }.also { camera.flashMode = it }
    }

    fun setPreviewImage(data: ByteArray?) {
        mPreviewImage.value = data
    }

    fun saveImageToCameraFile() = viewModelScope.launch {
        // Without preview bytes, the coroutine ends early and reports an error without creating a
        // file.
        val byteArray = mPreviewImage.value
            ?: run {
                mSavePreviewError.postValue(
                    IllegalStateException("Too early invoked saveImageToCameraFile, byteArray is null")
                )
                return@launch
            }

        try {
            logDebug("inside save image to camera file")
            // Runs on viewModelScope's main dispatcher, which the setValue inside doSaveCameraFile
            // needs.
            doSaveCameraFile()
            withContext(Dispatchers.Default) {
                logDebug("inside background context")
                galleryRepository.saveImageToCameraFile(ImageData(byteArray))
            }
            // withContext has returned to the main dispatcher here, so setValue is allowed.
            mSavePreviewAction.value = Unit
        } catch (e: Exception){
            mSavePreviewError.postValue(e)
        }

    }

    fun saveCameraFile(): File =
        doSaveCameraFile()

    /**
     * Each call asks the repository for a file and publishes it through cameraFile.
     */
    private fun doSaveCameraFile(): File =
        galleryRepository.saveCameraFile().also { file ->
            mCameraFile.value = file
        }

    fun startCamera(
        attempt: Int,
    ) = viewModelScope.launch {
        logDebug("Start camera from CameraViewModel")
        delay(START_CAMERA_RETRY_DELAY_MILLIS)
        logDebug("Start camera from CameraViewModel after delay")
        // For example, startCamera(0) posts 1 after 200 ms.
        mStartCameraAttempt.postValue(attempt + 1)
    }

    @Throws(CameraAccessException::class)
    fun openCamera() {
        // The !! cannot fail, since both values are set when the fields are created.
        camera.facing = mFacing.value!!
        camera.flashMode = mFlashMode.value!!
        camera.open()
    }

    fun startCameraPreview() {
        // Failures are only logged, so callers never see that the preview did not start.
        try {
            camera.startPreview()
        } catch (e: Exception) {
            logDebug("start camera preview exception $e")
            e.printStackTrace()
        }
    }

    fun takePicture(onPicture: (ByteArray) -> Unit) = camera.takePicture(onPicture)

    fun setPreviewSurface(surface: Surface) {
        camera.setPreviewSurface(surface)
    }

    fun closeCamera() {
        camera.close()
    }

    private companion object {
        const val START_CAMERA_RETRY_DELAY_MILLIS = 200L
    }
}
