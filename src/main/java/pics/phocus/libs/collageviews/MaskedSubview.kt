package pics.phocus.libs.collageviews

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.view.MotionEvent
import android.view.animation.DecelerateInterpolator

/**
 * Draws the bitmap through a mask. The editable mask layer (bitmap size, ALPHA_8) holds the
 * computed mask, scaled about its centre by the size offset, with the user's strokes on top; the
 * composite is that layer, blurred, with the bitmap drawn SRC_IN over it.
 */
class MaskedSubview(
    context: Context,
    onMatrixUpdate: () -> Unit,
    private val onInvalidate: () -> Unit
) : Subview(context, onMatrixUpdate) {

    var maskBitmap: Bitmap? = null
        set(value) {
            field = value
            redraw()
        }

    private var maskLayer: Bitmap? = null
    private var composite: Bitmap? = null
    private val strokes = mutableListOf<Pair<Path, Paint>>()
    private var isInBrushMode = false
    private var isErasing = true
    private var brushSize = 4f
    private var maskScale = 1f
    private var animator: ValueAnimator? = null
    private val maskMatrix = Matrix()
    private val inverse = Matrix()
    private val bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val blurPaint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val srcInPaint = Paint(Paint.FILTER_BITMAP_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    }
    private val progressPaint = Paint().apply { color = Color.WHITE }

    fun setInBrushMode(enabled: Boolean) {
        isInBrushMode = enabled
    }

    fun setErasing(enabled: Boolean) {
        isErasing = enabled
    }

    /**
     * 0..100 percent gives a stroke width of 4..124 view pixels.
     */
    fun updateBrushSizePercent(percent: Int) {
        brushSize = 4f + percent / 100f * 120f
    }

    /**
     * 0..100 percent gives a blur radius of 0..50 bitmap pixels; 0 keeps the edge sharp.
     */
    fun updateMaskBlurRadiusPercent(percent: Int) {
        blurPaint.maskFilter =
            if (percent == 0) null else BlurMaskFilter(percent / 2f, BlurMaskFilter.Blur.NORMAL)
        redraw()
    }

    /**
     * 0..100 percent scales the mask 0.9..1.1 about its centre; 50 leaves it as computed.
     */
    fun updateMaskSizeOffsetPercent(percent: Int) {
        maskScale = 0.9f + percent / 100f * 0.2f
        redraw()
    }

    fun undoDrawingAction() {
        strokes.removeLastOrNull()
        redraw()
    }

    fun clearDrawingActions() {
        strokes.clear()
        redraw()
    }

    fun startAnimation() {
        stopAnimation()
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 2500L
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            interpolator = DecelerateInterpolator()
            addUpdateListener { onInvalidate() }
            start()
        }
    }

    fun stopAnimation() {
        animator?.cancel()
        animator = null
        onInvalidate()
    }

    override fun draw(canvas: Canvas) {
        val original = getRenderBitmap() ?: return
        val matrix = matrixTouchListener.matrix
        val progress = animator?.let { it.animatedValue as? Float ?: 0f }
        if (progress != null) {
            // While the mask loads, a white veil over the original pulses between light and dense.
            canvas.drawBitmap(original, matrix, bitmapPaint)
            progressPaint.alpha = (60 + 120 * progress).toInt()
            canvas.save()
            canvas.concat(matrix)
            canvas.drawRect(0f, 0f, original.width.toFloat(), original.height.toFloat(), progressPaint)
            canvas.restore()
        } else {
            composite?.let { canvas.drawBitmap(it, matrix, bitmapPaint) }
        }
    }

    /**
     * In brush mode the first finger draws a stroke in bitmap coordinates and every event is
     * taken; otherwise the matrix listener moves the bitmap.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isInBrushMode) return super.onTouchEvent(event)
        matrixTouchListener.matrix.invert(inverse)
        val point = floatArrayOf(event.getX(0), event.getY(0))
        inverse.mapPoints(point)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    style = Paint.Style.STROKE
                    strokeCap = Paint.Cap.ROUND
                    strokeJoin = Paint.Join.ROUND
                    strokeWidth = inverse.mapRadius(brushSize)
                    if (isErasing) xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
                }
                strokes.add(Path().apply { moveTo(point[0], point[1]) } to paint)
            }
            MotionEvent.ACTION_MOVE -> {}
            else -> return true
        }
        // A tap leaves a dot: the first point is also a zero-length segment.
        strokes.lastOrNull()?.first?.lineTo(point[0], point[1])
        redraw()
        return true
    }

    override fun getAlphaInPosition(x: Int, y: Int): Int {
        return maskLayer?.let { Color.alpha(it.getPixel(x, y)) } ?: 0
    }

    override fun onBitmapSet(newBitmap: Bitmap) {
        releaseLayers()
        maskLayer = Bitmap.createBitmap(newBitmap.width, newBitmap.height, Bitmap.Config.ALPHA_8)
        composite = Bitmap.createBitmap(newBitmap.width, newBitmap.height, Bitmap.Config.ARGB_8888)
        strokes.clear()
        redraw()
    }

    override fun onBitmapReset() {
        releaseLayers()
        strokes.clear()
    }

    override fun dispose() {
        stopAnimation()
        super.dispose()
        maskBitmap = null
    }

    private fun releaseLayers() {
        maskLayer?.recycle()
        composite?.recycle()
        maskLayer = null
        composite = null
    }

    private fun redraw() {
        val original = getRenderBitmap() ?: return
        val layer = maskLayer ?: return
        val result = composite ?: return
        Canvas(layer).run {
            drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            val mask = maskBitmap
            if (mask == null || mask.isRecycled) {
                // Without a mask the whole original shows.
                drawColor(Color.BLACK)
            } else {
                maskMatrix.setScale(
                    layer.width.toFloat() / mask.width, layer.height.toFloat() / mask.height
                )
                maskMatrix.postScale(maskScale, maskScale, layer.width / 2f, layer.height / 2f)
                drawBitmap(mask, maskMatrix, bitmapPaint)
            }
            // Eraser strokes clear the mask; restore strokes paint it opaque.
            strokes.forEach { (path, paint) -> drawPath(path, paint) }
        }
        Canvas(result).run {
            drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            drawBitmap(layer, 0f, 0f, blurPaint)
            drawBitmap(original, 0f, 0f, srcInPaint)
        }
        onInvalidate()
    }
}
