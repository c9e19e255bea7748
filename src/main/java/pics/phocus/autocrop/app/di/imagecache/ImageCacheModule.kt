/*
 * Wires the image cache into Koin as singletons, with dependencies such as context and preferences
 * resolved by type from the container.
 */
package pics.phocus.autocrop.app.di.imagecache

import org.koin.dsl.module
import pics.phocus.autocrop.data.datasource.ImageCacheDataSource
import pics.phocus.autocrop.data.datasource.ImageCacheDataSourceImpl
import pics.phocus.autocrop.data.repository.ImageCacheRepositoryImpl
import pics.phocus.autocrop.domain.repository.ImageCacheRepository

@Suppress("RemoveExplicitTypeArguments")
val imageCacheModule = module {
    // This singleton is declared before its data source, which works because Koin resolves each
    // get() when the singleton is first created.
    single<ImageCacheRepository> {
        ImageCacheRepositoryImpl(
            context = get(),
            imageCacheDataSource = get(),
            bitmapToByteArrayConverter = get(),
            imageLoader = get()
        )
    }
    single<ImageCacheDataSource> { ImageCacheDataSourceImpl(context = get(), preferenceDataSource = get()) }
}
