/*
 * Application entry point: installs MultiDex, starts Koin, then initialises logging.
 */
package pics.phocus.autocrop.app

import android.app.Application
import android.content.Context
import androidx.multidex.MultiDex
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import pics.phocus.autocrop.app.di.appComponent
import pics.phocus.autocrop.logging.initLogging

class App : Application() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs before onCreate, so classes in secondary dex files are reachable when Koin starts.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        // Koin starts before logging is initialised.
        setupDI()
        initLogging()
    }

    private fun setupDI() {
        startKoin {
            androidContext(this@App)
            modules(appComponent)
        }
    }

}
