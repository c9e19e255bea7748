/*
 * Runs the edit screen's background-removal flow and exposes its state as read-only LiveData, each
 * backed by a private mutable field. The mask path starts at tryLoadMaskBitmapFromCache; on any
 * failure it falls back to uploadImage. A finished upload stores userId and runs fetchMask, whose
 * progress callback posts a Mask once it carries a url, and loadMaskBitmap turns such a url into
 * the mask bitmap. Background pictures, the original cropped image and the saved result each load
 * on their own coroutine in viewModelScope, with heavy work on Dispatchers.Default. The upload,
 * mask and background jobs are kept in fields so a newer request or cancelMaskLoading can cancel
 * the previous one.
 */
package pics.phocus.autocrop.presentation

import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.Future
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pics.phocus.autocrop.analytics.AnalyticsEvent
import pics.phocus.autocrop.analytics.AnalyticsManager
import pics.phocus.autocrop.apprater.AppRater
import pics.phocus.autocrop.config.Config
import pics.phocus.autocrop.domain.entity.BackgroundImage
import pics.phocus.autocrop.domain.entity.ImageCacheType
import pics.phocus.autocrop.domain.entity.Mask
import pics.phocus.autocrop.domain.exceptions.CroppedImageNotFound
import pics.phocus.autocrop.domain.repository.ImageCacheRepository
import pics.phocus.autocrop.domain.repository.MaskRepository
import pics.phocus.autocrop.domain.usecase.FetchMaskUseCase
import pics.phocus.autocrop.domain.usecase.PrepareMaskLocalUseCase
import pics.phocus.autocrop.domain.usecase.PrepareMaskUseCase
import pics.phocus.autocrop.images.ImageLoader
import pics.phocus.autocrop.logging.logDebug
import pics.phocus.autocrop.logging.logError
import pics.phocus.autocrop.presentation.edit.EditMode
import pics.phocus.autocrop.presentation.edit.Ratio
import pics.phocus.autocrop.presentation.model.SavedResult
import pics.phocus.autocrop.presentation.model.SavedResultError

class EditViewModel(
    private val fetchMaskUseCase: FetchMaskUseCase,
    private val prepareMaskUseCase: PrepareMaskUseCase,
    private val prepareMaskLocalUseCase: PrepareMaskLocalUseCase,
    private val appRater: AppRater,
    private val imageCacheRepository: ImageCacheRepository,
    private val maskRepository: MaskRepository,
    private val imageLoader: ImageLoader,
    private val analyticsManager: AnalyticsManager,
    private val config: Config
) : ViewModel() {

    /**
     * Null until onUploadComplete runs, so the first tryLoadMaskBitmapFromCache always fails over
     * to an upload; checkMask and cancelMask receive it as it stands, null included.
     */
    private var userId: String? = null
    private val mMask: MutableLiveData<Mask> = MutableLiveData()
    private val mOriginalBitmap: MutableLiveData<Bitmap> = MutableLiveData()
    private val mLoadOriginalBitmapError: MutableLiveData<Throwable> = MutableLiveData()
    private val mProgress: MutableLiveData<Int> = MutableLiveData()
    /**
     * Starts at RATIO_AUTO so observers get a value at once; nothing in this class changes it.
     */
    private val mRatio: MutableLiveData<Ratio> = MutableLiveData<Ratio>().apply {
        value = Ratio.RATIO_AUTO
    }
    private val mErrorType: MutableLiveData<Throwable> = MutableLiveData()
    private val mIsLoading: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Starts at BACKGROUND and changes only through updateEditMode.
     */
    private val mEditMode: MutableLiveData<EditMode> = MutableLiveData<EditMode>().apply {
        value = EditMode.BACKGROUND
    }
    private val mSavedResult: MutableLiveData<SavedResult> = MutableLiveData()
    private val mSavedResultError: MutableLiveData<SavedResultError> = MutableLiveData()
    private val mMaskBitmap: MutableLiveData<Bitmap> = MutableLiveData()
    private val mBackgroundBitmap: MutableLiveData<Bitmap> = MutableLiveData()
    private val mLoadBackgroundBitmapError: MutableLiveData<Throwable> = MutableLiveData()

    /**
     * Handles of in-flight work, each replaced after its predecessor is cancelled so only the
     * newest request of a kind keeps running.
     */
    private var backgroundLoadFuture: Future<Bitmap>? = null
    private var backgroundLoadJob: Job? = null
    private var uploadImageJob: Job? = null
    private var maskLoadJob: Job? = null

    val mask: LiveData<Mask> = mMask
    val originalBitmap: LiveData<Bitmap> = mOriginalBitmap
    val loadOriginalBitmapError: LiveData<Throwable> = mLoadOriginalBitmapError
    val progress: LiveData<Int> = mProgress
    val ratio: LiveData<Ratio> = mRatio
    val errorType: LiveData<Throwable> = mErrorType
    val isLoading: LiveData<Boolean> = mIsLoading
    val editMode: LiveData<EditMode> = mEditMode
    val savedResult: LiveData<SavedResult> = mSavedResult
    val savedResultError: LiveData<SavedResultError> = mSavedResultError
    val maskBitmap: LiveData<Bitmap> = mMaskBitmap
    val backgroundBitmap:  LiveData<Bitmap> = mBackgroundBitmap
    val loadBackgroundBitmapError: LiveData<Throwable> = mLoadBackgroundBitmapError

    /**
     * Cancelling the future as well as the job matters because the old job is blocked in
     * Future.get on a Default thread, where coroutine cancellation alone cannot reach it.
     */
    fun loadBackgroundImage(context: Context, backgroundImage: BackgroundImage) {
        backgroundLoadJob?.cancel()
        backgroundLoadFuture?.cancel(true)
        backgroundLoadJob = doLoadBackgroundImage(context, backgroundImage)
    }

    private fun doLoadBackgroundImage(context: Context, backgroundImage: BackgroundImage): Job = viewModelScope.launch {
        try {
            analyticsManager.logEvent(AnalyticsEvent.PICK_BACKGROUND, mapOf("imageId" to backgroundImage.id.toString()))
            val backgroundBitmap: Bitmap? = withContext(Dispatchers.Default) {
                // Bundled resource first, falling back to the remote url
                // This job waits on its own future; a newer pick may replace the field meanwhile.
                val future = backgroundImage.resId?.run {
                    imageLoader.loadImageByResourceWithFuture(context, this, useCache = true)
                        ?: imageLoader.loadImageByUrlWithFuture(context, backgroundImage.url, useCache = true)
                } ?: imageLoader.loadImageByUrlWithFuture(context, backgroundImage.url, useCache = true)
                backgroundLoadFuture = future
                if (future != null && !future.isCancelled) {
                    // Blocks this Default thread until the image is ready. Future.get throws
                    // CancellationException if the future is cancelled while waiting, and the
                    // job then ends without posting.
                    future.get()
                } else {
                    null
                }
            }
            // Also posts null when no future was produced or it was already cancelled, so
            // observers of backgroundBitmap must accept a null bitmap.
            mBackgroundBitmap.postValue(backgroundBitmap)
        } catch (t: CancellationException) {
            // A newer pick cancelled this load; it posts nothing.
        } catch (t: Exception) {
            // A loader failure inside future.get arrives here wrapped in an ExecutionException.
            mLoadBackgroundBitmapError.postValue(t)
        }
    }

    fun fetchOriginalImage(context: Context): Job = viewModelScope.launch {
        try {
            // A cache miss or a null url (the !! below) lands in the catch and is posted as a load
            // error, not thrown.
            val croppedImage = imageCacheRepository.getCroppedImage() ?: throw CroppedImageNotFound()
            val originalBitmap: Bitmap = withContext(Dispatchers.Default) {
                imageLoader.loadImageByUrl(context, croppedImage.url!!)
            }
            mOriginalBitmap.postValue(originalBitmap)
        } catch (t: Exception) {
            mLoadOriginalBitmapError.postValue(t)
        }
    }

    fun tryLoadMaskBitmapFromCache(context: Context): Job = viewModelScope.launch {
        try {
            // With no userId yet this throws, which routes through onLoadMaskBitmapFromCacheError
            // into a fresh upload.
            val url = userId?.let { maskRepository.getMaskImage(it).url } ?: throw Exception("No saved mask image url")
            val maskBitmap = withContext(Dispatchers.Default) {
                imageLoader.loadImageByUrl(context, url).let { original ->
                    if (url.startsWith("http")) {
                        prepareMaskUseCase.invoke(original)
                    } else {
                        prepareMaskLocalUseCase.invoke(original)
                    }
                }
            }
            // Runs after withContext has returned to viewModelScope's main dispatcher, which is
            // why the callee can set value directly instead of posting.
            onLoadMaskBitmapFromCache(maskBitmap)
        } catch (t: Exception) {
            onLoadMaskBitmapFromCacheError(t)
        }
    }

    private fun onLoadMaskBitmapFromCache(maskBitmap: Bitmap) {
        analyticsManager.logEvent(AnalyticsEvent.LOAD_MASK_BITMAP_FROM_CACHE)
        mMaskBitmap.value = maskBitmap
    }

    private fun onLoadMaskBitmapFromCacheError(throwable: Throwable) {
        analyticsManager.logEvent(AnalyticsEvent.LOAD_MASK_BITMAP_FROM_CACHE_HANDLED_ERROR)
        logDebug("Handled error on load mask bitmap from cache $throwable")
        // Both jobs are cancelled first so a stale upload or mask fetch cannot finish after the
        // new upload and overwrite its results.
        uploadImageJob?.cancel()
        maskLoadJob?.cancel()
        uploadImageJob = uploadImage()
    }

    private fun uploadImage(): Job = viewModelScope.launch {
        try {
            // A failed check means the image has to be uploaded again
            var maskExist = true
            try {
                // Only IOException and IllegalStateException count as a missing mask; any other
                // exception skips the inner try and escapes the coroutine.
                maskRepository.checkMask(userId)
            } catch (e: IOException) {
                maskExist = false
            } catch (e: IllegalStateException) {
                maskExist = false
            }
            try {
                if (maskExist) {
                    // This throw sits inside the try below, so a null id ends in onUploadError
                    // rather than a crash.
                    onUploadComplete(userId ?: throw IllegalStateException("unexpected null user id"))
                } else {
                    // The local userId shadows the field; onUploadComplete copies it into the
                    // field.
                    val userId: String = withContext(Dispatchers.Default) {
                        imageCacheRepository.saveResizedImage(ImageCacheType.CROPPED)
                        val newResizedImage = imageCacheRepository.getResizedImage()
                        // Returns the user id used for later mask calls; progress and errors come
                        // back through the two callbacks, which post from this worker thread.
                        maskRepository.uploadImage(newResizedImage!!, ::onUploadProgress, ::onUploadError)
                    }
                    onUploadComplete(userId)
                }
            } catch (e: CancellationException) {
                // A cancel is an IllegalStateException too; it is no upload error.
                throw e
            } catch (e: IllegalStateException) {
                onUploadError(e)
            } catch (e: Exception) {
                // An unreadable image (loader or decoder failure) ends as an upload error too.
                onUploadError(e)
            }
        } catch (t: CancellationException) {
            // Rethrown cancellation from the inner block ends here, so a cancelled upload only
            // logs.
            logDebug("upload image cancel $t")
        }
    }

    private fun onUploadProgress(progress: Int) {
        mProgress.postValue(progress)
    }

    /**
     * Storing the id first lets later cache loads, mask checks and cancels use it.
     */
    private fun onUploadComplete(userId: String) {
        this.userId = userId
        logDebug("upload complete")
        fetchMask(userId)
    }

    private fun onUploadError(t: Throwable) {
        logError(t, "upload error")
        mErrorType.postValue(t)
        mProgress.postValue(0)
        // Posting Mask(0, null) together with progress 0 resets the screen state after a failure.
        mMask.postValue(Mask(0, null))
    }

    /**
     * Cancels any earlier fetch so only one use case run reports progress at a time.
     */
    private fun fetchMask(userId: String) {
        maskLoadJob?.cancel()
        maskLoadJob = doFetchMask(userId)
    }

    private fun doFetchMask(userId: String): Job = viewModelScope.launch {
        try {
            // Each mask fetch counts as a session for the rating prompt.
            appRater.incrementSessions()
            withContext(Dispatchers.Default) {
                // Passing the withContext scope ties work the use case starts in it to
                // maskLoadJob, so cancelling that job stops it.
                fetchMaskUseCase.invoke(this, userId, config.isPaid, ::onFetchMaskProgress, ::onFetchMaskError)
            }
        } catch (t: CancellationException) {
            logDebug("cancel do fetch mask $t")
        }
    }

    /**
     * Progress is posted on every callback, but the mask itself only once it has a url; for
     * example a result with progress 40 and url null only moves the progress bar.
     */
    private fun onFetchMaskProgress(maskResult: Mask) {
        mProgress.postValue(maskResult.progress)
        maskResult.url?.let {
            mMask.postValue(maskResult)
            analyticsManager.logEvent(AnalyticsEvent.FETCH_MASK_COMPLETE)
        }
    }

    private fun onFetchMaskError(t: Throwable) {
        analyticsManager.reportError(t, "on fetch mask error")
        mErrorType.postValue(t)
        mProgress.postValue(0)
        mMask.postValue(Mask(0, null))
    }

    /**
     * Same decode-and-prepare path as the cache load, but a failure clears the mask bitmap instead
     * of starting an upload.
     */
    fun loadMaskBitmap(context: Context, maskUrl: String): Job = viewModelScope.launch {
        try {
            val maskBitmap = withContext(Dispatchers.Default) {
                logDebug("before load MASK")
                imageLoader.loadImageByUrl(context, maskUrl).let { original ->
                    if (maskUrl.startsWith("http")) {
                        prepareMaskUseCase.invoke(original)
                    } else {
                        prepareMaskLocalUseCase.invoke(original)
                    }
                }
            }
            onLoadMaskBitmap(maskBitmap)
        } catch (t: Exception) {
            onLoadMaskBitmapError(t)
        }
    }

    private fun onLoadMaskBitmap(maskBitmap: Bitmap) {
        analyticsManager.logEvent(AnalyticsEvent.LOAD_MASK_BITMAP)
        mMaskBitmap.value = maskBitmap
    }

    private fun onLoadMaskBitmapError(throwable: Throwable) {
        analyticsManager.reportError(throwable, "on load mask bitmap error")
        // Setting null tells observers the mask is gone; this runs on the main thread like the
        // success path.
        mMaskBitmap.value = null
    }

    /**
     * Sets the same empty mask the error handlers post, but synchronously, so it must be called on
     * the main thread.
     */
    fun resetMask() {
        mMask.value = Mask(0, null)
    }

    fun updateIsLoading(loading: Boolean) {
        mIsLoading.value = loading
    }

    /**
     * Local jobs are cancelled before the repository call, so no late progress arrives while the
     * server-side cancel is in flight.
     */
    fun cancelMaskLoading(): Job = viewModelScope.launch {
        uploadImageJob?.cancel()
        maskLoadJob?.cancel()
        try {
            withContext(Dispatchers.Default) {
                maskRepository.cancelMask(userId)
            }
            onCancelMask()
        } catch (t: Exception) {
            // A failed cancel is only logged and reported to analytics; nothing is posted to
            // observers.
            onCancelMaskError(t)
        }
    }

    private fun onCancelMask() {
        analyticsManager.logEvent(AnalyticsEvent.MASK_CANCEL)
    }

    private fun onCancelMaskError(throwable: Throwable) {
        logError(throwable, "on cancel mask error")
        analyticsManager.logEvent(AnalyticsEvent.MASK_CANCEL_HANDLED_ERROR)
    }

    /**
     * toShare travels into both the success and the error value so the observer can tell a save
     * from a share request.
     */
    fun saveResult(bitmap: Bitmap, toShare: Boolean): Job = viewModelScope.launch {
        try {
            val file = withContext(Dispatchers.Default) {
                imageCacheRepository.saveResultBitmap(bitmap)
            }
            mSavedResult.postValue(SavedResult(file, toShare))
        } catch (t: Exception) {
            mSavedResultError.postValue(SavedResultError(t, toShare))
        }
    }

    /**
     * Uses value, so callers must be on the main thread.
     */
    fun updateEditMode(mode: EditMode) {
        mEditMode.value = mode
    }

    fun appRateSaveAction() {
        appRater.incrementActions()
    }

    /**
     * Returns whatever appRater.request decides.
     */
    fun requestAppRate(): Boolean = appRater.request()

    fun forbidAppRate() {
        appRater.turnOff()
    }
}
