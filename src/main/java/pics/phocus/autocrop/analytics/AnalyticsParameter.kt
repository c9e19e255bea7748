/*
 * Names event parameter keys; SCREEN_NAME carries the screen's class name.
 */
package pics.phocus.autocrop.analytics

enum class AnalyticsParameter(val parameterName: String) {
    SCREEN_NAME("screen_name")
}
