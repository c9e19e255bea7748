/*
 * Immutable queue entry: url may be omitted and then stays null, plus queue number and cache flag.
 */
package pics.phocus.autocrop.domain.entity

data class MaskQueue(
    val url: String? = null,
    val queueNumber: Int,
    val sourceCached: Boolean
)
