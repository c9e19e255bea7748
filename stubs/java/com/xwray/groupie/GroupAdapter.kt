// Stand-in for the list-groups library, which is not served: a RecyclerView adapter over a list
// of groups, whose view types are the items' layouts.
package com.xwray.groupie

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class GroupAdapter<VH : ViewHolder> : RecyclerView.Adapter<VH>() {

    private val groups = ArrayList<Group>()

    override fun getItemCount() = groups.sumOf { it.itemCount }

    fun getItem(position: Int) = groups.itemAt(position)

    /** The top-level group showing [item]; throws when none does. */
    fun getGroup(item: Item<*>): Group = groups.first { it.getPosition(item) >= 0 }

    fun add(group: Group) = add(groups.size, group)

    /** [index] counts top-level groups, not items. */
    fun add(index: Int, group: Group) {
        (group as? ExpandableGroup)?.adapter = this
        groups.add(index, group)
        onItemRangeInserted(group, 0, group.itemCount)
    }

    fun addAll(groups: Collection<Group>) = groups.forEach { add(it) }

    override fun getItemViewType(position: Int) = getItem(position).getLayout()

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val item = (0 until itemCount).map(::getItem).first { it.getLayout() == viewType }
        return item.createViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false)) as VH
    }

    override fun onBindViewHolder(holder: VH, position: Int) = onBindViewHolder(holder, position, mutableListOf())

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: VH, position: Int, payloads: MutableList<Any>) {
        val item = getItem(position) as Item<VH>
        holder.item = item
        item.bind(holder, position, payloads)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onViewRecycled(holder: VH) {
        (holder.item as Item<VH>?)?.unbind(holder)
        holder.item = null
    }

    /**
     * Items after a change are bound again (in place, through a payload), because items keep the
     * position they were bound at, and it moves with every insert or removal before them.
     */
    internal fun onItemRangeInserted(group: Group, positionStart: Int, count: Int) {
        val start = adapterPosition(group) + positionStart
        notifyItemRangeInserted(start, count)
        notifyItemRangeChanged(start + count, itemCount - start - count, REBIND)
    }

    internal fun onItemRangeRemoved(group: Group, positionStart: Int, count: Int) {
        val start = adapterPosition(group) + positionStart
        notifyItemRangeRemoved(start, count)
        notifyItemRangeChanged(start, itemCount - start, REBIND)
    }

    private fun adapterPosition(group: Group) = groups.takeWhile { it !== group }.sumOf { it.itemCount }

    private companion object {
        const val REBIND = "rebind"
    }
}
