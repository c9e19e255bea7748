package pics.phocus.autocrop.data.model

/**
 * Body of the upload call, parsed by Gson.
 */
data class UploadResponse(val userId: String)
