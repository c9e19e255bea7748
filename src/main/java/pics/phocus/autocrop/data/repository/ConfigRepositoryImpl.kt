/*
 * Decides whether an update is required, fetching the config on each call.
 */
package pics.phocus.autocrop.data.repository

import pics.phocus.autocrop.data.datasource.ConfigDataSource
import pics.phocus.autocrop.domain.repository.ConfigRepository

class ConfigRepositoryImpl(
    private val configDataSource: ConfigDataSource
) : ConfigRepository {

    override suspend fun isNeededUpdate(versionCode: Int): Boolean {
        val config = configDataSource.getConfig()
        // Both conditions must hold: with forceUpdate true and a config versionCode of 12, current
        // 11 returns true, while 12 returns false.
        return config.forceUpdate && config.versionCode > versionCode
    }

}
