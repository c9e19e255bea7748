/*
 * Button entry holding an icon, a content description and a click callback; a non-null label shows
 * text in place of the icon.
 */
package pics.phocus.autocrop.ui.fragments.edit.buttons

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

class LabeledButtonItem(
    @DrawableRes val iconResId: Int,
    @StringRes val contentDescriptionResId: Int,
    val onClick: () -> Unit
) : BaseButtonItem(LABELED_BUTTON_VIEW_TYPE) {
    var label: String? = null
}
