/*
 * Caches an image at three stages: source, resized and cropped. Each stage is read back without
 * suspending as a nullable Image. Saving and clearing suspend, and clearing takes a
 * caller-supplied CoroutineScope.
 */
package pics.phocus.autocrop.domain.repository

import android.graphics.Bitmap

import java.io.File

import kotlinx.coroutines.CoroutineScope

import pics.phocus.autocrop.domain.entity.Image
import pics.phocus.autocrop.domain.entity.ImageCacheType
import pics.phocus.autocrop.domain.entity.ImageData

interface ImageCacheRepository {
    fun getSourceImage(): Image?
    fun getResizedImage(): Image?
    fun getCroppedImage(): Image?
    suspend fun clearImageCache(coroutineScope: CoroutineScope)
    suspend fun saveSourceImage(image: Image)
    suspend fun saveResizedImage(resizeFrom: ImageCacheType)
    suspend fun saveCroppedImage(imageData: ImageData)
    /**
     * Unlike the other save methods, this one hands back the File that holds the saved bitmap.
     */
    suspend fun saveResultBitmap(bitmap: Bitmap): File
}
