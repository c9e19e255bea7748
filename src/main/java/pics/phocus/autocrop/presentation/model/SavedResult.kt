/*
 * Carries a saved file together with a flag telling whether to share it.
 */
package pics.phocus.autocrop.presentation.model

import java.io.File

data class SavedResult(
    val file: File,
    val toShare: Boolean
)
