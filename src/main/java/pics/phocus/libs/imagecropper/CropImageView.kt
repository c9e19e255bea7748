package pics.phocus.libs.imagecropper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Shows a bitmap fitted in the view with a crop window the user moves and resizes by touch.
 * The image is the source bitmap rotated clockwise by [angle], then mirrored when [flipped];
 * the window is kept in that image's pixels.
 */
class CropImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private val density = resources.displayMetrics.density
    private val inset = 16 * density
    private val slop = 20 * density
    private val minSize = 56 * density
    private val handleSize = 5 * density

    private val bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val dimPaint = Paint().apply { color = 0x99000000.toInt() }
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 2 * density
    }
    private val handlePaint = Paint().apply { color = Color.WHITE }

    private var source: Bitmap? = null
    private var angle = 0
    private var flipped = false
    private val cropWindow = Rect()

    /**
     * State given by [restoreState], applied by the next [setImageBitmap] with a bitmap.
     */
    private var pendingState: Bundle? = null

    private var dragMode = 0
    private var downX = 0f
    private var downY = 0f
    private val downWindow = Rect()

    private val imageWidth get() = source?.let { if (angle % 180 == 0) it.width else it.height } ?: 0
    private val imageHeight get() = source?.let { if (angle % 180 == 0) it.height else it.width } ?: 0

    // Fit-center mapping of the image into the view, leaving room for the handles.
    private val fitScale get() = min((width - 2 * inset) / imageWidth, (height - 2 * inset) / imageHeight)
    private val fitX get() = (width - imageWidth * fitScale) / 2
    private val fitY get() = (height - imageHeight * fitScale) / 2

    /**
     * The crop window in the displayed (rotated/flipped) image's pixels, kept inside the image.
     */
    var cropRect: Rect
        get() = Rect(cropWindow)
        set(value) {
            cropWindow.set(value)
            if (!cropWindow.intersect(0, 0, imageWidth, imageHeight)) cropWindow.set(0, 0, imageWidth, imageHeight)
            invalidate()
        }

    /**
     * The pixels inside the window, of the rotated/flipped image, at the image's resolution.
     */
    val croppedImage: Bitmap?
        get() {
            val src = source ?: return null
            if (cropWindow.isEmpty) return null
            val orientation = orientation()
            val area = RectF(cropWindow).also { Matrix().apply { orientation.invert(this) }.mapRect(it) }
            return Bitmap.createBitmap(src, area.left.roundToInt(), area.top.roundToInt(),
                area.width().roundToInt(), area.height().roundToInt(), orientation, true)
        }

    /**
     * Sets the image; the window covers the whole image unless a restored state is pending.
     */
    fun setImageBitmap(bitmap: Bitmap?) {
        source = bitmap
        val state = pendingState?.takeIf { bitmap != null }
        if (state != null) pendingState = null
        angle = state?.getInt(KEY_ANGLE) ?: 0
        flipped = state?.getBoolean(KEY_FLIPPED) ?: false
        cropRect = state?.getIntArray(KEY_WINDOW)?.let { Rect(it[0], it[1], it[2], it[3]) }
            ?: Rect(0, 0, imageWidth, imageHeight)
    }

    /**
     * Turns the image clockwise by a multiple of 90 degrees; the window turns with it.
     */
    fun rotateImage(degrees: Int) {
        repeat((degrees / 90 % 4 + 4) % 4) {
            val h = imageHeight
            cropWindow.set(h - cropWindow.bottom, cropWindow.left, h - cropWindow.top, cropWindow.right)
            // A turn after a mirror equals mirroring after a counter-clockwise turn.
            angle = (angle + if (flipped) 270 else 90) % 360
        }
        invalidate()
    }

    /**
     * Mirrors the image left to right; the window is mirrored with it.
     */
    fun flipImageHorizontally() {
        val w = imageWidth
        cropWindow.set(w - cropWindow.right, cropWindow.top, w - cropWindow.left, cropWindow.bottom)
        flipped = !flipped
        invalidate()
    }

    fun saveState(): Bundle = pendingState?.takeIf { source == null } ?: Bundle().apply {
        putInt(KEY_ANGLE, angle)
        putBoolean(KEY_FLIPPED, flipped)
        putIntArray(KEY_WINDOW, intArrayOf(cropWindow.left, cropWindow.top, cropWindow.right, cropWindow.bottom))
    }

    fun restoreState(state: Bundle) {
        pendingState = state
    }

    /**
     * Maps source bitmap pixels to the displayed image's pixels.
     */
    private fun orientation() = Matrix().apply {
        val src = source!!
        postRotate(angle.toFloat())
        if (flipped) postScale(-1f, 1f)
        val bounds = RectF(0f, 0f, src.width.toFloat(), src.height.toFloat()).also { mapRect(it) }
        postTranslate(-bounds.left, -bounds.top)
    }

    private fun toView(r: Rect) = RectF(fitX + r.left * fitScale, fitY + r.top * fitScale,
        fitX + r.right * fitScale, fitY + r.bottom * fitScale)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val src = source ?: return
        canvas.drawBitmap(src, orientation().apply {
            postScale(fitScale, fitScale)
            postTranslate(fitX, fitY)
        }, bitmapPaint)
        val w = toView(cropWindow)
        // Even-odd fill dims the image outside the window only.
        canvas.drawPath(Path().apply {
            fillType = Path.FillType.EVEN_ODD
            addRect(toView(Rect(0, 0, imageWidth, imageHeight)), Path.Direction.CW)
            addRect(w, Path.Direction.CW)
        }, dimPaint)
        canvas.drawRect(w, borderPaint)
        for (x in floatArrayOf(w.left, w.right)) for (y in floatArrayOf(w.top, w.bottom)) {
            canvas.drawRect(x - handleSize, y - handleSize, x + handleSize, y + handleSize, handlePaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                if (source == null) return false
                dragMode = pickDragMode(event.x, event.y)
                if (dragMode == 0) return false
                downX = event.x
                downY = event.y
                downWindow.set(cropWindow)
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                if (dragMode == 0) return false
                drag(((event.x - downX) / fitScale).roundToInt(), ((event.y - downY) / fitScale).roundToInt())
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> dragMode = 0
        }
        return true
    }

    /**
     * The nearest edges within the slop (two make a corner), else a move when inside the window.
     */
    private fun pickDragMode(x: Float, y: Float): Int {
        val w = toView(cropWindow)
        val alongY = y > w.top - slop && y < w.bottom + slop
        val alongX = x > w.left - slop && x < w.right + slop
        var mode = 0
        if (alongY && abs(x - w.left) < slop && abs(x - w.left) <= abs(x - w.right)) mode = mode or LEFT
        else if (alongY && abs(x - w.right) < slop) mode = mode or RIGHT
        if (alongX && abs(y - w.top) < slop && abs(y - w.top) <= abs(y - w.bottom)) mode = mode or TOP
        else if (alongX && abs(y - w.bottom) < slop) mode = mode or BOTTOM
        return if (mode == 0 && w.contains(x, y)) MOVE else mode
    }

    /**
     * Applies a drag of (dx, dy) image pixels since ACTION_DOWN, keeping the window in the image.
     */
    private fun drag(dx: Int, dy: Int) {
        val w0 = downWindow
        val iw = imageWidth
        val ih = imageHeight
        if (dragMode == MOVE) {
            cropWindow.set(w0)
            cropWindow.offset(dx.coerceIn(-w0.left, iw - w0.right), dy.coerceIn(-w0.top, ih - w0.bottom))
            return
        }
        val minW = min(iw, (minSize / fitScale).roundToInt())
        val minH = min(ih, (minSize / fitScale).roundToInt())
        if (dragMode and LEFT != 0) cropWindow.left = (w0.left + dx).coerceAtMost(w0.right - minW).coerceAtLeast(0)
        if (dragMode and RIGHT != 0) cropWindow.right = (w0.right + dx).coerceAtLeast(w0.left + minW).coerceAtMost(iw)
        if (dragMode and TOP != 0) cropWindow.top = (w0.top + dy).coerceAtMost(w0.bottom - minH).coerceAtLeast(0)
        if (dragMode and BOTTOM != 0) cropWindow.bottom = (w0.bottom + dy).coerceAtLeast(w0.top + minH).coerceAtMost(ih)
    }

    private companion object {
        const val LEFT = 1
        const val TOP = 2
        const val RIGHT = 4
        const val BOTTOM = 8
        const val MOVE = 16
        const val KEY_ANGLE = "crop_angle"
        const val KEY_FLIPPED = "crop_flipped"
        const val KEY_WINDOW = "crop_window"
    }
}
