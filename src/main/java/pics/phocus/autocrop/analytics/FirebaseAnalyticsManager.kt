/*
 * Forwards analytics calls to Firebase Analytics, turning each event into its eventName plus a
 * Bundle of string parameters, and echoes it to the debug log. Error reports are the exception:
 * they go only to the local error log.
 */
package pics.phocus.autocrop.analytics

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.google.firebase.analytics.FirebaseAnalytics
import pics.phocus.autocrop.logging.logDebug
import pics.phocus.autocrop.logging.logError

class FirebaseAnalyticsManager(private val firebaseAnalytics: FirebaseAnalytics): AnalyticsManager {

    private companion object {
        const val TAG = "AnalyticsManager"
    }

    override fun logScreen(fragment: Fragment) {
        val bundle = Bundle()
        // The hash code in the debug line tells apart two instances of one fragment class.
        val screenName = fragment.javaClass.simpleName
        bundle.putString(AnalyticsParameter.SCREEN_NAME.parameterName, screenName)
        firebaseAnalytics.logEvent(AnalyticsEvent.SCREEN.eventName, bundle)
        logDebug("screen: $screenName ${fragment.hashCode()}")
    }

    override fun logEvent(event: AnalyticsEvent) {
        // A null Bundle sends the event with no parameters.
        firebaseAnalytics.logEvent(event.eventName, null)
        logDebug("event: $event")
    }

    override fun logEvent(event: AnalyticsEvent, data: Map<String, String>) {
        val bundle = Bundle()
        // Each map entry becomes a string parameter under its own key.
        data.keys.forEach { key -> bundle.putString(key, data[key]) }
        firebaseAnalytics.logEvent(event.eventName, bundle)
        logDebug("event: $event")
    }

    override fun setUserId(userId: String) {
        firebaseAnalytics.setUserId(userId)
        logDebug("set user id $userId")
    }

    override fun reportError(e: Throwable, message: String) {
        // Not sent to Firebase Analytics; the message is prefixed with "error".
        logError(e, "error $message")
    }

}
