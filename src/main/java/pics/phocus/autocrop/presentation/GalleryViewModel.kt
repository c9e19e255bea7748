/*
 * Loads gallery images through GalleryRepository and exposes them with an isUpdating flag, plus
 * the file created for a camera capture. fetchImagesFromGallery sets the flag, fetches on
 * Dispatchers.Default, then back on the main thread either publishes the list or reports the
 * error, and both paths clear the flag.
 */
package pics.phocus.autocrop.presentation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import pics.phocus.autocrop.analytics.AnalyticsEvent
import pics.phocus.autocrop.analytics.AnalyticsManager
import pics.phocus.autocrop.domain.entity.GalleryImage
import pics.phocus.autocrop.domain.repository.GalleryRepository

class GalleryViewModel(
    private val galleryRepository: GalleryRepository,
    private val analyticsManager: AnalyticsManager
) : ViewModel() {

    private val mImagesFromGallery = MutableLiveData<List<GalleryImage>>()
    private val mIsUpdating = MutableLiveData<Boolean>()
    private val mCameraFile = MutableLiveData<File>()

    val imagesFromGallery: LiveData<List<GalleryImage>>
        get() = mImagesFromGallery

    val isUpdating: LiveData<Boolean>
        get() = mIsUpdating

    val cameraFile: LiveData<File>
        get() = mCameraFile

    /**
     * isUpdating turns true before the fetch starts; the Job is returned so callers can join or
     * cancel it.
     */
    fun fetchImagesFromGallery() : Job {
        return viewModelScope.launch {
            mIsUpdating.value = true

            try {
                val images = withContext(Dispatchers.Default) {
                    galleryRepository.getImages()
                }
                onFetchImagesFromGallery(images)
            } catch (error: Exception) {
                onGalleryError(error)
            }
        }
    }

    /**
     * Runs on the calling thread and uses setValue, so it must be called from the main thread.
     */
    fun saveCameraFile() : File {
        val file = galleryRepository.saveCameraFile()
        mCameraFile.value = file
        return file
    }

    /**
     * The list is published before isUpdating turns false, and each successful fetch logs an
     * analytics event.
     */
    private fun onFetchImagesFromGallery(images: List<GalleryImage>) {
        mImagesFromGallery.value = images
        mIsUpdating.value = false
        analyticsManager.logEvent(AnalyticsEvent.FETCH_IMAGES_FROM_GALLERY)
    }

    private fun onGalleryError(error: Throwable) {
        mIsUpdating.value = false
        analyticsManager.reportError(error, "on gallery error")

    }
}
