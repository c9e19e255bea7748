/*
 * Turns a segmentation mask, whose pixels carry fixed class colours, into an ALPHA_8 mask. Pixels
 * that exactly match the human, dog or cat colour become fully opaque and all others become
 * transparent. If no pixel matches at all, the whole mask is filled opaque instead.
 */
package pics.phocus.autocrop.domain.usecase

import android.graphics.Bitmap
import android.graphics.Canvas

class PrepareMaskUseCase {
    companion object {
        const val TRANSPARENT = 0x00000000.toInt()
        const val OPAQUE = 0xFF000000.toInt()
        const val HUMAN_COLOR = 0xFFC08080.toInt()
        const val CAT_COLOR = 0xFF400000.toInt()
        const val DOG_COLOR = 0xFF400080.toInt()
    }

    operator fun invoke(rawMaskBitmap: Bitmap): Bitmap {
        val tempBitmap = Bitmap.createBitmap(
            rawMaskBitmap.width,
            rawMaskBitmap.height,
            Bitmap.Config.ARGB_8888
        )

        // Records whether any pixel matched, so that an empty result can fall back to a full mask
        // below.
        var hasAnyPartOfPortrait = false
        for (x in 0 until tempBitmap.width) {
            for (y in 0 until tempBitmap.height) {
                if (shouldRetainPixel(rawMaskBitmap.getPixel(x, y))) {
                    tempBitmap.setPixel(x, y, OPAQUE)
                    hasAnyPartOfPortrait = true
                } else {
                    tempBitmap.setPixel(x, y, TRANSPARENT)
                }
            }
        }

        // ALPHA_8 keeps only the alpha channel, so OPAQUE (alpha 0xFF) becomes 255 and TRANSPARENT
        // becomes 0 when the ARGB bitmap is drawn in.
        val finalMask = Bitmap.createBitmap(
            tempBitmap.width,
            tempBitmap.height,
            Bitmap.Config.ALPHA_8
        )
        val canvas = Canvas(finalMask)
        if (hasAnyPartOfPortrait) {
            canvas.drawBitmap(tempBitmap, 0f, 0f, null)
        } else {
            // Nothing recognized: the mask keeps the whole image
            canvas.drawColor(OPAQUE)
        }
        // The intermediate ARGB bitmap has been drawn into finalMask and must not be used after
        // this.
        tempBitmap.recycle()

        return finalMask
    }

    /**
     * Matching is exact on all 32 bits, so a blended edge pixel such as 0xFFC08081 counts as
     * background.
     */
    private fun shouldRetainPixel(color: Int): Boolean = when (color) {
        HUMAN_COLOR -> true
        DOG_COLOR -> true
        CAT_COLOR -> true
        else -> false
    }
}
