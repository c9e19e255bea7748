/*
 * Drives AppRaterImpl through an in-memory PreferenceDataSource backed by a HashMap, so a test can
 * write stored values directly and see every value the rater writes. use() adds actions and
 * sessions, and lastRequestMinutesAgo back-dates the stored request time to simulate waiting. The
 * assertions trace request() across time, counts, a reset after a prompt and turnOff.
 */
package pics.phocus.autocrop.apprater

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import pics.phocus.autocrop.data.datasource.PreferenceDataSource

/** The rules of the rate prompt: 30 minutes, 3 actions, 3 sessions, reset after a prompt, off for good. */
class AppRaterImplTest {
    /**
     * A missing key reads as null, 0 or false, the same as on a fresh install.
     */
    private val prefs = HashMap<String, Any>()
    private val rater = AppRaterImpl(object : PreferenceDataSource {
        override fun getString(key: String) = prefs[key] as String?
        override fun setString(key: String, value: String) { prefs[key] = value }
        override fun getLong(key: String) = prefs[key] as Long? ?: 0L
        override fun setLong(key: String, value: Long) { prefs[key] = value }
        override fun getInt(key: String) = prefs[key] as Int? ?: 0
        override fun setInt(key: String, value: Int) { prefs[key] = value }
        override fun getBoolean(key: String) = prefs[key] as Boolean? ?: false
        override fun setBoolean(key: String, value: Boolean) { prefs[key] = value }
        override fun removeObject(key: String) { prefs.remove(key) }
    })

    private fun lastRequestMinutesAgo(minutes: Long) {
        // 30 minutes is 1,800,000 ms before now.
        prefs["app_rate_last_time"] = System.currentTimeMillis() - minutes * 60_000
    }

    private fun use(actions: Int, sessions: Int) {
        repeat(actions) { rater.incrementActions() }
        repeat(sessions) { rater.incrementSessions() }
    }

    @Test fun waitsThirtyMinutesFromFirstRequestAndStartsOverAfterAPrompt() {
        use(3, 3)
        // With no stored time, the first request only starts the clock and answers false even
        // though the counts are met.
        assertFalse(rater.request())
        lastRequestMinutesAgo(29)
        // 29 minutes is one short; the next step, at 30, is enough.
        assertFalse(rater.request())
        lastRequestMinutesAgo(30)
        assertTrue(rater.request())
        lastRequestMinutesAgo(30)
        // After a prompt the counters start over, so 30 minutes alone is not enough until three
        // more actions and sessions are added.
        assertFalse(rater.request())
        use(3, 3)
        assertTrue(rater.request())
    }

    @Test fun needsThreeActionsAndThreeSessionsAndNeverAsksOnceTurnedOff() {
        lastRequestMinutesAgo(31)
        // Two actions fall one short; the single action added next meets the count.
        use(2, 3)
        assertFalse(rater.request())
        use(1, 0)
        assertTrue(rater.request())
        lastRequestMinutesAgo(31)
        // The counters were reset by the prompt, so three actions with only two sessions fail.
        use(3, 2)
        assertFalse(rater.request())
        // After turnOff, the session added next completes the counts, yet request stays false.
        rater.turnOff()
        use(0, 1)
        assertFalse(rater.request())
    }
}
