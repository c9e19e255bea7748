/*
 * Describes two GET endpoints that return the remote config and the background list as JSON parsed
 * by Gson.
 */
package pics.phocus.autocrop.data.network.service

import pics.phocus.autocrop.data.model.BackgroundLink
import pics.phocus.autocrop.domain.entity.RemoteConfig

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET

interface ConfigApiService {

    /**
     * The relative paths are resolved against baseUrl. Retrofit requires that baseUrl ends with a
     * slash.
     */
    @GET("config.json")
    suspend fun getConfig(): RemoteConfig

    @GET("backgrounds.json")
    suspend fun getBackgrounds(): List<BackgroundLink>

    companion object {
        // The operator invoke lets callers write ConfigApiService(client, factory, url) as though
        // it were a constructor.
        operator fun invoke(
            okHttpClient: OkHttpClient, gsonConverterFactory: GsonConverterFactory, baseUrl: String
        ): ConfigApiService =
            Retrofit.Builder().client(okHttpClient).baseUrl(baseUrl)
                .addConverterFactory(gsonConverterFactory).build()
                .create(ConfigApiService::class.java)
    }
}
