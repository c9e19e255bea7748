/*
 * Renders a RegularButtonItem as a card with an image button: bind wires the click to action, sets
 * the description and icon, and colours the card by highlighted.
 */
package pics.phocus.autocrop.ui.fragments.edit.buttons

import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageButton

import com.google.android.material.card.MaterialCardView

import pics.phocus.autocrop.ui.R

class RegularButtonViewHolder(parent: ViewGroup) :
    BaseButtonViewHolder(parent, R.layout.list_item_regular_button) {

    override fun bind(item: BaseButtonItem) {
        // Throws if the adapter hands over an item whose viewType does not map to this holder.
        if (item !is RegularButtonItem) {
            throw IllegalArgumentException("Wrong type if item in view holder")
        }

        itemView.findViewById<AppCompatImageButton>(R.id.image_button).setOnClickListener { item.action() }
        itemView.findViewById<AppCompatImageButton>(R.id.image_button).contentDescription =
            itemView.context.getString(item.description)

        itemView.findViewById<AppCompatImageButton>(R.id.image_button)
            .setImageResource(item.image)

        // Set on every bind so the colour follows the latest setEditMode pass, even on recycled
        // views.
        itemView.findViewById<MaterialCardView>(R.id.button_item_view).setCardBackgroundColor(
            itemView.context.resources.getColor(
                if (item.highlighted) {
                    R.color.colorPrimaryDark
                } else {
                    R.color.colorSecondary
                }
            )
        )
    }

}
