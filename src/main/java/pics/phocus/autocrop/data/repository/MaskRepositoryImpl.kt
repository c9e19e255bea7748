package pics.phocus.autocrop.data.repository

import java.io.File
import java.io.IOException

import pics.phocus.autocrop.data.datasource.LocalMaskProcessingDataSource
import pics.phocus.autocrop.data.datasource.MaskProcessingDataSource
import pics.phocus.autocrop.data.datasource.UploadDataSource
import pics.phocus.autocrop.domain.entity.EstimatedTime
import pics.phocus.autocrop.domain.entity.Image
import pics.phocus.autocrop.domain.repository.MaskRepository

class MaskRepositoryImpl(
    private val uploadDataSource: UploadDataSource,
    private val maskProcessingDataSource: MaskProcessingDataSource,
    private val localMaskProcessingDataSource: LocalMaskProcessingDataSource
) : MaskRepository {

    /**
     * Set by uploadImage and read by processMask and getMaskImage. Every userId shares this one
     * result.
     */
    private var localProcessedImage: Image? = null

    companion object {
        private const val MASK_IMAGE_BASE_URL = "http://imagehost.example/kotlin_output"
        private fun getMaskUrl(userId: String) = "$MASK_IMAGE_BASE_URL/$userId/mask.png"
    }

    // The mask is computed on the device; "local" stands in for an upload id.
    override suspend fun uploadImage(image: Image, onProgress: (Int) -> Unit, onError: (Throwable) -> Unit): String {
        // A null url throws here. Without a "file:" prefix, substringAfter returns the whole
        // string, so plain paths also work.
        val file = File(image.url!!.substringAfter("file:"))
        // Runs to completion before returning. onProgress and onError are never called.
        localProcessedImage = localMaskProcessingDataSource.processMask(file)
        return "local"
    }

    override suspend fun processMask(userId: String?, isPro: Boolean): EstimatedTime {
        // Without a processed image (none, or one without url when the model was refused) the
        // mask is reported as not ready, with estimate 10.
        return if (localProcessedImage?.url == null) {
            EstimatedTime(false, 10, false)
        } else {
            EstimatedTime(true, 0, false)
        }
    }

    override suspend fun checkMask(userId: String?): EstimatedTime {
        // Every call throws, so callers must take readiness from processMask.
        throw IOException("local processing")
    }

    override suspend fun cancelMask(userId: String?) {
        // No-op for local processing
    }

    override fun getMaskImage(userId: String?) = localProcessedImage ?: Image("file:///android_asset/test/test2.png")
}
