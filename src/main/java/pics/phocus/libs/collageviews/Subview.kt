/*
 * Holds a bitmap and the matrix that places it, and passes gestures and settings to a
 * MatrixTouchListener. Assigning the bitmap pushes its pixel size into the listener and then fires
 * the onBitmapSet or onBitmapReset hook. scaleToFit rebuilds the matrix to fit or crop the bitmap
 * into a viewport and records that viewport as the container size. draw paints through the same
 * matrix the listener edits, so touch changes appear on the next draw.
 */
package pics.phocus.libs.collageviews

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.MotionEvent
import android.widget.ImageView

open class Subview(
    context: Context,
    onMatrixUpdate: () -> Unit
) {
    /**
     * The lambda calls getAlphaInPosition only when invoked, so subclass overrides take effect
     * even though the listener is built during construction.
     */
    val matrixTouchListener = MatrixTouchListener(context,
        { x, y -> getAlphaInPosition(x, y) },
        onMatrixUpdate
    )

    protected fun updateViewSize(width: Int, height: Int) {
        matrixTouchListener.viewWidth = width
        matrixTouchListener.viewHeight = height
    }

    fun setRotationEnabled(enabled: Boolean) {
        matrixTouchListener.isRotationEnabled = enabled
    }

    fun setScalingEnabled(enabled: Boolean) {
        matrixTouchListener.isScalingEnabled = enabled
    }

    fun setStrictToContainer(enabled: Boolean) {
        matrixTouchListener.isStrictToContainer = enabled
    }

    private fun setContainerSize(width: Float, height: Float) {
        matrixTouchListener.containerWidth = width
        matrixTouchListener.containerHeight = height
    }

    /**
     * Returns without change when no usable bitmap exists; any scale type other than FIT_CENTER or
     * CENTER_CROP throws.
     */
    fun scaleToFit(viewportWidth: Int, viewportHeight: Int, scaleType: ImageView.ScaleType) {
        val bitmap = getRenderBitmap() ?: return
        val isVertical: Boolean
        
        // Discards any earlier user transform, so the fit starts from identity.
        matrixTouchListener.matrix.reset()
        val viewWidth = viewportWidth.toFloat()
        val viewHeight = viewportHeight.toFloat()
        val viewAspect = viewWidth / viewHeight
        val bitmapAspect = bitmap.width.toFloat() / bitmap.height

        when (scaleType) {
            ImageView.ScaleType.FIT_CENTER -> {
                // A view wider than the bitmap makes height the limiting side. Example: a 400x200
                // view (aspect 2) and a 100x100 bitmap (aspect 1) give ratio 2, a 200x200 image
                // and dx = (400-200)/2 = 100.
                isVertical = viewAspect > bitmapAspect
            }
            ImageView.ScaleType.CENTER_CROP -> {
                // The reversed comparison makes the scaled bitmap cover the view and overflow on
                // the other axis.
                isVertical = viewAspect < bitmapAspect
            }
            else -> throw IllegalArgumentException("not supported scaleType $scaleType")
        }

        if (isVertical) {
            val ratio = viewHeight / bitmap.height
            matrixTouchListener.matrix.postScale(ratio, ratio)
            val dx = (viewWidth - bitmap.width * ratio) / 2
            matrixTouchListener.matrix.postTranslate(dx, 0f)
        } else {
            val ratio = viewWidth / bitmap.width
            matrixTouchListener.matrix.postScale(ratio, ratio)
            val dy = (viewHeight - bitmap.height * ratio) / 2
            matrixTouchListener.matrix.postTranslate(0f, dy)
        }

        setContainerSize(viewWidth, viewHeight)
    }

    var bitmap: Bitmap? = null
        set(value) {
            field = value
            if (value != null) {
                // Runs before the hook, so onBitmapSet sees the sizes already updated; a null
                // bitmap leaves the previous sizes in place.
                updateViewSize(value.width, value.height)
            }
            if (value == null) {
                onBitmapReset()
            } else {
                onBitmapSet(value)
            }
        }

    open fun getRenderBitmap(): Bitmap? {
        // A recycled bitmap counts as absent, so scaleToFit does nothing for it.
        return if (bitmap != null && !bitmap!!.isRecycled) bitmap else null
    }

    open fun draw(canvas: Canvas) {
        if (bitmap != null && !bitmap!!.isRecycled) {
            canvas.drawBitmap(bitmap!!, matrixTouchListener.matrix, null)
        }
    }

    open fun onTouchEvent(event: MotionEvent): Boolean {
        return matrixTouchListener.onTouchEvent(event)
    }

    open fun dispose() {
        // Goes through the setter, so onBitmapReset runs.
        bitmap = null
    }

    protected open fun getAlphaInPosition(x: Int, y: Int): Int {
        // The default reports full opacity at every position.
        return 255
    }

    open fun onBitmapReset() {}
    open fun onBitmapSet(newBitmap: Bitmap) {}
}
