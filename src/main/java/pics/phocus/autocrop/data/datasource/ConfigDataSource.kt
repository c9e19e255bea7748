/*
 * Suspending contract that yields a RemoteConfig to its callers.
 */
package pics.phocus.autocrop.data.datasource

import pics.phocus.autocrop.domain.entity.RemoteConfig

interface ConfigDataSource {

    suspend fun getConfig(): RemoteConfig
}
