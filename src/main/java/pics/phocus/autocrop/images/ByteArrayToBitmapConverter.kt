package pics.phocus.autocrop.images

import android.graphics.Bitmap

/**
 * Inverse of BitmapToByteArrayConverter: turns encoded image bytes back into a Bitmap.
 */
interface ByteArrayToBitmapConverter {
    /**
     * @param byteArray Input byte array
     * @return Bitmap from byte array
     */
    fun convert(byteArray: ByteArray): Bitmap
}
