/*
 * Registers one shared AppRater in Koin, built from the PreferenceDataSource that the same
 * container resolves.
 */
package pics.phocus.autocrop.app.di.apprater

import org.koin.dsl.module
import pics.phocus.autocrop.apprater.AppRater
import pics.phocus.autocrop.apprater.AppRaterImpl
import pics.phocus.autocrop.data.datasource.PreferenceDataSource

/**
 * App rater koin module
 *
 */
val appRaterModule = module {

    single<AppRater> {
        AppRaterImpl(get<PreferenceDataSource>())
    }
}
