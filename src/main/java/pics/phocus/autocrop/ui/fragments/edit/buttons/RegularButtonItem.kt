/*
 * Icon button entry tied to an EditMode; ButtonsAdapter.setEditMode highlights the item whose mode
 * matches the current one.
 */
package pics.phocus.autocrop.ui.fragments.edit.buttons

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import pics.phocus.autocrop.presentation.edit.EditMode

class RegularButtonItem(
    @DrawableRes val image: Int,
    val editMode: EditMode,
    @StringRes val description: Int,
    val action: () -> Unit
) : BaseButtonItem(REGULAR_BUTTON_VIEW_TYPE)
