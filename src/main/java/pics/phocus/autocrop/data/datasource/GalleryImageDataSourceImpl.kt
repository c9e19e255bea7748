/*
 * Lists the device's external MediaStore images using two queries. Images are first read into a
 * map keyed by MediaStore id, newest modified first. Mini thumbnail rows are then matched to that
 * map by image id to fill in miniThumb. The map's insertion order carries through to the returned
 * list.
 */
package pics.phocus.autocrop.data.datasource

import android.content.ContentResolver
import android.database.Cursor
import android.provider.MediaStore

import pics.phocus.autocrop.domain.entity.GalleryImage

class GalleryImageDataSourceImpl(
    private val contentResolver: ContentResolver
) : GalleryImageDataSource {

    private fun fetchImages(cursor: Cursor): Map<Int, GalleryImage> {
        val images = mutableMapOf<Int, GalleryImage>()
        val columnData = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
        val columnId = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID)
        val columnBucketId = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID)
        while (cursor.moveToNext()) {
            val imageId = cursor.getInt(columnId)
            val imagePath = cursor.getString(columnData)
            val bucketId = cursor.getInt(columnBucketId)
            // A repeated id replaces the earlier entry but keeps that entry's original position in
            // the map.
            images[imageId] = GalleryImage(
                imageId,
                bucketId,
                imagePath
            )
        }
        return images
    }

    /**
     * A null cursor yields an empty map, and use closes the cursor once fetchImages has read it.
     */
    private fun retrieveImages() = contentResolver.query(
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        arrayOf(
            MediaStore.Images.ImageColumns.BUCKET_ID,
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns._ID
        ),
        null,
        null,
        MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC"
    )?.use { fetchImages(it) }.orEmpty()

    private fun fetchThumbs(cursor: Cursor, images: Map<Int, GalleryImage>) {
        val columnData = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
        val columnImageId = cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID)
        while (cursor.moveToNext()) {
            val imageId = cursor.getInt(columnImageId)
            val imagePath = cursor.getString(columnData)
            // Thumbnail rows whose image id is not in the map are skipped. Entries are updated in
            // place, so images with no mini thumbnail row are left unchanged.
            images[imageId]?.miniThumb = imagePath
        }
    }

    private fun retrieveThumbs(images: Map<Int, GalleryImage>) {
        contentResolver.query(
            MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.Images.Thumbnails.DATA, MediaStore.Images.Thumbnails.IMAGE_ID),
            MediaStore.Images.Thumbnails.KIND + " = " + MediaStore.Images.Thumbnails.MINI_KIND,
            null,
            null
        )?.use { fetchThumbs(it, images) }
    }

    /**
     * retrieveThumbs must run after retrieveImages because it only updates entries already in the
     * map. A null thumbnail cursor returns the images without any miniThumb set here.
     */
    override fun getAllImages(): List<GalleryImage> {
        val images = retrieveImages()
        retrieveThumbs(images)
        return images.values.toList()
    }
}
