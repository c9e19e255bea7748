package pics.phocus.autocrop.logging

import android.util.Log

import timber.log.Timber

/**
 * Log in release build types.
 * @param message Text to log
 * @param enabled Whether the message is logged at all
 */
fun logRelease(message: String, enabled: Boolean = false) {
    // Off by default, so each release message must opt in with enabled = true.
    if (enabled) {
        Log.v("PhocusLogRelease", message)
    }
}

/**
 * Log in debug build types.
 * @param message Text to log
 */
fun logDebug(message: String) {
    // Timber drops this unless a tree has been planted.
    Timber.d(message)
}

/**
 * Log in all build types.
 * @param message Text to log
 */
fun logError(
    e: Throwable,
    message: String
) {
    Timber.e(e, message)
}

fun initLogging() {
}
