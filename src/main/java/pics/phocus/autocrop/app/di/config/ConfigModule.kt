package pics.phocus.autocrop.app.di.config

import org.koin.dsl.module
import pics.phocus.autocrop.config.Config
import pics.phocus.autocrop.data.datasource.ConfigDataSource
import pics.phocus.autocrop.data.datasource.ConfigDataSourceImpl
import pics.phocus.autocrop.data.repository.ConfigRepositoryImpl
import pics.phocus.autocrop.domain.repository.ConfigRepository

/**
 * The explicit type arguments bind each single to its interface. Without them Koin registers the
 * implementation class, and a get() that asks for the interface would not find it.
 */
@Suppress("RemoveExplicitTypeArguments")
val configModule = module {
    single<Config> {
        Config(
            isDebuggable = false,
            isSupportUnlockedByDefault = false,
            buildVersionCode = 800000024,
            buildVersionName = "4.0.5",
            adFreeApplicationId = "pics.phocus.autocrop.paid",
            supportedApplicationId = "pics.phocus.autocrop.free",
            previewAutoCropWithProvidedCorners = false,
        )
    }
    single<ConfigDataSource> { ConfigDataSourceImpl(configApiService = get()) }
    single<ConfigRepository> { ConfigRepositoryImpl(dataSource = get()) }
}
