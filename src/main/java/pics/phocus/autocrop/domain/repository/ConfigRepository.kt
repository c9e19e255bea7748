/*
 * Answers through a suspending call whether the given integer version code needs an update.
 */
package pics.phocus.autocrop.domain.repository

interface ConfigRepository {
    suspend fun isNeededUpdate(versionCode: Int): Boolean
}
