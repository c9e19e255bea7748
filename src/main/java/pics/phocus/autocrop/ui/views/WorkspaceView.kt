/*
 * A custom view that stacks a background bitmap and a masked foreground bitmap over a
 * checkerboard, passes touches to them and can render the stacked layers into a new bitmap. The
 * foreground is fitted with FIT_CENTER and the background with CENTER_CROP, and each bitmap or
 * mask setter refits its layer to the current view size. A matrix change in either subview calls
 * onMatrixUpdate, which redraws the view. Touches reach the masked foreground first and fall
 * through to the background only when the foreground declines them. resultBitmap reuses the
 * on-screen drawing path but leaves out the checkerboard.
 */
package pics.phocus.autocrop.ui.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import kotlin.math.min
import pics.phocus.autocrop.logging.logDebug
import pics.phocus.autocrop.memory.MemoryManager
import pics.phocus.libs.collageviews.MaskedSubview
import pics.phocus.libs.collageviews.Subview

class WorkspaceView : View, View.OnTouchListener {
  private val originalSubview: MaskedSubview
  private val backgroundSubview: Subview
  private val checkerBoardPaint: Paint

  companion object {
    /**
     * Side in pixels of one checker square; the repeating tile is twice this, so 16 gives a 32x32
     * tile.
     */
    const val CHECKER_BOARD_SIZE = 16
  }

  constructor(context: Context) : super(context) {
    originalSubview = MaskedSubview(
      getContext(), { onMatrixUpdate() }, { invalidate() }
    )
    backgroundSubview = Subview(getContext()) { onMatrixUpdate() }
    // The background gets rotation and scaling turned off, so a drag can't rotate or zoom it.
    backgroundSubview.setRotationEnabled(false)
    backgroundSubview.setScalingEnabled(false)
    backgroundSubview.setStrictToContainer(true)
    checkerBoardPaint = createCheckerBoardPaint(CHECKER_BOARD_SIZE)
    setOnTouchListener(this)
    setLayerType(LAYER_TYPE_SOFTWARE, null)
  }

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    originalSubview = MaskedSubview(
      getContext(), { onMatrixUpdate() }, { invalidate() }
    )
    backgroundSubview = Subview(getContext()) { onMatrixUpdate() }
    backgroundSubview.setRotationEnabled(false)
    backgroundSubview.setScalingEnabled(false)
    backgroundSubview.setStrictToContainer(true)
    checkerBoardPaint = createCheckerBoardPaint(CHECKER_BOARD_SIZE)
    setOnTouchListener(this)
    setLayerType(LAYER_TYPE_SOFTWARE, null)
  }

  constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
    context,
    attrs,
    defStyle
  ) {
    originalSubview = MaskedSubview(
      getContext(), { onMatrixUpdate() }, { invalidate() }
    )
    backgroundSubview = Subview(getContext()) { onMatrixUpdate() }
    backgroundSubview.setRotationEnabled(false)
    backgroundSubview.setScalingEnabled(false)
    backgroundSubview.setStrictToContainer(true)
    checkerBoardPaint = createCheckerBoardPaint(CHECKER_BOARD_SIZE)
    setOnTouchListener(this)
    setLayerType(LAYER_TYPE_SOFTWARE, null)
  }

  /**
   * Builds a 2x2-cell tile with low-alpha black in the top-left and bottom-right cells and leaves
   * the other two transparent. With pixelSize 16, the squares are (0,0)-(16,16) and
   * (16,16)-(32,32). A REPEAT shader then tiles this pattern across any rectangle drawn with the
   * paint.
   */
  private fun createCheckerBoardPaint(pixelSize: Int): Paint {
    val patternBitmap = Bitmap.createBitmap(
      pixelSize * 2,
      pixelSize * 2,
      Bitmap.Config.ARGB_8888
    )
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    paint.style = Paint.Style.FILL
    paint.color = 0x22000000
    val canvas = Canvas(patternBitmap)
    val rect = Rect(0, 0, pixelSize, pixelSize)
    canvas.drawRect(rect, paint)
    rect.offset(pixelSize, pixelSize)
    canvas.drawRect(rect, paint)
    val shaderPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    val shader =
      BitmapShader(patternBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
    shaderPaint.shader = shader
    return shaderPaint
  }


  var brushMode = false
    set(enabled) { field = enabled; originalSubview.setInBrushMode(enabled) }

  var eraserMode = true
    set(enabled) { field = enabled; originalSubview.setErasing(enabled) }

  fun undoDrawingAction() {
    originalSubview.undoDrawingAction()
  }

  fun clearDrawingActions() {
    originalSubview.clearDrawingActions()
  }

  val resultBitmap: Bitmap
    get() {
      // The output size comes from calculateResultSize. The canvas is then scaled from view pixels
      // to output pixels, so drawContent can keep working in view coordinates. For example, a
      // 1080x1920 view with a 540x960 output gives a scale of 0.5.
      val maxBitmapSize = MemoryManager.safeSizeForAllocatedBitmap
      val (w, h) = calculateResultSize(maxBitmapSize)
      val newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
      val c = Canvas(newBitmap)
      c.scale(w.toFloat() / width, h.toFloat() / height)
      drawContent(c, false)
      return newBitmap
    }

  private fun calculateResultSize(safeAllocatedSize: Int): Pair<Int, Int> {
    // The output keeps the view's aspect ratio. With no background, the original bitmap must be
    // non-null or the !! throws.
    val aspectRatio = width.toFloat() / height
    if (backgroundSubview.bitmap == null) {
      val originalBitmap = originalSubview.bitmap!!
      // The width is capped at the safe size, and the height is derived from it. With aspect
      // 0.5625, an original width of 3000 and a safe size of 2048, the result is 2048x3640.
      val newWidth = min(safeAllocatedSize, originalBitmap.width)
      val newHeight = (newWidth / aspectRatio).toInt()
      return newWidth to newHeight
    } else {
      // If the view is narrower than the background listener's area, heights are matched;
      // otherwise widths are. With view aspect 0.5 and a 1000x1500 area (0.667), the result is
      // 750x1500.
      if (aspectRatio < backgroundSubview.matrixTouchListener.viewWidth.toFloat() /
        backgroundSubview.matrixTouchListener.viewHeight
      ) {
        val newHeight = backgroundSubview.matrixTouchListener.viewHeight.toInt()
        val newWidth = (aspectRatio * newHeight).toInt()
        return newWidth to newHeight
      } else {
        val newWidth = backgroundSubview.matrixTouchListener.viewWidth.toInt()
        val newHeight = (newWidth / aspectRatio).toInt()
        return newWidth to newHeight
      }
    }
  }

  /**
   * Refits both layers to a new size with the same scale types the setters use.
   */
  fun rescaleToFit(newWidth: Int, newHeight: Int) {
    backgroundSubview.scaleToFit(
      newWidth, newHeight, ImageView.ScaleType.CENTER_CROP
    )
    originalSubview.scaleToFit(
      newWidth, newHeight, ImageView.ScaleType.FIT_CENTER
    )
  }

  var backgroundBitmap: Bitmap?
    get() = backgroundSubview.bitmap
    set(bitmap) {
      backgroundSubview.bitmap = bitmap
      // The refit uses the view's current width and height.
      backgroundSubview.scaleToFit(
        width, height, ImageView.ScaleType.CENTER_CROP
      )
    }

  var originalBitmap: Bitmap?
    get() = originalSubview.bitmap
    set(bitmap) {
      logDebug("set original bitmap " + bitmap?.width + " " + bitmap?.height)
      originalSubview.bitmap = bitmap
      originalSubview.scaleToFit(
        width, height, ImageView.ScaleType.FIT_CENTER
      )
      // The animation starts only when a bitmap is set and no mask is there yet; setting a mask
      // stops it.
      if (bitmap != null && maskBitmap == null) {
        originalSubview.startAnimation()
      }
    }

  var maskBitmap: Bitmap?
    get() = originalSubview.maskBitmap
    set(maskBitmap) {
      originalSubview.maskBitmap = maskBitmap
      originalSubview.scaleToFit(
        width, height, ImageView.ScaleType.FIT_CENTER
      )
      // Setting a mask stops the animation and requests a redraw itself.
      originalSubview.stopAnimation()
      invalidate()
    }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    drawContent(canvas)
  }

  /**
   * Layers are drawn in order: checkerboard, then background, then foreground, so the masked
   * foreground sits on top.
   */
  private fun drawContent(canvas: Canvas, withCheckerBoard: Boolean = true) {
    if (withCheckerBoard) {
      canvas.drawRect(
        0f,
        0f,
        width.toFloat(),
        height.toFloat(),
        checkerBoardPaint
      )
    } else {
      logDebug("bitmap background " + backgroundSubview.bitmap?.width + " " + backgroundSubview.bitmap?.height)
      logDebug("bitmap original " + originalSubview.bitmap?.width + " " + originalSubview.bitmap?.height)
      logDebug("created canvas " + canvas.width + " " + canvas.height)
    }

    backgroundSubview.draw(canvas)
    originalSubview.draw(canvas)
  }

  override fun onTouch(view: View, event: MotionEvent): Boolean {
    // The foreground gets the first chance at the event. Returning true consumes every event, so
    // the rest of the gesture keeps arriving here.
    if (!originalSubview.onTouchEvent(event)) {
      backgroundSubview.onTouchEvent(event)
    }
    return true
  }

  /**
   * Both subviews call this from their matrix-change callbacks.
   */
  internal fun onMatrixUpdate() {
    invalidate()
  }

  fun updateBrushSizePercent(brushSizePercent: Int) {
    originalSubview.updateBrushSizePercent(brushSizePercent)
  }

  fun updateBlurMaskRadiusPercent(radiusPercent: Int) {
    originalSubview.updateMaskBlurRadiusPercent(radiusPercent)
  }

  fun updateMaskSizeOffsetPercent(offsetPercent: Int) {
    originalSubview.updateMaskSizeOffsetPercent(offsetPercent)
  }

  /**
   * Disposes both subviews.
   */
  fun dispose() {
    originalSubview.dispose()
    backgroundSubview.dispose()
  }
}
