// Stand-in for the list-groups library, which is not served: a parent item followed by its
// children while expanded; toggling inserts or removes the children in the adapter.
package com.xwray.groupie

interface ExpandableItem {
    fun setExpandableGroup(onToggleListener: ExpandableGroup)
}

/** [expandableItem] must also be an [ExpandableItem]; it is told which group it toggles. */
class ExpandableGroup(private val expandableItem: Group) : Group {

    private val children = ArrayList<Group>()
    internal var adapter: GroupAdapter<*>? = null

    var isExpanded = false
        private set

    init {
        (expandableItem as ExpandableItem).setExpandableGroup(this)
    }

    private val visibleGroups get() = if (isExpanded) listOf(expandableItem) + children else listOf(expandableItem)
    private val childItemCount get() = children.sumOf { it.itemCount }

    override val itemCount: Int get() = visibleGroups.sumOf { it.itemCount }
    override fun getItem(position: Int) = visibleGroups.itemAt(position)
    override fun getPosition(item: Item<*>) = visibleGroups.positionOf(item)

    fun addAll(groups: Collection<Group>) {
        val start = itemCount
        children.addAll(groups)
        if (isExpanded) adapter?.onItemRangeInserted(this, start, groups.sumOf { it.itemCount })
    }

    fun onToggleExpanded() {
        val start = expandableItem.itemCount
        val count = childItemCount
        isExpanded = !isExpanded
        if (isExpanded) {
            adapter?.onItemRangeInserted(this, start, count)
        } else {
            adapter?.onItemRangeRemoved(this, start, count)
        }
    }
}
