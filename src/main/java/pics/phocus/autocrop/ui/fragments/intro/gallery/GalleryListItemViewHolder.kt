/*
 * Wraps one inflated gallery item view, exposing it as view for binding.
 */
package pics.phocus.autocrop.ui.fragments.intro.gallery

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class GalleryListItemViewHolder(val view: View) : RecyclerView.ViewHolder(view)
