/*
 * Decides when to prompt for an app rating using an action count, a session count, a last-prompt
 * time and a never-show flag, all kept in PreferenceDataSource. The increment methods bump the
 * counts. request checks all four values and, when it approves a prompt, resets the counts and
 * restamps the time. turnOff makes request return false from then on.
 */
package pics.phocus.autocrop.apprater

import java.util.concurrent.TimeUnit

import pics.phocus.autocrop.data.datasource.PreferenceDataSource

class AppRaterImpl(
    private val preferenceDataSource: PreferenceDataSource
) : AppRater {

    override fun incrementActions() {
        preferenceDataSource.run {
            setInt(APP_RATE_ACTION_COUNT_KEY, getInt(APP_RATE_ACTION_COUNT_KEY) + 1)
        }
    }

    override fun incrementSessions() {
        preferenceDataSource.run {
            setInt(APP_RATE_SESSION_COUNT_KEY, getInt(APP_RATE_SESSION_COUNT_KEY) + 1)
        }
    }

    override fun request(): Boolean {

        if (isAppRaterTurnedOff())
            return false

        // The && order matters here. checkInterval runs first on every call, so the very first
        // request stores the current time and fails, which starts the 30-minute wait before any
        // counts are checked.
        val shouldShow = checkInterval() && checkSaveActions() && checkMinSessions()

        // Resetting here means each later prompt again needs 30 more minutes plus 3 new actions
        // and 3 new sessions.
        if (shouldShow) {
            preferenceDataSource.run {
                setInt(APP_RATE_ACTION_COUNT_KEY, 0)
                setInt(APP_RATE_SESSION_COUNT_KEY, 0)
                setLong(APP_RATE_LAST_TIME_KEY, System.currentTimeMillis())
            }
        }

        return shouldShow
    }

    private fun isAppRaterTurnedOff() =
        preferenceDataSource.getBoolean(APP_RATE_NEVER_SHOW_KEY)

    private fun checkInterval(): Boolean {
        val lastRequestTime = getLastRequestTime()
        val currentTime = System.currentTimeMillis()
        // toMinutes truncates, so 29 min 59 s gives 29 and fails the 30-minute check.
        val minutes = TimeUnit.MILLISECONDS.toMinutes(currentTime - lastRequestTime)
        return minutes >= APP_RATE_INTERVAL_MINUTES
    }

    private fun getLastRequestTime(): Long {
        var lastRequestTime = preferenceDataSource.getLong(APP_RATE_LAST_TIME_KEY)
        // A stored 0L is treated as never set and is replaced by the current time.
        if (lastRequestTime == 0L) {
            preferenceDataSource.setLong(APP_RATE_LAST_TIME_KEY, System.currentTimeMillis())
            lastRequestTime = System.currentTimeMillis()
        }
        return lastRequestTime
    }

    private fun checkSaveActions(): Boolean {
        return preferenceDataSource.getInt(APP_RATE_ACTION_COUNT_KEY) >= APP_RATE_MIN_SAVE_ACTIONS
    }

    private fun checkMinSessions(): Boolean {
        return preferenceDataSource.getInt(APP_RATE_SESSION_COUNT_KEY) >= APP_RATE_MIN_SESSIONS
    }

    override fun turnOff() {
        preferenceDataSource.setBoolean(APP_RATE_NEVER_SHOW_KEY, true)
    }

    private companion object {
        const val APP_RATE_INTERVAL_MINUTES = 30L
        const val APP_RATE_MIN_SAVE_ACTIONS = 3
        const val APP_RATE_MIN_SESSIONS = 3
        const val APP_RATE_ACTION_COUNT_KEY = "app_rate_action_count"
        const val APP_RATE_SESSION_COUNT_KEY = "app_rate_session_count"
        const val APP_RATE_LAST_TIME_KEY = "app_rate_last_time"
        const val APP_RATE_NEVER_SHOW_KEY = "app_rate_never_show"
    }
}
