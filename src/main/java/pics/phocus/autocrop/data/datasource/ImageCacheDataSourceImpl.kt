/*
 * Stores images on disk and remembers each cached file by saving its file URL in
 * PreferenceDataSource under its ImageCacheType key. saveImageCacheToInternalStorage builds a URL
 * under the cache directory. The two-argument saveImageCache turns that URL back into a path,
 * writes the bytes and then records the URL. saveResultImage writes a PNG to the non-public
 * external Pictures directory.
 */
package pics.phocus.autocrop.data.datasource

import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import android.util.Log

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import pics.phocus.autocrop.data.model.ImageCache
import pics.phocus.autocrop.domain.entity.ImageCacheType
import pics.phocus.autocrop.domain.entity.ImageData
import pics.phocus.autocrop.logging.logDebug
import pics.phocus.autocrop.utils.files.safeDelete
import pics.phocus.autocrop.utils.files.safeMakeParentDirs

class ImageCacheDataSourceImpl(
    private val context: Context,
    private val preferenceDataSource: PreferenceDataSource
) : ImageCacheDataSource {

    /**
     * Any exception is rethrown as InternalStorageUnavailableException.
     */
    override fun getInternalImageStorageDir() =
        try {
            context.cacheDir
        } catch (e: Exception) {
            throw InternalStorageUnavailableException()
        }

    /**
     * A null from getExternalFilesDir fails the !! check and, like any other exception, is
     * reported as ExternalStorageUnavailableException.
     */
    override fun getExternalImageStorageDir(isPublic: Boolean) =
        try {
            if (isPublic)
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            else
                context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        } catch (e: Exception) {
            throw ExternalStorageUnavailableException()
        }

    override suspend fun removeImageCache(imageCacheType: ImageCacheType) {
        // The key is removed only when a string is stored under it.
        getImageCache(imageCacheType)?.let {
            preferenceDataSource.removeObject(imageCacheType.key)
        }
    }

    override fun getImageCache(imageCacheType: ImageCacheType) = preferenceDataSource
        .getString(imageCacheType.key)?.let { ImageCache(imageCacheType.key, it) }

    override suspend fun saveImageCache(imageCache: ImageCache) {
        logDebug("save image cache (prefs)")
        preferenceDataSource.setString(imageCache.key, imageCache.url)
    }

    override suspend fun saveImageCache(imageCache: ImageCache, imageData: ImageData) {
        imageCache.url.let { url ->
            if (!url.startsWith("file:"))
                throw InvalidLocalUrlException()
            val filename = url.substringAfterLast('/')
            // Turn the "file:" URL's directory part into an absolute path with a single leading slash
            val dirPath = '/' + url.substringBeforeLast('/').substringAfter("file:").dropWhile { it == '/' }
            val file = File(dirPath, filename)
            // The URL is recorded only after the bytes are written, so a failed write throws
            // before the preferences change.
            file.safeDelete()
            file.safeMakeParentDirs()
            file.outputStream().use {
                it.write(imageData.data)
            }
            saveImageCache(imageCache)
        }
    }

    override suspend fun saveImageCacheToInternalStorage(imageCacheType: ImageCacheType, imageData: ImageData) {
        logDebug("save image cache to internal storage with coroutines")
        val file = File(getInternalImageStorageDir(), imageCacheType.filename)
        val url = "file://" + file.absolutePath
        val imageCache = ImageCache(imageCacheType.key, url)
        saveImageCache(imageCache, imageData)
        logDebug("save image cache to internal storage with coroutines end")
    }

    override suspend fun saveResultImage(bitmap: Bitmap): File {
        val dir = getExternalImageStorageDir()
        // Example: 5 March 2026 at 14:07:09 gives pic_20260305_140709.png.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        // Two saves in the same second get the same name, and the later one replaces the earlier
        // file.
        val imageFile = File(dir, "pic_$timeStamp.png")

        Log.d("MYTAGGY","FILE ${imageFile.absolutePath}")
        FileOutputStream(imageFile).use {
            // PNG is lossless, so the quality value of 90 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, it)
        }
        Log.d("MYTAGGY","save result imageeee")

        return imageFile
    }

}
