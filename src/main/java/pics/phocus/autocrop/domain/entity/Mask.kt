/*
 * Pairs a progress value with an optional URL that defaults to null.
 */
package pics.phocus.autocrop.domain.entity

data class Mask(val progress: Int, val url: String? = null)
