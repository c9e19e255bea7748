/*
 * Registers one Koin singleton that answers PreferenceDataSource requests with a
 * PreferenceDataSourceImpl built over the container's SharedPreferences instance.
 */
package pics.phocus.autocrop.app.di.preference

import android.content.SharedPreferences
import org.koin.dsl.module
import pics.phocus.autocrop.data.datasource.PreferenceDataSource
import pics.phocus.autocrop.data.datasource.PreferenceDataSourceImpl

val preferenceModule = module {
    single<PreferenceDataSource> {
        PreferenceDataSourceImpl(
            get<SharedPreferences>()
        )
    }
}
