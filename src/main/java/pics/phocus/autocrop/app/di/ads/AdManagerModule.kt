/*
 * Koin module providing one app-wide AdManager, built from the Android context and the Config held
 * in the graph.
 */
package pics.phocus.autocrop.app.di.ads

import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import pics.phocus.autocrop.ads.AdManager
import pics.phocus.autocrop.ads.AdManagerImpl
import pics.phocus.autocrop.config.Config

val adManagerModule = module {
    single<AdManager> {
        AdManagerImpl(
            androidContext(),
            get<Config>()
        ).apply {
            // Initialized once, on first lookup, before any consumer receives the instance.
            init()
        }
    }
}
