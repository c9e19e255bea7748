/*
 * Registers Koin singletons for configuration: one Config built from literal values, and a
 * repository over a data source, each resolved from the container when first requested.
 */
package pics.phocus.autocrop.app.di.config

import org.koin.dsl.module
import pics.phocus.autocrop.config.Config
import pics.phocus.autocrop.data.datasource.ConfigDataSource
import pics.phocus.autocrop.data.datasource.ConfigDataSourceImpl
import pics.phocus.autocrop.data.repository.ConfigRepositoryImpl
import pics.phocus.autocrop.domain.repository.ConfigRepository

@Suppress("RemoveExplicitTypeArguments")
val configModule = module {
    // The values are literals, so this Config always reports a free, non-debug build with release
    // logging off.
    single<Config> {
        Config(
            isDebug = false,
            isPaid = false,
            versionCode = 800000024,
            versionName = "4.0.5",
            paidApplicationId = "pics.phocus.autocrop.paid",
            applicationId = "pics.phocus.autocrop.free",
            releaseLogging = false,
        )
    }
    // get() resolves configApiService by type, so that service must be registered in another
    // loaded module.
    single<ConfigDataSource> { ConfigDataSourceImpl(configApiService = get()) }
    single<ConfigRepository> { ConfigRepositoryImpl(configDataSource = get()) }
}
