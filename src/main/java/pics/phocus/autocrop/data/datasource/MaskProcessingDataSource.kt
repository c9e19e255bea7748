/*
 * Declares three suspending calls keyed by a nullable user id; two return an EstimatedTime, and
 * cancelMask returns nothing.
 */
package pics.phocus.autocrop.data.datasource

import pics.phocus.autocrop.domain.entity.EstimatedTime

interface MaskProcessingDataSource {
    suspend fun processMask(userId: String?, isPro: Boolean): EstimatedTime

    suspend fun cancelMask(userId: String?)

    suspend fun checkMask(userId: String?): EstimatedTime
}
