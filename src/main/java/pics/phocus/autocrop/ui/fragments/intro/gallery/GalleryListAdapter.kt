/*
 * Shows GalleryListItem entries in a RecyclerView, each bound to an inflated list_item_gallery
 * view whose image loads through ImageDisplayer and whose click passes the item to onClickItem.
 * setPhotos diffs the new list against the held one, dispatches the changes, then replaces the
 * held contents. Partial rebinds with a "url" payload repeat the click-and-load step of a full
 * bind.
 */
package pics.phocus.autocrop.ui.fragments.intro.gallery

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import pics.phocus.autocrop.images.ImageDisplayer
import pics.phocus.autocrop.ui.R

class GalleryListAdapter(
    context: Context,
    private val imageDisplayer: ImageDisplayer,
    private val onClickItem: (GalleryListItem) -> Unit,
) : RecyclerView.Adapter<GalleryListItemViewHolder>() {

    /**
     * Built once from the constructor context and reused for every holder.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Holds the adapter's data, and its size is getItemCount.
     */
    private var photos: MutableList<GalleryListItem> = mutableListOf()

    /**
     * A single view type, so RecyclerView may reuse any holder for any position.
     */
    override fun getItemViewType(position: Int): Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GalleryListItemViewHolder {
        val view = inflater.inflate(R.layout.list_item_gallery, parent, false)
        return GalleryListItemViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: GalleryListItemViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // With no payloads, the base class forwards to the two-argument onBindViewHolder for a
        // full bind.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            // Reads only the first payload and expects a Bundle; keys other than "url" are
            // ignored.
            for (key in (payloads[0] as Bundle).keySet()) {
                when (key) {
                    "url" -> {
                        val item = photos[position]
                        // Re-sets the listener so a recycled view reports the item now at this
                        // position.
                        holder.view.setOnClickListener { onClickItem(item) }
                        loadImage(holder, item)
                    }
                }
            }
        }
    }

    override fun onBindViewHolder(holder: GalleryListItemViewHolder, position: Int) {
        val item = photos[position]

        holder.view.setOnClickListener { onClickItem(item) }
        loadImage(holder, item)
    }

    /**
     * Both the content description and the loaded image use url; thumbUrl is not read here.
     */
    private fun loadImage(holder: GalleryListItemViewHolder, currentItem: GalleryListItem) {
        holder.view.findViewById<AppCompatImageView>(R.id.image_view).apply {
            contentDescription = "Photo from ${currentItem.url}"
        }

        imageDisplayer.displayImageByUrl(
            currentItem.url,
            holder.view.findViewById<AppCompatImageView>(R.id.image_view)
        )
    }

    override fun getItemCount(): Int = photos.size

    /**
     * Diffs newPhotos against the held list and dispatches updates before the held list is
     * replaced.
     */
    fun setPhotos(newPhotos: List<GalleryListItem>) {
        val result: DiffUtil.DiffResult =
            DiffUtil.calculateDiff(GalleryDiffUtilCallback(newPhotos, photos))
        result.dispatchUpdatesTo(this)

        // Clears and refills the existing list object in place.
        photos.clear()
        photos.addAll(newPhotos)
    }
}
