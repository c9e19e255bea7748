package pics.phocus.autocrop.app.di.network

import com.google.gson.Gson
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import pics.phocus.autocrop.R
import pics.phocus.autocrop.data.network.interceptor.ConnectivityInterceptor
import pics.phocus.autocrop.data.network.interceptor.ConnectivityInterceptorImpl
import pics.phocus.autocrop.data.network.interceptor.ErrorHandlerInterceptor
import pics.phocus.autocrop.data.network.interceptor.ErrorHandlerInterceptorImpl
import pics.phocus.autocrop.data.network.service.ConfigApiService
import pics.phocus.autocrop.data.network.service.PhocusApiService
import retrofit2.converter.gson.GsonConverterFactory

@Suppress("RemoveExplicitTypeArguments")
val networkModule = module {
    single<ConnectivityInterceptor> { ConnectivityInterceptorImpl(androidContext()) }
    single<ErrorHandlerInterceptor> { ErrorHandlerInterceptorImpl() }
    // The connectivity check runs first, so an offline call never reaches the error handler.
    single<OkHttpClient> {
        OkHttpClient.Builder()
            .addInterceptor(get<ConnectivityInterceptor>())
            .addInterceptor(get<ErrorHandlerInterceptor>())
            .build()
    }
    single<GsonConverterFactory> { GsonConverterFactory.create(get<Gson>()) }
    // The base URL is a string setting, so the server can be changed without touching code.
    single<ConfigApiService> {
        ConfigApiService(
            okHttpClient = get<OkHttpClient>(),
            gsonConverterFactory = get<GsonConverterFactory>(),
            baseUrl = androidContext().getString(R.string.config_base_url)
        )
    }
    single<PhocusApiService> {
        PhocusApiService(
            okHttpClient = get<OkHttpClient>(),
            gsonConverterFactory = get<GsonConverterFactory>(),
            baseUrl = androidContext().getString(R.string.config_base_url)
        )
    }
}
