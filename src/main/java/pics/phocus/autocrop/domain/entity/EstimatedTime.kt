/*
 * Reports whether processing finished, a time estimate, and a queue flag.
 */
package pics.phocus.autocrop.domain.entity

data class EstimatedTime(
    val processed: Boolean,
    val estimatedTime: Int,
    val inQueue: Boolean
)
