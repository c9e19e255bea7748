/*
 * Declares a Koin module that binds four image interfaces to single shared instances. Display and
 * loading go through Glide-based classes, while conversion between byte arrays and bitmaps uses
 * plain implementations.
 */
package pics.phocus.autocrop.app.di.images

import org.koin.dsl.module
import pics.phocus.autocrop.glide.GlideImageDisplayer
import pics.phocus.autocrop.glide.GlideImageLoader
import pics.phocus.autocrop.images.BitmapToByteArrayConverter
import pics.phocus.autocrop.images.BitmapToByteArrayConverterImpl
import pics.phocus.autocrop.images.ByteArrayToBitmapConverter
import pics.phocus.autocrop.images.ByteArrayToBitmapConverterImpl
import pics.phocus.autocrop.images.ImageDisplayer
import pics.phocus.autocrop.images.ImageLoader

val imageModule = module {
    single<ImageDisplayer> {
            GlideImageDisplayer()
    }
    single<ImageLoader> {
            GlideImageLoader()
    }

    // Each converter is built on first request and then reused for every later injection.
    single<ByteArrayToBitmapConverter> {
        ByteArrayToBitmapConverterImpl()
    }
    single<BitmapToByteArrayConverter> {
        BitmapToByteArrayConverterImpl()
    }
}
