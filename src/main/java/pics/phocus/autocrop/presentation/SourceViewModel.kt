/*
 * Tracks whether the app needs an update and which source image is current, using repositories off
 * the main thread and reporting failures to analytics. Each update check sets the flag to false
 * first, then to the repository's answer for the current version code; any exception leaves it
 * false. Saving a new source clears the image cache, stores the URI as an Image, then posts a Unit
 * signal.
 */
package pics.phocus.autocrop.presentation

import android.net.Uri

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import pics.phocus.autocrop.analytics.AnalyticsEvent
import pics.phocus.autocrop.analytics.AnalyticsManager
import pics.phocus.autocrop.config.Config
import pics.phocus.autocrop.domain.entity.Image
import pics.phocus.autocrop.domain.repository.ConfigRepository
import pics.phocus.autocrop.domain.repository.ImageCacheRepository

class SourceViewModel(
    private val imageCacheRepository: ImageCacheRepository,
    private val configRepository: ConfigRepository,
    private val analyticsManager: AnalyticsManager,
    private val config: Config,
) : ViewModel() {

    private val mIsNeededUpdate: MutableLiveData<Boolean> = MutableLiveData()
    private val mSourceImage: MutableLiveData<Image> = MutableLiveData()
    private val mSourceImageSavedAction: MutableLiveData<Unit> = MutableLiveData()

    val isNeededUpdate: LiveData<Boolean>
        get() = mIsNeededUpdate

    val sourceImage: LiveData<Image>
        get() = mSourceImage

    val sourceImageSavedAction: LiveData<Unit>
        get() = mSourceImageSavedAction

    fun checkIsNeededUpdate(): Job = viewModelScope.launch {
        try {
            // Resetting to false first keeps observers from seeing a stale true while the check
            // runs.
            mIsNeededUpdate.value = false
            mIsNeededUpdate.value = withContext(Dispatchers.IO) {
                configRepository.isNeededUpdate(config.versionCode)
            }
        } catch (e: Exception) {
            onCheckIsNeededUpdateError(e)
        }
    }

    private fun onCheckIsNeededUpdateError(e: Throwable) {
        analyticsManager.reportError(e, "handle check is needed update error")
        mIsNeededUpdate.value = false
    }

    fun fetchSourceImage() {
        // A missing cached source falls back to a default-constructed Image, so observers always
        // receive a non-null value.
        mSourceImage.value = imageCacheRepository.getSourceImage() ?: Image()
    }

    fun saveSourceImageUri(sourceImageUri: Uri) = viewModelScope.launch {
        try {
            withContext(Dispatchers.Default) {
                // Clearing runs before saving so the new source is not removed with the old cache;
                // if either step throws, no saved signal is posted.
                imageCacheRepository.clearImageCache(this)
                imageCacheRepository.saveSourceImage(Image(sourceImageUri.toString()))
            }
            onClearCacheAndSaveSource()
        } catch (e: Exception) {
            onClearCacheAndSaveSourceError(e)
        }
    }

    private fun onClearCacheAndSaveSource() {
        // Unit carries no data and serves only as a signal that saving finished.
        mSourceImageSavedAction.postValue(Unit)
        analyticsManager.logEvent(AnalyticsEvent.CLEAR_CACHE_AND_SAVE_SOURCE)
    }

    private fun onClearCacheAndSaveSourceError(error: Throwable) {
        analyticsManager.reportError(error, "on clear cache and save source error")
    }
}
