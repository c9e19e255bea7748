/*
 * Describes the multipart POST endpoints for uploading an image and for creating, checking and
 * cancelling a mask job identified by userId. A companion factory builds the Retrofit
 * implementation.
 */
package pics.phocus.autocrop.data.network.service

import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody

import pics.phocus.autocrop.data.model.EstimatedTimeResponse
import pics.phocus.autocrop.data.model.UploadResponse

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface PhocusApiService {

    /**
     * The file part carries its own name and body, for example an UploadProgressRequestBody, so
     * upload progress comes from that body.
     */
    @Multipart
    @POST("apiv2/upload")
    suspend fun upload(@Part userfile: MultipartBody.Part): UploadResponse

    /**
     * Each named part is a RequestBody that the caller builds. The result is wrapped in Response
     * so the caller can read the HTTP status as well as the estimate.
     */
    @Multipart
    @POST("apiv2/mask/create")
    suspend fun createMask(
        @Part("userId") userId: RequestBody,
        @Part("version") version: RequestBody,
        @Part("isPro") isPro: RequestBody
    ): Response<EstimatedTimeResponse>

    /**
     * checkMask returns the same estimate shape as createMask, so the caller can poll it after
     * creating a job.
     */
    @Multipart
    @POST("apiv2/mask/check")
    suspend fun checkMask(@Part("userId") userId: RequestBody): Response<EstimatedTimeResponse>

    /**
     * cancelMask declares no return value, so only failures reach the caller, as exceptions.
     */
    @Multipart
    @POST("apiv2/mask/cancel")
    suspend fun cancelMask(@Part("userId") userId: RequestBody)

    companion object {
        operator fun invoke(
            okHttpClient: OkHttpClient, gsonConverterFactory: GsonConverterFactory, baseUrl: String
        ): PhocusApiService =
            Retrofit.Builder().client(okHttpClient).baseUrl(baseUrl)
                .addConverterFactory(gsonConverterFactory).build()
                .create(PhocusApiService::class.java)
    }
}
