/*
 * Holds the estimated processing time and whether the job is still in the queue.
 */
package pics.phocus.autocrop.data.model

data class EstimatedTimeResponse(val estimatedTime: Int, val inQueue: Boolean)
