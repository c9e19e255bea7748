/*
 * Exercises WorkspaceView in two ways. Some tests open the real edit screen on a PNG of a red
 * disc, wait for the mask the app computes, then tap panel buttons and drag seek bars. Others use
 * a bare view, measured and laid out by hand at 720 x 828, whose bitmaps the test sets directly.
 * Touches are built as MotionEvents and dispatched straight to the view. at() maps disc-image
 * pixels to view points, and pixel() maps view points to pixels of resultBitmap. The main looper
 * is idled after each input so that posted work lands before the assertions.
 */
package pics.phocus.autocrop.edit

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.os.Looper
import android.view.MotionEvent
import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_MOVE
import android.view.MotionEvent.ACTION_POINTER_DOWN
import android.view.MotionEvent.ACTION_POINTER_UP
import android.view.MotionEvent.ACTION_UP
import android.view.View
import android.view.View.MeasureSpec
import android.widget.SeekBar
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import java.io.ByteArrayOutputStream
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import pics.phocus.autocrop.R
import pics.phocus.autocrop.presentation.edit.Ratio
import pics.phocus.autocrop.resetApp
import pics.phocus.autocrop.ui.MainActivity
import pics.phocus.autocrop.ui.views.WorkspaceView
import pics.phocus.autocrop.openEdit
import pics.phocus.autocrop.startApp
import pics.phocus.autocrop.waitFor

/** The edit screen's brush, mask and ratio panels, and the workspace's display and touch rules. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class WorkspaceTest {
    @After fun tearDown() = resetApp()

    /**
     * Set by openEdit or workspace(); reading one before it is set throws.
     */
    private lateinit var activity: MainActivity
    private lateinit var ws: WorkspaceView

    /** 200 px square of [color] with a red disc (radius 60) in the middle; transparent gives its mask. */
    private fun disc(color: Int) = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).apply {
        // eraseColor fills every pixel first; with TRANSPARENT only the disc ends up opaque, which
        // makes it a mask.
        eraseColor(color)
        Canvas(this).drawCircle(100f, 100f, 60f, Paint().apply { this.color = Color.RED })
    }

    /** The edit screen on a cropped disc, with the mask the app computed for it. */
    private fun openEdit() {
        activity = startApp()
        // PNG at quality 100 round-trips exactly, so the image the app loads has the disc at the
        // same pixels.
        openEdit(activity, ByteArrayOutputStream().also { disc(Color.WHITE).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray())
        // The safe call is needed because the workspace view is absent until the edit fragment is
        // attached; the first load can be slow, hence 30 s.
        waitFor(30_000) { activity.findViewById<WorkspaceView>(R.id.workspace_view)?.originalBitmap != null }
        ws = activity.findViewById(R.id.workspace_view)
        waitFor { ws.maskBitmap != null }
    }

    /** A workspace alone, 720 x 828, showing the disc. */
    private fun workspace() = WorkspaceView(ApplicationProvider.getApplicationContext()).apply {
        // Without measure and layout, width and height stay 0; at() and pixel() divide by or scale
        // with them.
        measure(MeasureSpec.makeMeasureSpec(720, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(828, MeasureSpec.EXACTLY))
        layout(0, 0, 720, 828)
        originalBitmap = disc(Color.WHITE)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun tapPanel(description: Int) {
        // Only the children the RecyclerView has bound are searched, so the button must be laid
        // out; first() throws if no description matches.
        activity.findViewById<RecyclerView>(R.id.buttons_recycler).children.map { it.findViewById<View>(R.id.image_button) }
            .first { it.contentDescription == activity.getString(description) }.performClick()
        idle()
    }

    private fun tap(id: Int) = activity.findViewById<View>(id).performClick().also { idle() }

    private fun slide(id: Int, fraction: Float) = activity.findViewById<SeekBar>(id).let {
        // The start and end points are the same, so this acts as a press at that fraction of the
        // width: 1f is the right end and 0f the left.
        drag(it, PointF(it.width * fraction, it.height / 2f), PointF(it.width * fraction, it.height / 2f))
    }

    /** One touch event with fingers 0, 1, ... (or [ids]) at [at]. */
    private fun touch(view: View, action: Int, vararg at: PointF, ids: List<Int> = at.indices.toList()) {
        // By default the ids equal the pointer indices; ids lets a lone remaining finger keep id 1
        // after finger 0 has lifted.
        val props = Array(at.size) { MotionEvent.PointerProperties().apply { id = ids[it] } }
        val coords = Array(at.size) { MotionEvent.PointerCoords().apply { x = at[it].x; y = at[it].y } }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at.size, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
    }

    private fun drag(view: View, from: PointF, to: PointF) {
        touch(view, ACTION_DOWN, from)
        // Ten evenly spaced moves, each i/10 of the way, give the view a continuous stroke that
        // ends exactly on the target.
        for (i in 1..10) touch(view, ACTION_MOVE, PointF(from.x + (to.x - from.x) * i / 10, from.y + (to.y - from.y) * i / 10))
        touch(view, ACTION_UP, to)
        idle()
    }

    /** View point of the disc image's pixel (x, y) as fitted in the workspace. */
    private fun at(x: Float, y: Float): PointF {
        // The scale that fits the 200 px image inside the view: for 720 x 828, s = 3.6, so the
        // image spans 720 x 720 at offset (0, 54), and pixel (100, 100) lands at (360, 414).
        val s = minOf(ws.width, ws.height) / 200f
        return PointF(x * s + (ws.width - 200 * s) / 2, y * s + (ws.height - 200 * s) / 2)
    }

    /**
     * Scales the view point to the bitmap's own size, so it works whatever size resultBitmap has.
     */
    private fun Bitmap.pixel(p: PointF) = getPixel((p.x * width / ws.width).toInt(), (p.y * height / ws.height).toInt())
    private fun Bitmap.alpha(p: PointF) = Color.alpha(pixel(p))

    @Test fun brushPanelErasesRestoresUndoesAndClears() {
        openEdit()
        tapPanel(R.string.edit)
        slide(R.id.seekbar_brush_size, 1f)
        drag(ws, at(70f, 100f), at(130f, 100f)) // eraser, the default mode, across the disc
        tap(R.id.button_eraser)
        drag(ws, at(70f, 20f), at(130f, 20f)) // restores outside the disc
        var result = ws.resultBitmap
        assertTrue(result.alpha(at(100f, 110f)) < 20) // 10 px off the stroke: the widest brush only
        assertTrue(result.alpha(at(100f, 130f)) > 235)
        assertTrue(result.alpha(at(100f, 20f)) > 235)
        tap(R.id.button_undo) // removes the last stroke only
        result = ws.resultBitmap
        assertTrue(result.alpha(at(100f, 20f)) < 20)
        assertTrue(result.alpha(at(100f, 100f)) < 20)
        // Clear drops every stroke, so the disc centre is opaque again.
        tap(R.id.button_clear)
        assertTrue(ws.resultBitmap.alpha(at(100f, 100f)) > 235)
    }

    @Test fun maskPanelBlursAndResizesTheMask() {
        openEdit()
        tapPanel(R.string.mask_settings)
        slide(R.id.seekbar_blur_radius, 0f)
        // With no blur the edge is hard: at radius 54, y = 150 (50 px from the centre) is opaque
        // and y = 158 (58 px away) is clear.
        slide(R.id.seekbar_size_offset, 0f) // radius 60 * 0.9
        var result = ws.resultBitmap
        assertTrue(result.alpha(at(100f, 150f)) > 235)
        assertTrue(result.alpha(at(100f, 158f)) < 20)
        slide(R.id.seekbar_size_offset, 1f) // radius 60 * 1.1
        result = ws.resultBitmap
        // At radius 66, y = 162 lies 62 px from the centre and falls inside.
        assertTrue(result.alpha(at(100f, 162f)) > 235)
        slide(R.id.seekbar_blur_radius, 1f)
        // Full blur softens the edge, so a point 16 px inside the 66 px radius is only partly
        // opaque.
        assertTrue(ws.resultBitmap.alpha(at(100f, 150f)) in 20..235)
    }

    @Test fun ratioPanelResizesAndCentresTheWorkspace() {
        openEdit()
        tapPanel(R.string.change_aspect_ratio)
        val container = activity.findViewById<View>(R.id.workspace_container)
        val list = activity.findViewById<RecyclerView>(R.id.ratio_list)
        // The test relies on the list's children being bound in Ratio order, so child i is the
        // button for values()[i].
        Ratio.values().forEachIndexed { i, ratio ->
            list.getChildAt(i).findViewById<View>(R.id.ratio_button).performClick()
            idle()
            // A ratio of 0 means the workspace takes the container's own shape.
            val expected = if (ratio.ratio == 0f) container.width / container.height.toFloat() else ratio.ratio
            assertEquals(ratio.text, expected, ws.width / ws.height.toFloat(), 0.01f)
            // The workspace is centred: each translation is half the leftover space, so a 540 px
            // wide workspace in a 720 px container has translationX 90.
            assertEquals(container.width.toFloat(), ws.width + 2 * ws.translationX, 1f)
            assertEquals(container.height.toFloat(), ws.height + 2 * ws.translationY, 1f)
            val result = ws.resultBitmap
            assertEquals(expected, result.width / result.height.toFloat(), 0.02f)
            // Whatever the ratio, the red disc stays at the centre of the result.
            assertEquals(Color.RED, result.getPixel(result.width / 2, result.height / 2))
        }
    }

    @Test fun subjectIsVeiledUntilItsMaskThenTransparentPartsPassTouchesToTheBackground() {
        ws = workspace()
        // Renders the view as it would draw on screen, including the veil and checkerboard, which
        // resultBitmap does not show.
        val drawn = { Bitmap.createBitmap(720, 828, Bitmap.Config.ARGB_8888).also { ws.draw(Canvas(it)) } }
        assertNotEquals(Color.RED, drawn().pixel(at(100f, 100f))) // veiled while the mask loads
        ws.maskBitmap = disc(Color.TRANSPARENT)
        assertEquals(Color.RED, drawn().pixel(at(100f, 100f)))
        assertTrue(drawn().alpha(at(5f, 5f)) < 255) // the checkerboard

        // The background is blue on its left half and green on its right; at first its green half
        // lies under the view's right side.
        ws.backgroundBitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.BLUE)
            Canvas(this).drawRect(200f, 0f, 400f, 200f, Paint().apply { color = Color.GREEN })
        }
        assertEquals(Color.GREEN, ws.resultBitmap.pixel(PointF(700f, 100f)))
        // A 1000 px drag that starts on a transparent corner moves the background instead of the
        // subject: blue comes under x = 700, the left edge stays covered and the disc stays put.
        drag(ws, at(5f, 5f), PointF(at(5f, 5f).x + 1000, at(5f, 5f).y)) // from a transparent corner
        var result = ws.resultBitmap
        assertEquals(Color.BLUE, result.pixel(PointF(700f, 100f)))
        assertEquals(Color.BLUE, result.pixel(PointF(2f, 414f))) // still covered
        assertEquals(Color.RED, result.pixel(at(100f, 100f)))
        // A drag that starts on the opaque disc moves the subject 300 px to the left, and the
        // background keeps the position from the last drag.
        drag(ws, at(100f, 100f), PointF(at(100f, 100f).x - 300, at(100f, 100f).y)) // from the subject
        result = ws.resultBitmap
        assertEquals(Color.RED, result.pixel(PointF(100f, 414f)))
        assertEquals(Color.BLUE, result.pixel(PointF(700f, 100f)))
    }

    @Test fun twoFingersRotateAndScaleTheSubject() {
        ws = workspace()
        ws.maskBitmap = disc(Color.TRANSPARENT) // disc centre at (360, 414), radius 216
        // There are 21 finger pairs, 200 px apart, turning about (260, 414) in steps of π/10 from
        // 0 to 2π; index 10 is half a turn.
        val turn = (0..20).map { i ->
            val a = PI * i / 10
            listOf(PointF(260 - 100 * cos(a).toFloat(), 414 - 100 * sin(a).toFloat()),
                PointF(260 + 100 * cos(a).toFloat(), 414 + 100 * sin(a).toFloat()))
        }
        touch(ws, ACTION_DOWN, turn[0][0])
        // The pointer index 1 is shifted into the action bits, so this puts the second finger
        // down.
        touch(ws, ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), *turn[0].toTypedArray())
        turn.take(11).forEach { touch(ws, ACTION_MOVE, *it.toTypedArray()) }
        var result = ws.resultBitmap // half a turn about (260, 414) moved the disc to (160, 414)
        // The disc centre moved to (160, 414): x = 460 is 300 px away, beyond the 216 px radius,
        // while x = 20 is 140 px away and inside.
        assertEquals(0, result.alpha(PointF(460f, 414f)))
        assertEquals(255, result.alpha(PointF(20f, 414f)))
        // The first finger lifts and touches again, and the second half of the turn follows.
        touch(ws, ACTION_POINTER_UP, *turn[10].toTypedArray())
        touch(ws, ACTION_POINTER_DOWN, *turn[10].toTypedArray())
        // The second half starts from turn[10], the pair the fingers paused at, so no jump in
        // angle is measured.
        turn.drop(10).forEach { touch(ws, ACTION_MOVE, *it.toTypedArray()) }
        touch(ws, ACTION_POINTER_UP, *turn[20].toTypedArray())
        // Only finger 1 is left, so its id is given explicitly.
        touch(ws, ACTION_UP, turn[20][1], ids = listOf(1))
        result = ws.resultBitmap // a whole turn: back at (360, 414)
        assertEquals(255, result.alpha(PointF(460f, 414f)))
        assertEquals(0, result.alpha(PointF(20f, 414f)))

        // The fingers go from 400 px to 800 px apart about (360, 414), doubling the scale: the
        // radius of 216 becomes 432, which reaches x = 20 at 340 px from the centre.
        val spread = (0..10).map { i -> listOf(PointF(360f, 214f - 20 * i), PointF(360f, 614f + 20 * i)) }
        touch(ws, ACTION_DOWN, spread[0][0])
        touch(ws, ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), *spread[0].toTypedArray())
        spread.forEach { touch(ws, ACTION_MOVE, *it.toTypedArray()) }
        touch(ws, ACTION_POINTER_UP, *spread[10].toTypedArray())
        touch(ws, ACTION_UP, spread[10][1], ids = listOf(1))
        result = ws.resultBitmap
        assertEquals(255, result.alpha(PointF(20f, 414f)))
    }
}
