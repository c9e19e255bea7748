/*
 * Fetches background links through ConfigApiService, logging a debug line before each request and
 * returning the result unchanged, so any network failure reaches the caller.
 */
package pics.phocus.autocrop.data.datasource

import pics.phocus.autocrop.data.model.BackgroundLink
import pics.phocus.autocrop.data.network.service.ConfigApiService
import pics.phocus.autocrop.logging.logDebug

class RemoteBackgroundImageDataSourceImpl(private val configApiService: ConfigApiService) : RemoteBackgroundImageDataSource {
    override suspend fun getBackgroundLinks(): List<BackgroundLink> {
        logDebug("get background links")
        return configApiService.getBackgrounds()
    }
}
