/*
 * One gallery photo: full-image url and thumbnail url, compared by both.
 */
package pics.phocus.autocrop.ui.fragments.intro.gallery

data class GalleryListItem(val url: String, val thumbUrl: String)
