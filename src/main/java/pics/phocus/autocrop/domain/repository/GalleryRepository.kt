/*
 * Lists gallery images and saves image data to a camera file; both of these suspend, while
 * obtaining the File does not.
 */
package pics.phocus.autocrop.domain.repository

import java.io.File

import pics.phocus.autocrop.domain.entity.GalleryImage
import pics.phocus.autocrop.domain.entity.ImageData

interface GalleryRepository {
    suspend fun getImages(): List<GalleryImage>
    fun saveCameraFile(): File
    suspend fun saveImageToCameraFile(imageData: ImageData)
}
