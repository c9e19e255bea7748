/*
 * Covers the gallery listing and a single camera capture file in the external image storage
 * directory. saveCameraFile only builds the path the camera should write to. saveImageToCameraFile
 * records a cache entry under CAMERA_PREF_KEY pointing at that same path, along with the image
 * bytes. The gallery listing is passed straight through from GalleryImageDataSource.
 */
package pics.phocus.autocrop.data.repository

import java.io.File
import pics.phocus.autocrop.data.datasource.GalleryImageDataSource
import pics.phocus.autocrop.data.datasource.ImageCacheDataSource
import pics.phocus.autocrop.data.model.ImageCache
import pics.phocus.autocrop.domain.entity.GalleryImage
import pics.phocus.autocrop.domain.entity.ImageData
import pics.phocus.autocrop.domain.repository.GalleryRepository
import pics.phocus.autocrop.logging.logDebug

class LocalGalleryRepository(
    private val galleryImageDataSource: GalleryImageDataSource,
    private val imageCacheDataSource: ImageCacheDataSource,
) : GalleryRepository {

    override fun saveCameraFile(): File {
        // No file is created here. Every call returns the same name in the same directory, so
        // there is only one camera file at a time.
        return File(imageCacheDataSource.getExternalImageStorageDir(), CAMERA_FILE_NAME)
    }

    override suspend fun saveImageToCameraFile(imageData: ImageData) {
        logDebug("save image to camera file")
        val image = ImageCache(
            CAMERA_PREF_KEY, "file:/${imageCacheDataSource.getExternalImageStorageDir().absolutePath}/${CAMERA_FILE_NAME}"
        )
        imageCacheDataSource.saveImageCache(image, imageData)
    }

    override suspend fun getImages(): List<GalleryImage> {
        return galleryImageDataSource.getAllImages()
    }

    companion object {

        const val CAMERA_FILE_NAME = "camerafile.jpg"

        /**
         * This is the cache key under which the camera file entry is stored.
         */
        const val CAMERA_PREF_KEY = "camerafile"

    }
}
