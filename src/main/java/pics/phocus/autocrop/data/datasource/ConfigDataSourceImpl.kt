/*
 * Fulfils ConfigDataSource by delegating straight to ConfigApiService, with no caching, mapping or
 * error handling of its own.
 */
package pics.phocus.autocrop.data.datasource

import pics.phocus.autocrop.data.network.service.ConfigApiService
import pics.phocus.autocrop.domain.entity.RemoteConfig

class ConfigDataSourceImpl(
    private val configApiService: ConfigApiService
) : ConfigDataSource {

    override suspend fun getConfig(): RemoteConfig = configApiService.getConfig()
}
