/*
 * Runs two mask rules under Robolectric with native graphics. The first passes a 256 px PNG with
 * five grey bars through the on-device data source, decodes the mask file it writes and reads the
 * alpha at the centre of each bar. The second feeds PrepareMaskUseCase a 4 x 1 bitmap of label
 * colours, then a blank bitmap.
 */
package pics.phocus.autocrop.mask

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import pics.phocus.autocrop.data.datasource.LocalMaskProcessingDataSourceImpl
import pics.phocus.autocrop.domain.usecase.PrepareMaskUseCase
import pics.phocus.autocrop.resetApp
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MaskRulesTest {
    @After fun tearDown() = resetApp()

    /**
     * On a white ground a grey g scores 255 - g after min-max scaling: above 180 is opaque, below
     * 70 transparent, between kept as a soft edge.
     */
    @Test fun modelOutputBecomesThresholdedAlpha() {
        val greys = listOf(0, 70, 85, 180, 190)
        val photo = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.WHITE)
            // Bar i is 40 px wide, from x = 8 + 48i, and spans y 100 to 139; it is sampled at x =
            // 28 + 48i, its middle.
            greys.forEachIndexed { i, g -> for (x in 8 + 48 * i until 48 + 48 * i) for (y in 100 until 140) setPixel(x, y, Color.rgb(g, g, g)) }
        }
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "photo.png")
        file.outputStream().use { photo.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val url = runBlocking { LocalMaskProcessingDataSourceImpl(RuntimeEnvironment.getApplication()).processMask(file) }.url!!
        val mask = BitmapFactory.decodeFile(url.removePrefix("file://"))
        val alphas = greys.indices.map { Color.alpha(mask.getPixel(28 + 48 * it, 120)) }
        // Grey 0 scores 255 and grey 70 scores 185, both above 180, so both are opaque; grey 85
        // scores 170 and grey 180 scores 75, kept as soft edge; grey 190 scores 65, below 70, so
        // transparent.
        listOf(255, 255, 170, 75, 0).zip(alphas).forEach { (expected, alpha) -> assertEquals(expected.toFloat(), alpha.toFloat(), 1f) }
        // The white ground scores 0.
        assertEquals(0, Color.alpha(mask.getPixel(2, 2)))
    }

    @Test fun onlyLabelColoursAreKeptElseWholeImage() {
        val raw = Bitmap.createBitmap(4, 1, Bitmap.Config.ARGB_8888).apply {
            setPixel(0, 0, PrepareMaskUseCase.HUMAN_COLOR)
            setPixel(1, 0, PrepareMaskUseCase.CAT_COLOR)
            setPixel(2, 0, PrepareMaskUseCase.DOG_COLOR)
            // A colour that is none of the three labels.
            setPixel(3, 0, 0xFFC08081.toInt())
        }
        val mask = PrepareMaskUseCase().invoke(raw)
        assertEquals(Bitmap.Config.ALPHA_8, mask.config)
        assertEquals(listOf(255, 255, 255, 0), (0 until 4).map { Color.alpha(mask.getPixel(it, 0)) })
        // A new bitmap has no label colour, so the whole image is kept as opaque.
        val none = PrepareMaskUseCase().invoke(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888))
        assertEquals(255, Color.alpha(none.getPixel(1, 1)))
    }
}
