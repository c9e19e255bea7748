// Stand-in for the list-groups library, which is not served: groups flattened into one list of
// items (an Item is a group of one item), with only the members this app calls.
package com.xwray.groupie

import android.view.View
import androidx.recyclerview.widget.RecyclerView

interface Group {
    val itemCount: Int
    fun getItem(position: Int): Item<*>
    /** Position of [item] within this group, or -1 when the group does not show it. */
    fun getPosition(item: Item<*>): Int
}

open class ViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
    /** The item bound to this holder, unbound when the holder is recycled. */
    internal var item: Item<*>? = null
}

abstract class Item<VH : ViewHolder> : Group {
    override val itemCount: Int get() = 1
    override fun getItem(position: Int): Item<*> = this
    override fun getPosition(item: Item<*>) = if (item === this) 0 else -1

    /** The layout to inflate; it is also the item's view type. */
    abstract fun getLayout(): Int
    abstract fun createViewHolder(itemView: View): VH
    abstract fun bind(viewHolder: VH, position: Int)
    open fun bind(holder: VH, position: Int, payloads: MutableList<Any>) = bind(holder, position)
    open fun unbind(holder: VH) {}
}

internal fun List<Group>.itemAt(position: Int): Item<*> {
    var start = 0
    for (group in this) {
        if (position < start + group.itemCount) return group.getItem(position - start)
        start += group.itemCount
    }
    throw IndexOutOfBoundsException("No item at $position of $start")
}

internal fun List<Group>.positionOf(item: Item<*>): Int {
    var start = 0
    for (group in this) {
        val position = group.getPosition(item)
        if (position >= 0) return start + position
        start += group.itemCount
    }
    return -1
}
