/*
 * Contract for listing the images the device gallery provides as GalleryImage entries.
 */
package pics.phocus.autocrop.data.datasource

import pics.phocus.autocrop.domain.entity.GalleryImage

interface GalleryImageDataSource {

    fun getAllImages(): List<GalleryImage>
}
