package pics.phocus.autocrop.ui.fragments.edit.buttons

import android.view.ViewGroup

import pics.phocus.autocrop.ui.R

/**
 * A static separator view: bind leaves it unchanged for any item.
 */
class DelimiterViewHolder(parent: ViewGroup) :
    BaseButtonViewHolder(parent, R.layout.list_item_delimiter) {

    override fun bind(item: BaseButtonItem) {
        // Nothing to attach to this item
    }
}
