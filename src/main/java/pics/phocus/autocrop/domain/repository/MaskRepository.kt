/*
 * Manages a remote mask job keyed by a nullable user id. Uploading reports progress as an Int and
 * errors through callbacks, and returns a String. Processing and checking both return an
 * EstimatedTime.
 */
package pics.phocus.autocrop.domain.repository

import java.io.IOException

import pics.phocus.autocrop.domain.entity.EstimatedTime
import pics.phocus.autocrop.domain.entity.Image

interface MaskRepository {
    suspend fun uploadImage(image: Image, onProgress: (Int) -> Unit, onError: (Throwable) -> Unit): String
    suspend fun processMask(userId: String?, isPro: Boolean): EstimatedTime
    /**
     * Only checkMask declares IOException, so Java callers must handle it here.
     */
    @Throws(IOException::class)
    suspend fun checkMask(userId: String?): EstimatedTime
    suspend fun cancelMask(userId: String?)
    fun getMaskImage(userId: String?): Image
}
