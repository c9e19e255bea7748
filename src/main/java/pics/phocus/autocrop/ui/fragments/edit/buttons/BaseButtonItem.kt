/*
 * Sealed base for button-strip entries; viewType picks the holder class and highlighted selects
 * the card colour.
 */
package pics.phocus.autocrop.ui.fragments.edit.buttons

sealed class BaseButtonItem(
    val viewType: Int
) {
    var highlighted: Boolean = false

    companion object {
        const val REGULAR_BUTTON_VIEW_TYPE = 0
        const val LABELED_BUTTON_VIEW_TYPE = 1
        const val DELIMITER_VIEW_TYPE = 2
    }
}
