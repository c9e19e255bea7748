/*
 * Returns a mutable ARGB_8888 copy of a raw mask bitmap with every pixel left as it was, so the
 * caller gets a bitmap separate from the input.
 */
package pics.phocus.autocrop.domain.usecase

import android.graphics.Bitmap

class PrepareMaskLocalUseCase {
    companion object {
        const val TRANSPARENT = 0x00000000.toInt()
        const val OPAQUE = 0xFF000000.toInt()
        const val HUMAN_COLOR = 0xFFFFFF00.toInt()
    }

    operator fun invoke(rawMaskBitmap: Bitmap): Bitmap {
        val result = rawMaskBitmap.copy(Bitmap.Config.ARGB_8888, true)
        return result
    }

    /**
     * True only for an exact 32-bit match with HUMAN_COLOR.
     */
    private fun shouldRetainPixel(color: Int): Boolean {
        val shouldRetain = when {
            color == HUMAN_COLOR -> true
            else -> false
        }
        return shouldRetain
    }
}
