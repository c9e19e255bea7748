/*
 * Renders a LabeledButtonItem as a card holding an image button and a text label. bind colours the
 * card by highlighted, wires the click and accessibility text, then shows either the label or the
 * icon.
 */
package pics.phocus.autocrop.ui.fragments.edit.buttons

import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView

import com.google.android.material.card.MaterialCardView

import pics.phocus.autocrop.ui.R

class LabeledButtonViewHolder(parent: ViewGroup) :
    BaseButtonViewHolder(parent, R.layout.list_item_labeled_button) {

    override fun bind(item: BaseButtonItem) {
        // The adapter picks holders by viewType, so any other item type reaching this holder means
        // that mapping is out of step.
        if (item !is LabeledButtonItem) {
            throw IllegalArgumentException("Wrong type of item in view holder")
        }

        // Highlighted cards use colorPrimaryDark and others colorSecondary; both branches set a
        // colour, so a recycled view never keeps an old one.
        itemView.findViewById<MaterialCardView>(R.id.button_item_view).setCardBackgroundColor(
            itemView.context.resources.getColor(
                if (item.highlighted) {
                    R.color.colorPrimaryDark
                } else {
                    R.color.colorSecondary
                }
            )
        )

        itemView.findViewById<AppCompatImageButton>(R.id.image_button).setOnClickListener { item.onClick() }
        itemView.findViewById<AppCompatImageButton>(R.id.image_button).contentDescription =
            itemView.context.getString(item.contentDescriptionResId)

        // Each branch undoes what the other sets: text mode clears the drawable and shows the
        // label, icon mode hides the label, so a recycled row never shows both.
        if (item.label != null) {
            itemView.findViewById<AppCompatImageButton>(R.id.image_button).setImageDrawable(null)
            itemView.findViewById<AppCompatTextView>(R.id.label).visibility = View.VISIBLE
            itemView.findViewById<AppCompatTextView>(R.id.label).text = item.label
        } else {
            itemView.findViewById<AppCompatTextView>(R.id.label).visibility = View.GONE
            itemView.findViewById<AppCompatImageButton>(R.id.image_button)
                .setImageResource(item.iconResId)
        }
    }

}
