/*
 * Enumerates the edit modes; the constants carry no data or behaviour.
 */
package pics.phocus.autocrop.presentation.edit

enum class EditMode {
    NONE,
    BACKGROUND,
    BRUSH,
    RATIO,
    MASK,
    BUYER
}
