/*
 * Lists Ratio values in a RecyclerView with a single holder type; setItems replaces the list and
 * redraws every row, and each row forwards taps to onPickRatio.
 */
package pics.phocus.autocrop.ui.fragments.edit.ratio

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import pics.phocus.autocrop.presentation.edit.Ratio

/**
 * onPickRatio is passed to each holder on bind and receives the Ratio that was tapped.
 */
class RatioAdapter(
    private val onPickRatio: (Ratio) -> Unit
) : RecyclerView.Adapter<RatioViewHolder>() {

    private val items = mutableListOf<Ratio>()

    fun setItems(items: List<Ratio>) {
        this.items.clear()
        this.items.addAll(items)

        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = RatioViewHolder(parent)

    override fun onBindViewHolder(holder: RatioViewHolder, position: Int) {
        holder.bind(items[position], onPickRatio)
    }

    override fun getItemCount() = items.size
}
