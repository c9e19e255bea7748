/*
 * Builds the Koin dependency graph: three app-wide singletons drawn from the Android context
 * (default shared preferences, the content resolver, a Gson instance) and factories for eight view
 * models, whose constructor arguments Koin resolves by type from the container.
 */
package pics.phocus.autocrop.app.di

import android.content.ContentResolver
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.google.gson.Gson
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import pics.phocus.autocrop.presentation.BackgroundImageViewModel
import pics.phocus.autocrop.presentation.CropViewModel
import pics.phocus.autocrop.presentation.EditSettingsViewModel
import pics.phocus.autocrop.presentation.EditViewModel
import pics.phocus.autocrop.presentation.GalleryViewModel
import pics.phocus.autocrop.presentation.MaskSettingsViewModel
import pics.phocus.autocrop.presentation.RatioViewModel
import pics.phocus.autocrop.presentation.SourceViewModel

val appModule = module {
    // androidContext() only works if Koin was started with an Android context; otherwise resolving
    // this definition throws.
    single<SharedPreferences> { PreferenceManager.getDefaultSharedPreferences(androidContext()) }
    single<ContentResolver> { androidContext().contentResolver }
    single<Gson> { Gson().newBuilder().create() }
    // Each get() is matched by parameter type when the view model is first requested, so a missing
    // binding surfaces then, not at startup.
    viewModel { SourceViewModel(get(), get(), get(), get()) }
    viewModel { GalleryViewModel(get(), get()) }
    viewModel { BackgroundImageViewModel(get()) }
    viewModel { CropViewModel(get(), get(), get()) }
    viewModel { EditSettingsViewModel() }
    viewModel { EditViewModel(get(), get(), get(), get(), get(), get(), get(), get(), get()) }
    viewModel { MaskSettingsViewModel() }
    viewModel { RatioViewModel() }
}
