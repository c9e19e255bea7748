/*
 * Inflates one ratio row and, on bind, shows the ratio's text and sends button taps back with that
 * Ratio.
 */
package pics.phocus.autocrop.ui.fragments.edit.ratio

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import pics.phocus.autocrop.presentation.edit.Ratio
import pics.phocus.autocrop.ui.R

class RatioViewHolder(parent: ViewGroup) :
    RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_ratio, parent, false)) {

    /**
     * The click listener is replaced on each bind, so a recycled row reports the Ratio it shows
     * now rather than an earlier one.
     */
    fun bind(item: Ratio, onPickRatio: (Ratio) -> Unit){
        itemView.findViewById<AppCompatTextView>(R.id.ratio_label).text = item.text
        itemView.findViewById<AppCompatImageButton>(R.id.ratio_button).setOnClickListener {
            onPickRatio(item)
        }
    }
}
