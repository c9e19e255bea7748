/*
 * Registers Koin singletons that wire the mask-processing chain: an API-backed upload source, a
 * remote processing source and a Context-backed local source feed one repository, which the fetch
 * use case consumes. Each binding is built once, on first resolution, and then shared.
 */
package pics.phocus.autocrop.app.di.processing

import android.content.Context
import org.koin.core.module.Module
import org.koin.dsl.module
import pics.phocus.autocrop.config.Config
import pics.phocus.autocrop.data.datasource.LocalMaskProcessingDataSource
import pics.phocus.autocrop.data.datasource.LocalMaskProcessingDataSourceImpl
import pics.phocus.autocrop.data.datasource.MaskProcessingDataSource
import pics.phocus.autocrop.data.datasource.MaskProcessingDataSourceImpl
import pics.phocus.autocrop.data.datasource.UploadDataSource
import pics.phocus.autocrop.data.datasource.UploadDataSourceImpl
import pics.phocus.autocrop.data.network.service.PhocusApiService
import pics.phocus.autocrop.data.repository.MaskRepositoryImpl
import pics.phocus.autocrop.domain.repository.MaskRepository
import pics.phocus.autocrop.domain.usecase.FetchMaskUseCase
import pics.phocus.autocrop.domain.usecase.PrepareMaskLocalUseCase
import pics.phocus.autocrop.domain.usecase.PrepareMaskUseCase

val processingModule: Module =
    module {
        single<UploadDataSource> { UploadDataSourceImpl(get<PhocusApiService>()) }
        // Koin resolves each get() only when the repository is first requested, so it can be
        // declared above the sources it needs.
        single<MaskRepository> {
            MaskRepositoryImpl(
                get<UploadDataSource>(),
                get<MaskProcessingDataSource>(),
                get<LocalMaskProcessingDataSource>(),
            )
        }
        single<MaskProcessingDataSource> {
            MaskProcessingDataSourceImpl(
                get<PhocusApiService>(),
                get<Config>(),
            )
        }
        // get<Context>() works only if some loaded module provides a Context; otherwise Koin
        // throws when this source is first resolved.
        single<LocalMaskProcessingDataSource> {
            LocalMaskProcessingDataSourceImpl(get<Context>())
        }
        single<FetchMaskUseCase> { FetchMaskUseCase(get<MaskRepository>()) }
        // These two use cases take no dependencies, yet each is still held as one shared instance.
        single<PrepareMaskUseCase> { PrepareMaskUseCase() }
        single<PrepareMaskLocalUseCase> { PrepareMaskLocalUseCase() }
    }
