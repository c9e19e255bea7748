package pics.phocus.autocrop.ui.fragments.edit.common

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing after every item of a horizontal list, and before the first one.
 */
class HorizontalItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) == 0) outRect.left = spacing
        outRect.right = spacing
    }
}
