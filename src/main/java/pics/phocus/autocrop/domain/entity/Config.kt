/*
 * Immutable pair of a forceUpdate flag and a Long versionCode.
 */
package pics.phocus.autocrop.domain.entity

data class Config(
    val forceUpdate: Boolean,
    val versionCode: Long
)
