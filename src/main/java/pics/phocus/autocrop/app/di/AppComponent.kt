/*
 * Collects every Koin module the application registers; App passes the list whole to startKoin.
 */
package pics.phocus.autocrop.app.di

import pics.phocus.autocrop.app.di.ads.adManagerModule
import pics.phocus.autocrop.app.di.ads.adsModule
import pics.phocus.autocrop.app.di.analytics.analyticsModule
import pics.phocus.autocrop.app.di.apprater.appRaterModule
import pics.phocus.autocrop.app.di.background.backgroundModule
import pics.phocus.autocrop.app.di.config.configModule
import pics.phocus.autocrop.app.di.imagecache.imageCacheModule
import pics.phocus.autocrop.app.di.images.imageModule
import pics.phocus.autocrop.app.di.intro.camera.cameraModule
import pics.phocus.autocrop.app.di.intro.gallery.galleryModule
import pics.phocus.autocrop.app.di.network.networkModule
import pics.phocus.autocrop.app.di.preference.preferenceModule
import pics.phocus.autocrop.app.di.processing.processingModule

/**
 * appModule needs no import because it is declared in this same package. Definitions in a module
 * left out of this list are unavailable to Koin at runtime.
 */
val appComponent = listOf(appModule, processingModule, preferenceModule,
    networkModule, galleryModule, imageModule, imageCacheModule, configModule,
    backgroundModule, appRaterModule, analyticsModule, adsModule, adManagerModule, cameraModule)
