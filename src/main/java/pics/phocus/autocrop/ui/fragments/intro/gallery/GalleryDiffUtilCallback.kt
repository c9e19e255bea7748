package pics.phocus.autocrop.ui.fragments.intro.gallery

import androidx.recyclerview.widget.DiffUtil

class GalleryDiffUtilCallback(
    private val newList: List<GalleryListItem>,
    private val oldList: List<GalleryListItem>
) : DiffUtil.Callback() {
    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldList[oldItemPosition].url == newList[newItemPosition].url

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldList[oldItemPosition] == newList[newItemPosition]
}
