/*
 * Robolectric tests of the crop screen and of CropImageView, run with native graphics so bitmaps
 * hold real pixels. quarters() paints four coloured quarters whose positions reveal any rotation
 * or mirroring, and assertColor checks one pixel per channel within a tolerance. CropScreenTest
 * opens a shared PNG through MainActivity, then turns, mirrors and drags the window and presses
 * Next. It checks the saved JPEG and the view restored on return. CropImageViewTest drives a view
 * laid out at 232x232 directly, so view coordinates map to image pixels by a known scale and
 * offset.
 */
package pics.phocus.autocrop

import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.navigation.Navigation
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlin.math.abs
import kotlin.math.min
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import pics.phocus.autocrop.ui.MainActivity
import pics.phocus.libs.imagecropper.CropImageView

/** A w x h bitmap of four solid quarters: red, green (top), blue, white (bottom). */
private fun quarters(w: Int, h: Int) = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply {
    val paint = Paint()
    val canvas = Canvas(this)
    listOf(Color.RED, Color.GREEN, Color.BLUE, Color.WHITE).forEachIndexed { i, c ->
        paint.color = c
        // Column is i % 2 and row is i / 2, so the colours fall top-left, top-right, bottom-left,
        // bottom-right; for 80x40, i = 2 (blue) fills (0, 20) to (40, 40).
        canvas.drawRect((i % 2) * w / 2f, (i / 2) * h / 2f, (i % 2 + 1) * w / 2f, (i / 2 + 1) * h / 2f, paint)
    }
}

private fun assertColor(expected: Int, bitmap: Bitmap, x: Int, y: Int) {
    val p = bitmap.getPixel(x, y)
    // Compares red, green and blue (shifts 16, 8, 0) and ignores alpha; each must differ by under
    // 40, which absorbs JPEG and scaling blur. Example: 0xFFF00A05 against RED differs by 15, 10
    // and 5, so it passes.
    val close = listOf(16, 8, 0).all { abs((p shr it and 255) - (expected shr it and 255)) < 40 }
    assertTrue("pixel ($x,$y) ${Integer.toHexString(p)}", close)
}

/** A shared image opens in crop; rotate, flip and a corner drag choose what Next saves. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CropScreenTest {
    @After fun tearDown() = resetApp()

    @Test fun croppedWindowOfTurnedAndMirroredImageIsSavedAndEditOpens() {
        val app = ApplicationProvider.getApplicationContext<android.content.Context>()
        val png = File(app.filesDir, "shared.png")
        // An 80x40 PNG in the app's files dir, shared as a raw file uri in the ClipData of an
        // ACTION_SEND intent.
        png.outputStream().use { quarters(80, 40).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val intent = Intent(Intent.ACTION_SEND).setType("image/png")
        intent.clipData = ClipData.newRawUri("", Uri.fromFile(png))
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val nav = Navigation.findNavController(activity, R.id.nav_host_fragment)
        waitFor { nav.currentDestination?.id == R.id.crop_fragment }
        val view = activity.findViewById<CropImageView>(R.id.crop_image_view)
        waitFor { view.croppedImage != null }
        // The first window covers the whole image.
        assertEquals(Rect(0, 0, 80, 40), view.cropRect)

        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        assertEquals("Crop", toolbar.title)
        // Each toolbar icon, drawn into a 24x24 bitmap, must contain at least one pixel exactly
        // equal to opaque white.
        for (id in listOf(R.id.action_rotate, R.id.action_flip_horizontal, R.id.action_next)) {
            val icon = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888)
            toolbar.menu.findItem(id).icon!!.apply { setBounds(0, 0, 24, 24) }.draw(Canvas(icon))
            assertTrue(IntArray(24 * 24).also { icon.getPixels(it, 0, 24, 0, 0, 24, 24) }.contains(Color.WHITE))
        }

        // Turned clockwise then mirrored, the 40x80 image has red, blue on top and green, white below.
        shadowOf(activity).clickMenuItem(R.id.action_rotate)
        shadowOf(activity).clickMenuItem(R.id.action_flip_horizontal)
        // Turning swaps the sides, and the window, still the whole image, becomes 40x80.
        assertEquals(Rect(0, 0, 40, 80), view.cropRect)
        // The top-left corner is dragged by (10, 20) image pixels.
        val scale = min((view.width - 32f) / 40, (view.height - 32f) / 80)
        val x = (view.width - 40 * scale) / 2
        val y = (view.height - 80 * scale) / 2
        // Down on the corner, one move by (10, 20) image pixels in screen units, then up; the
        // corner follows while the far edges stay put.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + 10 * scale, y + 20 * scale, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + 10 * scale, y + 20 * scale, 0))
        assertEquals(Rect(10, 20, 40, 80), view.cropRect)

        // Next saves the window to cropped.jpg in the cache dir and moves on to the edit screen.
        shadowOf(activity).clickMenuItem(R.id.action_next)
        waitFor { nav.currentDestination?.id == R.id.edit_fragment }
        val bytes = File(app.cacheDir, "cropped.jpg").readBytes()
        val saved = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        // The saved size is the window's: 40 - 10 by 80 - 20.
        assertEquals(30 to 60, saved.width to saved.height)
        // Saved pixels sit 10 and 20 pixels into the image: (4, 10) is image (14, 30), top-left
        // and red; (20, 10) is (30, 30), blue; (4, 40) is (14, 60), green; (20, 40) is (30, 60),
        // white.
        assertColor(Color.RED, saved, 4, 10)
        assertColor(Color.BLUE, saved, 20, 10)
        assertColor(Color.GREEN, saved, 4, 40)
        assertColor(Color.WHITE, saved, 20, 40)

        // Back on crop, the new view gets the window, rotation and flip saved on pause.
        activity.onBackPressed()
        waitFor { nav.currentDestination?.id == R.id.crop_fragment }
        val back = activity.findViewById<CropImageView>(R.id.crop_image_view)
        waitFor { back.croppedImage != null }
        // The same window as before, so the saved state was restored, not reset to the whole
        // image.
        assertEquals(Rect(10, 20, 40, 80), back.cropRect)
        // Blue at (20, 10) shows the rotation and flip were reapplied as well, not only the
        // rectangle.
        assertColor(Color.BLUE, back.croppedImage!!, 20, 10)
    }
}

/** The crop window's rules: kept in the image, turned and mirrored with it, kept across a new view. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CropImageViewTest {
    @After fun tearDown() = resetApp()

    /**
     * A 40x20 quarters image in a view measured and laid out at exactly 232x232, which gives scale
     * 5 and the image's corner at (16, 66) without an activity.
     */
    private fun view() = CropImageView(ApplicationProvider.getApplicationContext()).apply {
        setImageBitmap(quarters(40, 20))
        measure(View.MeasureSpec.makeMeasureSpec(232, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(232, View.MeasureSpec.EXACTLY))
        layout(0, 0, 232, 232)
    }

    /**
     * One down, one move and one up at view coordinates; image pixel (ix, iy) sits at (16 + 5 *
     * ix, 66 + 5 * iy).
     */
    private fun CropImageView.drag(x0: Float, y0: Float, x1: Float, y1: Float) {
        for ((action, x, y) in listOf(Triple(MotionEvent.ACTION_DOWN, x0, y0), Triple(MotionEvent.ACTION_MOVE, x1, y1), Triple(MotionEvent.ACTION_UP, x1, y1))) {
            dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        }
    }

    @Test fun windowStaysInsideTheImage() {
        val v = view() // 40x20 shown at scale 5 from (16, 66)
        // Setting a window clips it to the image: (-10, 5, 100, 50) keeps only (0, 5, 40, 20).
        v.cropRect = Rect(-10, 5, 100, 50)
        assertEquals(Rect(0, 5, 40, 20), v.cropRect)
        // A window wholly outside the image becomes the whole image.
        v.cropRect = Rect(50, 30, 60, 40)
        assertEquals(Rect(0, 0, 40, 20), v.cropRect)
        v.cropRect = Rect(10, 5, 30, 15)
        // (116, 116) is image (20, 10), inside (10, 5, 30, 15), so the whole window moves. The
        // drag is (80, -20) image pixels, and the window stops at the right and top edges, keeping
        // its 20x10 size.
        v.drag(116f, 116f, 516f, 16f) // moved inside: far right and up
        assertEquals(Rect(20, 0, 40, 10), v.cropRect)
        // (116, 91) is image (20, 5), on the window's left edge, so only that edge moves, and it
        // stops at 0.
        v.drag(116f, 91f, -300f, 91f) // left edge past the image's
        assertEquals(Rect(0, 0, 40, 10), v.cropRect)
        // (216, 91) is image (40, 5), the right edge; dragged to x 0, it stops at 11, leaving the
        // window 11 wide.
        v.drag(216f, 91f, 16f, 91f) // right edge no closer than the minimum size to the left
        assertEquals(Rect(0, 0, 11, 10), v.cropRect)
    }

    @Test fun windowTurnsAndMirrorsWithTheImage() {
        val v = view()
        v.cropRect = Rect(0, 0, 10, 5) // in the red quarter
        // Mirroring maps x to 40 - x, so 0..10 becomes 30..40.
        v.flipImageHorizontally()
        assertEquals(Rect(30, 0, 40, 5), v.cropRect)
        // Turning clockwise makes the image 20x40 and maps (x, y) to (20 - y, x): x 30..40 becomes
        // y 30..40 and y 0..5 becomes x 15..20.
        v.rotateImage(90)
        assertEquals(Rect(15, 30, 20, 40), v.cropRect)
        // The 5x10 crop still shows red, so the window followed the pixels it covered.
        assertColor(Color.RED, v.croppedImage!!, 2, 5)
        v.cropRect = Rect(0, 0, 20, 40)
        // Mirrored then turned clockwise: white, green on top, blue, red below.
        val all = v.croppedImage!!
        assertEquals(20 to 40, all.width to all.height)
        listOf(Color.WHITE to (5 to 10), Color.GREEN to (15 to 10), Color.BLUE to (5 to 30), Color.RED to (15 to 30))
            .forEach { (c, p) -> assertColor(c, all, p.first, p.second) }
        v.cropRect = Rect(15, 30, 20, 40)
        v.rotateImage(270)
        // 270 and then 90 make a full turn, and the window comes back exactly to where it was.
        v.rotateImage(90)
        assertEquals(Rect(15, 30, 20, 40), v.cropRect)
        assertColor(Color.RED, v.croppedImage!!, 2, 5)
    }

    /**
     * Saved state waits for the next real image. A null image does not use it up, and the first
     * quarters image takes its window, rotation and flip. A second image starts over with the
     * whole image.
     */
    @Test fun stateIsAppliedToTheNextImage() {
        val v = view()
        v.rotateImage(90)
        v.flipImageHorizontally()
        v.cropRect = Rect(2, 4, 12, 30)
        // Restored before this view has any image.
        val other = CropImageView(ApplicationProvider.getApplicationContext())
        other.restoreState(v.saveState())
        other.setImageBitmap(null)
        other.setImageBitmap(quarters(40, 20))
        assertEquals(Rect(2, 4, 12, 30), other.cropRect)
        // The same pixels as the source view, so the rotation and flip came across too.
        assertTrue(v.croppedImage!!.sameAs(other.croppedImage))
        other.setImageBitmap(quarters(40, 20))
        assertEquals(Rect(0, 0, 40, 20), other.cropRect)
    }
}
