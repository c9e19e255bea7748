/*
 * Base holder that inflates the given layout as a detached child of parent, leaving RecyclerView
 * to attach it; subclasses render one item in bind.
 */
package pics.phocus.autocrop.ui.fragments.edit.buttons

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

abstract class BaseButtonViewHolder(parent: ViewGroup, layoutResId: Int) :
    RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)) {

    abstract fun bind(item: BaseButtonItem)

}
