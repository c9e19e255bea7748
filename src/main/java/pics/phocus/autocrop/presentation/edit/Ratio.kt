/*
 * Pairs each aspect ratio's label with width divided by height, so 16:9 gives about 1.78; auto
 * holds 0.
 */
package pics.phocus.autocrop.presentation.edit

@Suppress("unused")
enum class Ratio(val text: String, val ratio: Float) {
    RATIO_AUTO("auto", 0f),
    RATIO_1_1("1:1", 1f / 1f),
    RATIO_16_9("16:9", 16f / 9),
    RATIO_4_3("4:3", 4f / 3),
    RATIO_9_16("9:16", 9f / 16),
    RATIO_3_4("3:4", 3f / 4)
}
