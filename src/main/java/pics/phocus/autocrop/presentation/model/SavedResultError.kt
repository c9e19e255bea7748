/*
 * Pairs a thrown error with the same share flag that SavedResult carries.
 */
package pics.phocus.autocrop.presentation.model

data class SavedResultError(
    val e: Throwable,
    val toShare: Boolean
)
