/*
 * Registers Koin singletons that connect the gallery repository to its image data sources, so
 * every request for GalleryRepository shares one LocalGalleryRepository.
 */
package pics.phocus.autocrop.app.di.intro.gallery

import android.content.ContentResolver
import org.koin.dsl.module
import pics.phocus.autocrop.data.datasource.GalleryImageDataSource
import pics.phocus.autocrop.data.datasource.GalleryImageDataSourceImpl
import pics.phocus.autocrop.data.datasource.ImageCacheDataSource
import pics.phocus.autocrop.data.repository.LocalGalleryRepository
import pics.phocus.autocrop.domain.repository.GalleryRepository

val galleryModule = module {
    // This is declared before its GalleryImageDataSource dependency, which works because Koin
    // builds singles lazily and runs the get() calls only when the repository is first requested.
    single<GalleryRepository> {
        LocalGalleryRepository(
            get<GalleryImageDataSource>(),
            get<ImageCacheDataSource>()
        )
    }

    single<GalleryImageDataSource> {
        GalleryImageDataSourceImpl(
            get<ContentResolver>()
        )
    }
}
