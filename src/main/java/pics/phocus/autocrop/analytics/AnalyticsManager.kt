/*
 * Analytics abstraction for screens, events with optional string parameters, user identity and
 * error reports.
 */
package pics.phocus.autocrop.analytics

import androidx.fragment.app.Fragment

interface AnalyticsManager {

    fun logScreen(fragment: Fragment)
    fun logEvent(event: AnalyticsEvent)
    fun logEvent(event: AnalyticsEvent, data: Map<String, String>)
    fun setUserId(userId: String)
    fun reportError(e: Throwable, message: String)

}
