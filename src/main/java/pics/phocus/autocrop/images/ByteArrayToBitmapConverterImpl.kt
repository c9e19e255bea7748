/*
 * Decodes the entire byte array into a Bitmap with BitmapFactory, starting at offset zero.
 */
package pics.phocus.autocrop.images

import android.graphics.Bitmap
import android.graphics.BitmapFactory

class ByteArrayToBitmapConverterImpl : ByteArrayToBitmapConverter {
    override fun convert(byteArray: ByteArray): Bitmap {
        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
    }
}
