/*
 * Keeps track of the app's working images (source, mask, cropped, resized) through
 * ImageCacheDataSource, using one cache entry per ImageCacheType. The source is stored only as a
 * URL, while cropped and resized images are written as bytes to internal storage. Each getter
 * wraps the cached URL in an Image, or returns null when nothing is cached for that type. The
 * resized image is built from another cached entry, so that entry must be saved before
 * saveResizedImage is called. Clearing removes all four entries first and then deletes the
 * internal storage directory.
 */
package pics.phocus.autocrop.data.repository

import android.content.Context
import android.graphics.Bitmap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import pics.phocus.autocrop.data.datasource.ImageCacheDataSource
import pics.phocus.autocrop.data.model.ImageCache
import pics.phocus.autocrop.domain.entity.Image
import pics.phocus.autocrop.domain.entity.ImageCacheType
import pics.phocus.autocrop.domain.entity.ImageData
import pics.phocus.autocrop.domain.exceptions.SourceImageWithoutUrlException
import pics.phocus.autocrop.domain.repository.ImageCacheRepository
import pics.phocus.autocrop.images.BitmapToByteArrayConverter
import pics.phocus.autocrop.images.ImageLoader
import pics.phocus.autocrop.logging.logDebug
import pics.phocus.autocrop.utils.files.safeDelete
import java.io.File

class ImageCacheRepositoryImpl(
    private val context: Context,
    private val imageCacheDataSource: ImageCacheDataSource,
    private val bitmapToByteArrayConverter: BitmapToByteArrayConverter,
    private val imageLoader: ImageLoader,
) : ImageCacheRepository {

    override suspend fun clearImageCache(coroutineScope: CoroutineScope) {
        // The four removals run at the same time in the caller's scope. All four are awaited
        // before the directory is deleted, so deletion starts only after every entry is gone. A
        // failure in any removal is rethrown at its await.
        val sourceId = coroutineScope.async {
            imageCacheDataSource.removeImageCache(ImageCacheType.SOURCE)
        }
        val imageMaskId = coroutineScope.async {
            imageCacheDataSource.removeImageCache(ImageCacheType.MASK)
        }
        val croppedId = coroutineScope.async {
            imageCacheDataSource.removeImageCache(ImageCacheType.CROPPED)
        }
        val resizedId = coroutineScope.async {
            imageCacheDataSource.removeImageCache(ImageCacheType.RESIZED)
        }
        sourceId.await()
        imageMaskId.await()
        croppedId.await()
        resizedId.await()

        clearInternalCache()
    }

    override suspend fun saveSourceImage(image: Image) {
        imageCacheDataSource.saveImageCache(
            ImageCache(
                ImageCacheType.SOURCE.key,
                image.url ?: throw SourceImageWithoutUrlException()
            )
        )
    }

    override fun getSourceImage(): Image? {
        val sourceImageCache = imageCacheDataSource.getImageCache(ImageCacheType.SOURCE)
        return if (sourceImageCache != null) Image(url = sourceImageCache.url) else null
    }

    override suspend fun saveCroppedImage(imageData: ImageData) {
        // Cropped bytes go to internal storage, which clearInternalCache deletes as a whole.
        imageCacheDataSource.saveImageCacheToInternalStorage(
            ImageCacheType.CROPPED,
            imageData,
        )
    }

    override fun getCroppedImage(): Image? {
        val croppedImageCache = imageCacheDataSource.getImageCache(ImageCacheType.CROPPED)
        return if (croppedImageCache != null) Image(url = croppedImageCache.url) else null
    }

    override suspend fun saveResizedImage(resizeFrom: ImageCacheType) {
        // The entry for resizeFrom must already exist. If it is missing, the !! throws a
        // NullPointerException before anything is loaded.
        val sourceImageUrl = imageCacheDataSource.getImageCache(resizeFrom)!!.url

        // The image is requested at RESIZED_IMAGE_SIZE for both width and height, which is 513 by
        // 513.
        val resizedImage = imageLoader.loadImageByUrl(
            context, sourceImageUrl, RESIZED_IMAGE_SIZE, RESIZED_IMAGE_SIZE
        )
        logDebug("save resized image $resizedImage")
        val resizedImageData =
            bitmapToByteArrayConverter.convert(resizedImage, RESIZED_IMAGE_QUALITY, format = Bitmap.CompressFormat.PNG)
        logDebug("save resized image $resizedImageData")
        // The bytes are stored under RESIZED and replace any earlier resized entry's data location
        // for that type.
        imageCacheDataSource.saveImageCacheToInternalStorage(
            ImageCacheType.RESIZED,
            ImageData(resizedImageData)
        )
        logDebug("save resized image end")
    }

    override fun getResizedImage(): Image? {
        val resizedImageCache = imageCacheDataSource.getImageCache(ImageCacheType.RESIZED)
        return if (resizedImageCache != null) Image(url = resizedImageCache.url) else null
    }

    override suspend fun saveResultBitmap(bitmap: Bitmap): File =
        imageCacheDataSource.saveResultImage(bitmap)

    companion object {
        // This is the square edge length, in pixels, passed to the image loader.
        const val RESIZED_IMAGE_SIZE = 513
        // This is the compression quality handed to the converter together with the PNG format.
        const val RESIZED_IMAGE_QUALITY = 80
    }

    private fun clearInternalCache() {
        // Deletes the internal image directory that holds the cropped and resized bytes. It runs
        // only after the cache entries are removed.
        imageCacheDataSource.getInternalImageStorageDir().safeDelete()
    }
}
