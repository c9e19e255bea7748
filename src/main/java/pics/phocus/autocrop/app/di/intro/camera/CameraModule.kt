/*
 * Supplies the camera screen with one Camera built from the application context and with its view
 * model.
 */
package pics.phocus.autocrop.app.di.intro.camera

import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import pics.phocus.autocrop.presentation.CameraViewModel
import pics.phocus.libs.camera.Camera
import pics.phocus.libs.camera.CameraImpl

val cameraModule = module {
    single<Camera> { CameraImpl(androidContext()) }
    // Each get() resolves a constructor argument by its type from the Koin graph.
    viewModel { CameraViewModel(get(), get()) }
}
