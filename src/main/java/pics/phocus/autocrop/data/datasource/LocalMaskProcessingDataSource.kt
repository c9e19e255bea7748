/*
 * Declares a suspending call that takes a File and yields an Image.
 */
package pics.phocus.autocrop.data.datasource

import java.io.File

import pics.phocus.autocrop.domain.entity.Image

interface LocalMaskProcessingDataSource {
    suspend fun processMask(file: File): Image
}
