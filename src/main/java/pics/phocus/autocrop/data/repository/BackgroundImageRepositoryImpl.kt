/*
 * Serves background images to the domain layer. Covers and local images are read synchronously
 * from the local source. Remote images come from a suspending fetch and are mapped into
 * BackgroundImage.
 */
package pics.phocus.autocrop.data.repository

import pics.phocus.autocrop.data.datasource.LocalBackgroundImageDataSource
import pics.phocus.autocrop.data.datasource.RemoteBackgroundImageDataSource
import pics.phocus.autocrop.domain.entity.BackgroundImage
import pics.phocus.autocrop.domain.entity.CoverBackgroundImage
import pics.phocus.autocrop.domain.repository.BackgroundImageRepository

class BackgroundImageRepositoryImpl(
    private val localBackgroundImageDataSource: LocalBackgroundImageDataSource,
    private val remoteBackgroundImageDataSource: RemoteBackgroundImageDataSource
) : BackgroundImageRepository {

    override fun getCoverImages(): List<CoverBackgroundImage> = localBackgroundImageDataSource.getCovers()

    override fun getLocalImages(): List<BackgroundImage> = localBackgroundImageDataSource.getImages()

    override suspend fun getRemoteImages(): List<BackgroundImage> {
        val bgImages = remoteBackgroundImageDataSource.getBackgroundLinks()
        // Copies only id, url and thumb from each remote link, keeping the list order. An empty
        // link list gives an empty result.
        return bgImages.map { BackgroundImage(it.id, it.url, it.thumb) }
    }

}
