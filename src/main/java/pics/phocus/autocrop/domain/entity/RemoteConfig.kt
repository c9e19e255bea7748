/*
 * Carries a force-update flag and a version code held as a Long.
 */
package pics.phocus.autocrop.domain.entity

data class RemoteConfig(
    val forceUpdate: Boolean,
    val versionCode: Long
)
