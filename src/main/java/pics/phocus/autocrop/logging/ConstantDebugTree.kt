package pics.phocus.autocrop.logging

import timber.log.Timber

/**
 * Simple logger that uses constant logging tag
 */
class ConstantDebugTree : Timber.DebugTree() {
    /**
     * Every line gets the same tag instead of the tag Timber derives from the calling class.
     */
    override fun createStackElementTag(element: StackTraceElement): String? {
        return TAG
    }

    private companion object {
        const val TAG = "PhocusLog"
    }
}
