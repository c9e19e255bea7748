/*
 * Contract for locating internal and external image directories, writing result bitmaps, and
 * storing, reading and removing cached image file URLs per ImageCacheType.
 */
package pics.phocus.autocrop.data.datasource

import android.graphics.Bitmap

import java.io.File

import pics.phocus.autocrop.data.model.ImageCache
import pics.phocus.autocrop.domain.entity.ImageCacheType
import pics.phocus.autocrop.domain.entity.ImageData

interface ImageCacheDataSource {

    fun getInternalImageStorageDir(): File
    /**
     * isPublic defaults to false, so callers get the non-public directory unless they pass true.
     */
    fun getExternalImageStorageDir(isPublic: Boolean = false): File
    fun getImageCache(imageCacheType: ImageCacheType): ImageCache?
    suspend fun removeImageCache(imageCacheType: ImageCacheType)
    suspend fun saveResultImage(bitmap: Bitmap): File
    suspend fun saveImageCache(imageCache: ImageCache)
    suspend fun saveImageCache(imageCache: ImageCache, imageData: ImageData)
    suspend fun saveImageCacheToInternalStorage(imageCacheType: ImageCacheType, imageData: ImageData)
}
