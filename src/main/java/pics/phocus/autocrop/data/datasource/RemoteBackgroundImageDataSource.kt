/*
 * Supplies the list of background links fetched from a remote source.
 */
package pics.phocus.autocrop.data.datasource

import pics.phocus.autocrop.data.model.BackgroundLink

interface RemoteBackgroundImageDataSource {

    suspend fun getBackgroundLinks(): List<BackgroundLink>
}
