/*
 * Compresses a Bitmap into an in-memory byte array using the requested format and quality,
 * optionally recycling the bitmap.
 */
package pics.phocus.autocrop.images

import android.graphics.Bitmap

import java.io.ByteArrayOutputStream

class BitmapToByteArrayConverterImpl : BitmapToByteArrayConverter {
    override fun convert(
        bitmap: Bitmap,
        quality: Int,
        format: Bitmap.CompressFormat,
        toRecycle: Boolean
    ): ByteArray {
        return ByteArrayOutputStream().use {
            bitmap.compress(format, quality, it)
            val data = it.toByteArray()
            // The bytes are copied out first, so recycling cannot affect the returned array.
            if (toRecycle) {
                bitmap.recycle()
            }
            data
        }
    }
}
