/*
 * Groupie list item for one background picture. bind loads the thumbnail through ImageDisplayer,
 * from a resource when thumbResId is set and from thumbUrl otherwise. A tap hands the
 * BackgroundImage to onClick. unbind clears the image view through ImageDisplayer when Groupie
 * releases the row.
 */
package pics.phocus.autocrop.ui.fragments.edit.backgrounds

import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.ViewHolder
import kotlinx.android.synthetic.main.list_item_background.view.*
import pics.phocus.autocrop.domain.entity.BackgroundImage
import pics.phocus.autocrop.images.ImageDisplayer
import pics.phocus.autocrop.ui.R

class PictureItem(
    private val imageDisplayer: ImageDisplayer,
    val image: BackgroundImage,
    val onClick: (BackgroundImage) -> Unit
) : Item() {

    override fun getLayout(): Int = R.layout.list_item_background

    override fun unbind(holder: ViewHolder) {
        super.unbind(holder)
        // The target is cleared before the view is reused by another item.
        imageDisplayer.clearTarget(holder.itemView.image_view)
    }

    override fun bind(viewHolder: ViewHolder, position: Int) {
        viewHolder.itemView.picture_item_view.setOnClickListener { onClick(image) }
        // The description uses thumbUrl even when the picture comes from a resource.
        viewHolder.itemView.image_view.contentDescription = "Photo from ${image.thumbUrl}"
        // Bundled thumbnails are shown from resources, the rest are loaded by URL
        image.thumbResId?.let {
            imageDisplayer.displayImageByResource(it, viewHolder.itemView.image_view)
        } ?: imageDisplayer.displayImageByUrl(image.thumbUrl, viewHolder.itemView.image_view)
    }
}
