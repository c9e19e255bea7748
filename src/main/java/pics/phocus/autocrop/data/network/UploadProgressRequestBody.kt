/*
 * Sends a file as a JPEG request body and reports percentage progress as it copies the file to the
 * sink in fixed-size chunks. Read or write I/O errors go to the error callback instead of being
 * thrown.
 */
package pics.phocus.autocrop.data.network

import java.io.File
import java.io.FileInputStream
import java.io.IOException

import kotlin.math.min

import okhttp3.MediaType
import okhttp3.RequestBody

import okio.BufferedSink

import pics.phocus.autocrop.logging.logDebug

class UploadProgressRequestBody(
    private val file: File,
    private val onProgress: (Int) -> Unit,
    private val onError: (Throwable) -> Unit
) : RequestBody() {

    override fun contentType(): MediaType? = MediaType.parse("image/jpeg")

    override fun contentLength(): Long = file.length()

    override fun writeTo(sink: BufferedSink) {
        val length = file.length()
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        val inputStream = FileInputStream(file)
        var bytesWritten: Long = 0
        logDebug("upload start write to " + file.name)
        try {
            while (true) {
                val read = inputStream.read(buffer)
                // Progress is capped at 99 while the upload is still running
                val progress = if (length != 0L) min(100 * bytesWritten / length, 99L).toInt() else 0
                onProgress(progress)
                // Progress is reported before this end check, so one more callback runs after the
                // last chunk. That call is still capped at 99.
                if (read < 0) break
                bytesWritten += read
                sink.write(buffer, 0, read)
            }
        } catch (ioException: IOException) {
            // Because the IOException is handed to onError here, writeTo itself returns normally.
            onError(ioException)
        } finally {
            // Closing in finally releases the file stream on both the success and the error path.
            inputStream.close()
        }
    }

    companion object {
        private const val DEFAULT_BUFFER_SIZE = 8096
    }
}
