/*
 * Groupie list item for a cover background that can head an ExpandableGroup. The group hands
 * itself to the item through setExpandableGroup. All binding happens in the payloads overload,
 * which sets the click handler, label and image. A tap passes the item to onClick both as the item
 * and as an Expandable, so the receiver can call tryToggleExpanded to open or close the group.
 */
package pics.phocus.autocrop.ui.fragments.edit.backgrounds

import com.xwray.groupie.ExpandableGroup
import com.xwray.groupie.ExpandableItem
import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.ViewHolder
import kotlinx.android.synthetic.main.list_item_cover_background.view.*
import pics.phocus.autocrop.domain.entity.CoverBackgroundImage
import pics.phocus.autocrop.images.ImageDisplayer
import pics.phocus.autocrop.logging.logDebug
import pics.phocus.autocrop.presentation.model.Expandable
import pics.phocus.autocrop.ui.R

class CoverPictureItem(
    private val imageDisplayer: ImageDisplayer,
    val coverImage: CoverBackgroundImage,
    val onClick: (Int, CoverPictureItem, Expandable) -> Unit
) : Item(), ExpandableItem, Expandable {

    /**
     * This is set only once the item heads an ExpandableGroup. Reading it before then throws, and
     * tryToggleExpanded swallows that.
     */
    private lateinit var expandableGroup: ExpandableGroup

    override fun setExpandableGroup(onToggleListener: ExpandableGroup) {
        expandableGroup = onToggleListener
    }

    override fun getLayout() = R.layout.list_item_cover_background

    override fun unbind(holder: ViewHolder) {
        super.unbind(holder)
        logDebug("testrecycle UNBIND")
    }

    override fun bind(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        super.bind(holder, position, payloads)
        logDebug("testrecycle BIND $position")
        fullUpdate(holder, position)
    }

    private fun fullUpdate(holder: ViewHolder, position: Int) {
        logDebug("testrecycle FULL UPDATE")
        holder.itemView.picture_item_view.setOnClickListener {
            // position is the one captured at bind time. It is not looked up again on click.
            onClick(position, this, this)
        }
        holder.itemView.image_view.contentDescription = "Backgrounds ${coverImage.id}"
        holder.itemView.label.text = coverImage.id

        imageDisplayer.displayImageByResource(coverImage.coverUrlRes, holder.itemView.image_view)
    }

    // Binding is done in the payloads overload
    override fun bind(viewHolder: ViewHolder, position: Int) {
    }

    /**
     * Toggling before a group is attached, or any error from the group, is ignored silently.
     */
    override fun tryToggleExpanded() {
        try {
            expandableGroup.onToggleExpanded()
        } catch (_: Exception) {
        }
    }
}
