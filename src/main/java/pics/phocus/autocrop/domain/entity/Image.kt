/*
 * Wraps an optional URL and optional ImageData, both defaulting to null.
 */
package pics.phocus.autocrop.domain.entity

data class Image(val url: String? = null, val data: ImageData? = null)
