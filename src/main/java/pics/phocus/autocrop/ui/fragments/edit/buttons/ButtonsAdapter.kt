/*
 * Feeds a RecyclerView from a private mutable list of button items, mapping each item's viewType
 * to a matching holder class when rows are created. setItems replaces the whole list and
 * setEditMode rewrites highlight flags in place; both then redraw every row through
 * notifyDataSetChanged.
 */
package pics.phocus.autocrop.ui.fragments.edit.buttons

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import pics.phocus.autocrop.presentation.edit.EditMode

class ButtonsAdapter : RecyclerView.Adapter<BaseButtonViewHolder>() {

    private val items = mutableListOf<BaseButtonItem>()

    fun setItems(items: List<BaseButtonItem>) {
        this.items.clear()
        this.items.addAll(items)

        notifyDataSetChanged()
    }

    /**
     * Only RegularButtonItem flags change here: the one whose editMode equals the given mode
     * becomes true and the rest become false, while labeled items keep whatever highlight they
     * had.
     */
    fun setEditMode(editMode: EditMode) {
        items.forEach { item ->
            (item as? RegularButtonItem)?.highlighted =
                item is RegularButtonItem && item.editMode == editMode
        }

        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int) = items[position].viewType

    /**
     * viewType comes from getItemViewType above; any value outside the three constants throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseButtonViewHolder =
        when (viewType) {
            BaseButtonItem.REGULAR_BUTTON_VIEW_TYPE -> RegularButtonViewHolder(parent)
            BaseButtonItem.LABELED_BUTTON_VIEW_TYPE -> LabeledButtonViewHolder(parent)
            BaseButtonItem.DELIMITER_VIEW_TYPE -> DelimiterViewHolder(parent)
            else -> throw IllegalArgumentException("Wrong type of holder")
        }

    override fun onBindViewHolder(holder: BaseButtonViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount() = items.size
}
