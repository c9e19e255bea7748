/*
 * Gallery entry keyed by id and bucket id, with a path and mutable thumbnail.
 */
package pics.phocus.autocrop.domain.entity

data class GalleryImage(
    val id: Int,
    val bucketId: Int,
    val path: String,
    var miniThumb: String = ""
)
