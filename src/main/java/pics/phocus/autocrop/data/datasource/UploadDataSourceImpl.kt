/*
 * Uploads a file as a single multipart part whose UploadProgressRequestBody carries the progress
 * and error callbacks, then returns the userId field of the service reply.
 */
package pics.phocus.autocrop.data.datasource

import java.io.File
import okhttp3.MultipartBody
import pics.phocus.autocrop.data.network.UploadProgressRequestBody
import pics.phocus.autocrop.data.network.service.PhocusApiService
import pics.phocus.autocrop.logging.logDebug

class UploadDataSourceImpl(private val phocusApiService: PhocusApiService) : UploadDataSource {

    companion object {
        const val UPLOAD_FILE_FORM_NAME = "userfile"
    }

    override suspend fun upload(
        file: File,
        onProgress: (Int) -> Unit,
        onError: (Throwable) -> Unit
    ): String {
        // The server sees a name built from the current epoch milliseconds plus .jpg, whatever the
        // local file is called.
        val fileName: String = "${System.currentTimeMillis()}.jpg"
        val requestBody = UploadProgressRequestBody(file, onProgress, onError)
        logDebug("create upload progres request body $requestBody")
        val multipartBody = MultipartBody.Part.createFormData(UPLOAD_FILE_FORM_NAME, fileName, requestBody)
        return phocusApiService.upload(multipartBody).userId
    }
}
