/*
 * Immutable holder for a check result: processed flag, queue number, database and source-cache
 * flags.
 */
package pics.phocus.autocrop.data.model

data class CheckResponse(
    val processed: Boolean,
    val queueNumber: Int,
    val inDatabase: Boolean,
    val sourceCached: Boolean
)
