/*
 * Declares the contract for supplying grouped background covers and a flat list of background
 * images, both returned synchronously.
 */
package pics.phocus.autocrop.data.datasource

import pics.phocus.autocrop.domain.entity.BackgroundImage
import pics.phocus.autocrop.domain.entity.CoverBackgroundImage

interface LocalBackgroundImageDataSource {
    fun getCovers(): List<CoverBackgroundImage>
    fun getImages(): List<BackgroundImage>
}
