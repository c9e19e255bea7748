/*
 * Supplies background images: cover and local lists are returned directly, while the remote list
 * comes from a suspending call.
 */
package pics.phocus.autocrop.domain.repository

import pics.phocus.autocrop.domain.entity.BackgroundImage
import pics.phocus.autocrop.domain.entity.CoverBackgroundImage

interface BackgroundImageRepository {
    fun getCoverImages (): List<CoverBackgroundImage>
    fun getLocalImages(): List<BackgroundImage>
    suspend fun getRemoteImages(): List<BackgroundImage>
}
