// Stand-in for the list-groups library, which is not served: items whose holder gives the
// inflated row as itemView, for synthetic view access (itemView.<id>).
package com.xwray.groupie.kotlinandroidextensions

import android.view.View

open class ViewHolder(containerView: View) : com.xwray.groupie.ViewHolder(containerView)

abstract class Item : com.xwray.groupie.Item<ViewHolder>() {
    override fun createViewHolder(itemView: View) = ViewHolder(itemView)
}
