/*
 * Groupie list item showing the cancel icon in the shared icon layout; taps on its button call
 * onClick.
 */
package pics.phocus.autocrop.ui.fragments.edit.backgrounds

import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.ViewHolder
import kotlinx.android.synthetic.main.list_item_icon.view.*
import pics.phocus.autocrop.ui.R

class ClearBackgroundItem(
    val onClick: () -> Unit
) : Item() {

    override fun getLayout(): Int = R.layout.list_item_icon

    override fun bind(viewHolder: ViewHolder, position: Int) {
        // Each bind resets the listener, so a recycled button runs this item's callback.
        viewHolder.itemView.image_button.setOnClickListener { onClick() }
        viewHolder.itemView.image_button.contentDescription = "Clear background"
        viewHolder.itemView.image_button.setImageResource(R.drawable.ic_cancel)
    }
}
