/*
 * Uploads a file with progress and error callbacks, returning a string.
 */
package pics.phocus.autocrop.data.datasource

import java.io.File

interface UploadDataSource {

    suspend fun upload(
        file: File,
        onProgress: (Int) -> Unit,
        onError: (Throwable) -> Unit
    ): String
}
