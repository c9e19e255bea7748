/*
 * Wraps the mask endpoints of PhocusApiService: each call turns its arguments into form-data text
 * parts, sends them, and maps the reply into an EstimatedTime. processMask starts a job and
 * checkMask polls it for the same user id, while cancelMask sends that id to stop it.
 */
package pics.phocus.autocrop.data.datasource

import okhttp3.MultipartBody
import okhttp3.RequestBody
import pics.phocus.autocrop.config.Config
import pics.phocus.autocrop.data.network.service.PhocusApiService
import pics.phocus.autocrop.domain.entity.EstimatedTime

class MaskProcessingDataSourceImpl(
    private val phocusApiService: PhocusApiService,
    config: Config
) : MaskProcessingDataSource {
    /**
     * Built once per instance from the config's version name and sent with every processMask call.
     */
    private val apiVersion = "automatic_background_changer_v${config.versionName}"

    companion object {
        private const val HTTP_STATUS_CODE_COMPLETED = 200
    }

    /**
     * Any status other than 200 yields processed = false, yet the body is still read, and a null
     * body throws NullPointerException.
     */
    override suspend fun processMask(userId: String?, isPro: Boolean): EstimatedTime {
        checkNotNull(userId) { "no user id" }

        val userIdBody: RequestBody = RequestBody.create(MultipartBody.FORM, userId)
        val apiVersionBody: RequestBody = RequestBody.create(MultipartBody.FORM, apiVersion)
        val isProBody: RequestBody = RequestBody.create(MultipartBody.FORM, if (isPro) "true" else "false")

        val response = phocusApiService.createMask(userIdBody, apiVersionBody, isProBody)

        return EstimatedTime(
            processed = response.code() == HTTP_STATUS_CODE_COMPLETED,
            estimatedTime = response.body()!!.estimatedTime,
            inQueue = response.body()!!.inQueue
        )
    }

    override suspend fun checkMask(userId: String?): EstimatedTime {
        checkNotNull(userId) { "no user id" }

        val userIdBody: RequestBody = RequestBody.create(MultipartBody.FORM, userId)

        val response = phocusApiService.checkMask(userIdBody)

        return EstimatedTime(
            processed = response.code() == HTTP_STATUS_CODE_COMPLETED,
            estimatedTime = response.body()!!.estimatedTime,
            inQueue = response.body()!!.inQueue
        )
    }

    override suspend fun cancelMask(userId: String?) {
        // A null id makes this a silent no-op, unlike the exception the other two methods throw.
        userId?.also {
            val userIdBody: RequestBody = RequestBody.create(MultipartBody.FORM, userId)
            phocusApiService.cancelMask(userIdBody)
        }
    }
}
