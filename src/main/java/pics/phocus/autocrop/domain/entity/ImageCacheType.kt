/*
 * Enumerates cache entries, each with a key; all except SOURCE also name a filename.
 */
package pics.phocus.autocrop.domain.entity

enum class ImageCacheType(val key: String, val filename: String? = null) {
    SOURCE("source_image_cache_key"),
    MASK("mask_image_cache_key", "mask.png"),
    RESIZED("resized_image_cache_key", "resized.jpg"),
    CROPPED("cropped_image_cache_key", "cropped.jpg")
}
