package pics.phocus.autocrop.images

import android.graphics.Bitmap

/**
 * Defaults give JPEG at quality 85, and the bitmap is kept unless toRecycle is true.
 */
interface BitmapToByteArrayConverter {
    /**
     * @param bitmap Input image
     * @param format Compress format for output byte array
     * @return input.compress to byte array (format / quality)
     */
    fun convert(
        bitmap: Bitmap,
        quality: Int = 85,
        format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG,
        toRecycle: Boolean = false
    ): ByteArray
}
