/*
 * Tints each menu icon with the on-primary text color so that icons match the themed toolbar;
 * items with no icon are skipped.
 */
package pics.phocus.autocrop.ui.fragments.base

import android.content.Context
import android.view.Menu
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import pics.phocus.autocrop.ui.R

fun Menu.applyTheme(context: Context) {
    for (i in 0 until size()) {
        val menuItem = getItem(i)
        menuItem.icon?.let { icon ->
            val colored = DrawableCompat.wrap(icon)
            DrawableCompat.setTint(
                colored,
                ContextCompat.getColor(context, R.color.colorTextOnPrimary)
            )
            // The wrapped drawable can be a new object, so it is assigned back to the item for the
            // tint to show.
            menuItem.icon = colored
        }
    }
}
