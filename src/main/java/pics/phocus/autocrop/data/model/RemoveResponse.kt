/*
 * Immutable wrapper around a single integer deleteCount, with data-class equality and copy.
 */
package pics.phocus.autocrop.data.model

data class RemoveResponse(
    val deleteCount: Int
)
