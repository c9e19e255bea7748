/*
 * Holds the crop screen's state as LiveData: a saved view-state Bundle, a bitmap loaded from an
 * image's URL, and the result of saving a cropped bitmap to the image cache. Loading and saving
 * each run in viewModelScope, do their work on Dispatchers.Default, then post either to a success
 * LiveData or to a matching error LiveData, so the screen should observe both.
 */
package pics.phocus.autocrop.presentation

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import pics.phocus.autocrop.domain.entity.Image
import pics.phocus.autocrop.domain.entity.ImageData
import pics.phocus.autocrop.domain.repository.ImageCacheRepository
import pics.phocus.autocrop.images.BitmapToByteArrayConverter
import pics.phocus.autocrop.images.ImageLoader

class CropViewModel(
    private val imageCacheRepository: ImageCacheRepository,
    private val bitmapToByteArrayConverter: BitmapToByteArrayConverter,
    private val imageLoader: ImageLoader) : ViewModel() {

    /**
     * Each mutable holder is exposed below only as read-only LiveData, so observers cannot write
     * into it.
     */
    private val mCropViewState = MutableLiveData<Bundle>()
    private val mCroppedBitmap = MutableLiveData<Bitmap>()
    private val mCropImageLoadError = MutableLiveData<Throwable>()
    private val mSaveCroppedImageAction = MutableLiveData<Unit>()
    private val mSaveCroppedImageError = MutableLiveData<Throwable>()

    val cropViewState: LiveData<Bundle>
        get() = mCropViewState

    val croppedBitmap: LiveData<Bitmap>
        get() = mCroppedBitmap

    val cropImageLoadError: LiveData<Throwable>
        get() = mCropImageLoadError

    val saveCroppedImageAction: LiveData<Unit>
        get() = mSaveCroppedImageAction

    val saveCroppedImageError: LiveData<Throwable>
        get() = mSaveCroppedImageError

    /**
     * Uses setValue, so this must be called on the main thread.
     */
    fun setCropViewState(state: Bundle) {
        mCropViewState.value = state
    }

    fun loadImage(image: Image, context: Context) {
        try {
            // The outer catch only covers a failure to launch; errors inside the work, including a
            // null url hitting the !! operator, reach the inner catch and go to
            // cropImageLoadError.
            viewModelScope.launch {
                try {
                    val bitmap = withContext(Dispatchers.Default) {
                        imageLoader.loadImageByUrl(context, image.url!!, null, null, false, false)
                    }
                    mCroppedBitmap.postValue(bitmap)
                } catch (error: Exception) {
                    mCropImageLoadError.postValue(error)
                }
            }
        } catch (error: Exception) {
            mCropImageLoadError.postValue(error)
        }
    }

    /**
     * Returns the Job so the caller can wait for or cancel the save; a null bitmap throws at the
     * !! below and is posted to saveCroppedImageError instead of saveCroppedImageAction.
     */
    fun cropImage(bitmap: Bitmap?) : Job {
        return viewModelScope.launch {
            try {
                withContext(Dispatchers.Default) {
                    val bytes = bitmapToByteArrayConverter.convert(bitmap!!, 100)
                    val imageData = ImageData(bytes)
                    imageCacheRepository.saveCroppedImage(imageData)
                }
                mSaveCroppedImageAction.postValue(Unit)
            } catch (error: Exception) {
                mSaveCroppedImageError.postValue(error)
            }
        }
    }
}
