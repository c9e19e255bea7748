/*
 * Wires background-image access into Koin as singletons: the repository combines a local and a
 * remote data source, and the remote source is built on a ConfigApiService.
 */
package pics.phocus.autocrop.app.di.background

import org.koin.dsl.module
import pics.phocus.autocrop.data.datasource.LocalBackgroundImageDataSource
import pics.phocus.autocrop.data.datasource.LocalBackgroundImageDataSourceImpl
import pics.phocus.autocrop.data.datasource.RemoteBackgroundImageDataSource
import pics.phocus.autocrop.data.datasource.RemoteBackgroundImageDataSourceImpl
import pics.phocus.autocrop.data.network.service.ConfigApiService
import pics.phocus.autocrop.data.repository.BackgroundImageRepositoryImpl
import pics.phocus.autocrop.domain.repository.BackgroundImageRepository

/**
 * Background di koin module
 *
 */
val backgroundModule = module {

    // Singles are created on first request, so this repository can refer to sources declared below
    // it.
    single<BackgroundImageRepository> {
        BackgroundImageRepositoryImpl(
            localBackgroundImageDataSource = get<LocalBackgroundImageDataSource>(),
            remoteBackgroundImageDataSource = get<RemoteBackgroundImageDataSource>()
        )
    }

    single<LocalBackgroundImageDataSource> {
        LocalBackgroundImageDataSourceImpl()
    }

    single<RemoteBackgroundImageDataSource> {
        // ConfigApiService is not declared here, so another loaded module must provide it, or
        // resolution fails.
        RemoteBackgroundImageDataSourceImpl(get<ConfigApiService>())
    }
}
