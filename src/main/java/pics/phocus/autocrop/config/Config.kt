/*
 * Immutable value holder for build flags, version fields, application ids and the release logging
 * switch.
 */
package pics.phocus.autocrop.config

data class Config(
    val isDebug: Boolean,
    val isPaid: Boolean,
    val versionCode: Int,
    val versionName: String,
    val paidApplicationId: String,
    val applicationId: String,
    val releaseLogging: Boolean
)
