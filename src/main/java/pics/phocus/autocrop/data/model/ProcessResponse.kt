/*
 * Immutable holder for a process result: success flag, error message text, source-cache flag.
 */
package pics.phocus.autocrop.data.model

data class ProcessResponse(
    val success: Boolean,
    val errorMessage: String,
    val sourceCached: Boolean
)
