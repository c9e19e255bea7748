package pics.phocus.autocrop.app.ui.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import e.a.a.a.a.b.t;

import java.util.List;

import pics.phocus.editor.layers.AnimatorUpdater;
import pics.phocus.editor.layers.BackgroundLayer;
import pics.phocus.editor.layers.Editor;
import pics.phocus.editor.layers.EditorAnimator;
import pics.phocus.editor.layers.EditorSettings;
import pics.phocus.editor.layers.Stroke;
import pics.phocus.editor.layers.StrokeHistory;

/**
 * The central workspace view where the editing takes place.
 */
public final class WorkspaceView extends View
        implements View.OnTouchListener {
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // On screen the checker pattern is drawn; exports pass false instead.
        drawContent(canvas, true);
    }

    /** Editor functionality composite class */
    public final Editor editor;

    /** Layer with the background image */
    public final BackgroundLayer backgroundLayer;

    /** Checker pattern */
    public final Paint checkerPaint;

    /* Constructors */
    public WorkspaceView(Context context) {
        super(context);
        this.editor = new Editor(getContext(), new EditorCallback(this), new EditorStateListener(this));
        this.backgroundLayer = new BackgroundLayer(getContext(), new BackgroundListener(this));

        // Settings of the background layer
        EditorSettings settings = backgroundLayer.transform;
        // The background layer can only be panned and stays inside the view bounds.
        settings.rotationEnabled = false;
        settings.scaleEnabled = false;
        settings.keepInBounds = true;

        // Create the checker pattern bitmap
        this.checkerPaint = createCheckerPaint(32);

        // Register touch events
        setOnTouchListener(this);

        // Setup for software rendering
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public WorkspaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.editor = new Editor(getContext(), new EditorCallback(this), new EditorStateListener(this));
        this.backgroundLayer = new BackgroundLayer(getContext(), new BackgroundListener(this));

        // Settings of the background layer
        EditorSettings settings = backgroundLayer.transform;
        settings.rotationEnabled = false;
        settings.scaleEnabled = false;
        settings.keepInBounds = true;

        // Create the checker pattern bitmap
        this.checkerPaint = createCheckerPaint(32);

        // Register touch events
        setOnTouchListener(this);

        // Setup for software rendering
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public WorkspaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.editor = new Editor(getContext(), new EditorCallback(this), new EditorStateListener(this));
        this.backgroundLayer = new BackgroundLayer(getContext(), new BackgroundListener(this));

        // Settings of the background layer
        EditorSettings settings = backgroundLayer.transform;
        settings.rotationEnabled = false;
        settings.scaleEnabled = false;
        settings.keepInBounds = true;

        // Create the checker pattern bitmap
        this.checkerPaint = createCheckerPaint(32);

        // Register touch events
        setOnTouchListener(this);

        // Setup for software rendering
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public static final void invalidateView(WorkspaceView view) {
        view.invalidate();
    }

    /**
     * Create a pattern bitmap for the grid background.
     *
     * @param size Size of a quarter in pixels
     */
    public final Paint createCheckerPaint(int size) {
        // The tile is twice the quarter size: 32 gives a 64×64 bitmap with two opposite 32×32
        // quarters filled. It repeats in both directions.
        int adjustedSize = size * 2;
        Bitmap bitmap = Bitmap.createBitmap(adjustedSize, adjustedSize, Bitmap.Config.ARGB_8888);

        // Paint shared by rectangles
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        // Black with alpha 0x22 gives faint squares over the transparent quarters.
        paint.setColor(0x22000000);

        // Canvas to draw checkerboard rectangles
        Canvas canvas = new Canvas(bitmap);

        // Rectangle to draw one quarter
        Rect rect = new Rect(0, 0, size, size);

        // Upper left quarter
        canvas.drawRect(rect, paint);

        // Lower right quarter
        rect.offset(size, size);
        canvas.drawRect(rect, paint);

        // Return the paint with initialized shader
        Paint shaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shaderPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        return shaderPaint;
    }

    public final void resizeLayers(int width, int height) {
        // The background fills the view and may be cut off (CENTER_CROP). The edited image is
        // shown whole (FIT_CENTER).
        backgroundLayer.resize(width, height, ImageView.ScaleType.CENTER_CROP);
        editor.resize(width, height, ImageView.ScaleType.FIT_CENTER);
    }

    public final Bitmap getResultBitmap() {
        // Create a new bitmap with the same size of the workspace view
        Bitmap resultBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        // Drawn without the checker, so uncovered pixels stay transparent in the result. While
        // processing, the result holds the original plus overlay instead of the mask.
        Canvas canvas = new Canvas(resultBitmap);

        // Draw content on the result bitmap
        drawContent(canvas, false);
        return resultBitmap;
    }

    public final Bitmap getBackgroundBitmap() {
        return backgroundLayer.bitmap;
    }

    public final void setBackgroundBitmap(Bitmap newBitmap) {
        backgroundLayer.setBitmap(newBitmap);
        int width = getWidth();
        int height = getHeight();
        // CENTER_CROP matches the background scale used in resizeLayers.
        ImageView.ScaleType fit_center = ImageView.ScaleType.CENTER_CROP;
        backgroundLayer.resize(width, height, fit_center);
    }

    public final Bitmap getOriginalBitmap() {
        return editor.bitmap;
    }

    public final void setOriginalBitmap(Bitmap newBitmap) {
        editor.setBitmap(newBitmap);
        editor.resize(getWidth(), getHeight(), ImageView.ScaleType.FIT_CENTER);
        // A null bitmap only clears the editor. A bitmap enters the processing state, which lasts
        // until setMaskBitmap.
        if (newBitmap != null) {
            editor.processing = true;

            // Start the progress animation
            EditorAnimator animation = editor.progressAnimation;
            animation.animator.removeAllUpdateListeners();
            animation.animator.addUpdateListener(new AnimatorUpdater(animation));
            ValueAnimator animator = animation.animator;
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setRepeatCount(ValueAnimator.INFINITE);
            // Each pass takes 2.5 s, reverses, and repeats until canceled in setMaskBitmap.
            animator.setDuration(2500L);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.start();
        }
    }

    public final Bitmap getMaskBitmap() {
        return editor.maskBitmap;
    }

    public final void setMaskBitmap(Bitmap newBitmap) {
        editor.setMaskBitmap(newBitmap);
        editor.resize(getWidth(), getHeight(), ImageView.ScaleType.FIT_CENTER);
        // Clearing processing before invalidate makes the next draw take the mask composite path.
        editor.processing = false;
        editor.progressAnimation.animator.cancel();
        invalidate();
    }

    /**
     * In brush mode touches draw strokes on the mask, otherwise the editor handles them.
     * Touches the editor does not handle move the background.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        Editor editor = this.editor;
        boolean isEventHandled;

        // Outside brush mode the editor transform gets the event first; unhandled events go to the
        // background.
        if (!editor.brushMode) {
            isEventHandled = editor.transform.onTouch(event);
        } else {

            // Use only the primary pointer
            float[] pts = editor.touchPoint;
            // Only the primary pointer is used, so extra fingers do not draw.
            pts[0] = event.getX();
            pts[1] = event.getY();

            // Invert the workspace matrix and apply it to map the points
            editor.transform.matrix.invert(editor.inverseMatrix);
            editor.inverseMatrix.mapPoints(pts);

            // Start of a new stroke?
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // Scale the brush size to the current zoom level
                float radius = editor.inverseMatrix.mapRadius(editor.brushSize);
                Canvas canvas = editor.strokeCanvas;
                if (canvas != null) {
                    // Commit the oldest stroke and reuse it as the newest one
                    StrokeHistory history = editor.history;
                    boolean isEraser = editor.eraserMode;
                    // The history has a fixed size. The oldest stroke is baked into strokeCanvas
                    // and reused as the newest, so undo depth equals the list size. The list must
                    // not be empty here. Without a strokeCanvas no new stroke starts, and the
                    // moves extend the last stroke.
                    Stroke newStroke = history.strokes.remove(0);
                    newStroke.draw(canvas);
                    newStroke.path.reset();
                    newStroke.paint.setStrokeWidth(radius);
                    newStroke.paint.setColor(isEraser ? Color.TRANSPARENT : Color.BLACK);
                    // CLEAR removes mask pixels for the eraser; a null xfermode paints black onto
                    // the mask.
                    newStroke.paint.setXfermode(isEraser ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
                    history.strokes.add(newStroke);
                }
            }

            // Extend the latest stroke to the new position
            float x = pts[0], y = pts[1];
            List<Stroke> strokes = editor.history.strokes;
            Stroke stroke = !strokes.isEmpty() ? strokes.get(strokes.size() - 1) : null;
            if (stroke != null) {
                // The first point gets moveTo and then lineTo, so a tap without movement still
                // leaves a zero-length segment.
                if (stroke.path.isEmpty()) { stroke.path.moveTo(x, y); }
                stroke.path.lineTo(x, y);
            }

            // Redraw the canvas
            editor.onUpdate.a();
            isEventHandled = true;
        }

        // In brush mode the background never moves, because every event counts as handled.
        if (!isEventHandled) {
            // Apply a background image manipulation
            backgroundLayer.onTouch(event);
        }

        // Indicate we've consumed the touch
        return true;
    }

    /**
     * This sets the workspace to brush mode. Points the user touches in this mode will add
     * to or subtract from the mask.
     */
    public final void setBrushMode(boolean isBrushMode) {
        editor.brushMode = isBrushMode;
    }

    /**
     * This sets the workspace to eraser mode. Points touched by the user will subtract from
     * the mask.
     */
    public final void setEraserMode(boolean enabled) {
        editor.eraserMode = enabled;
    }

    public final void setBlurStrength(int progress) {
        Editor editor = this.editor;
        // Progress 0 removes the filter, since BlurMaskFilter rejects a radius that is not
        // positive.
        if (progress == 0) {
            editor.maskPaint.setMaskFilter(null);
            editor.blurRadius = 0.0F;
        }
        else {
            // Progress 0–100 maps to a radius of 0–50; for example, 40 gives 20.
            float blurFactor = progress / 100.0F;
            float blurSize = 0.0F + blurFactor * 50.0F;
            editor.blurRadius = blurSize;
            editor.maskPaint.setMaskFilter(new BlurMaskFilter(blurSize, BlurMaskFilter.Blur.NORMAL));
        }
        editor.onUpdate.a();
        invalidate();
    }

    public final void setBrushSize(int progress) {
        Editor editor = this.editor;
        float brushFactor = progress / 100.0F;
        // Progress 0 gives 4, 50 gives 66, and 100 gives 128.
        editor.brushSize = 4.0F + brushFactor * 124.0F;
    }

    public final void setZoom(int progress) {
        Editor editor = this.editor;
        float zoomFactor = progress / 100.0F;
        // About 0.9 + 0.2 × progress/100: 0 gives 0.9, 50 gives 1.0, and 100 gives 1.1.
        float scaleFactor = 0.9F + zoomFactor * 0.20000005F;
        editor.zoom = scaleFactor;

        Canvas strokeCanvas = editor.strokeCanvas;
        // Scaling is about the stroke canvas centre. Without a canvas only editor.zoom is stored,
        // and zoomMatrix stays unchanged.
        if (strokeCanvas != null) {
            editor.zoomMatrix.reset();
            Matrix matrix = editor.zoomMatrix;
            float matrixScaleFactor = editor.zoom;
            float pivotX = (float)strokeCanvas.getWidth() / 2.0F;
            float pivotY = (float)strokeCanvas.getHeight() / 2.0F;
            matrix.postScale(matrixScaleFactor, matrixScaleFactor, pivotX, pivotY);
        }

        editor.onUpdate.a();
        invalidate();
    }

    public final void clearStrokes() {
        Editor editor = this.editor;

        // Clear paths in strokes history.
        for (Stroke stroke: editor.history.strokes) {
            // Paths are emptied but the Stroke objects are kept, so the history keeps its size.
            stroke.path.reset();
        }

        // Clear the stroke canvas.
        Canvas strokeCanvas = editor.strokeCanvas;
        if (strokeCanvas != null) {
            // Reset all pixels to transparent.
            strokeCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

            // Redraw the current mask bitmap.
            Bitmap maskBitmap = editor.maskBitmap;
            if (maskBitmap == null) {
                strokeCanvas.drawColor(Color.BLACK);
            }
            else {
                strokeCanvas.drawBitmap(maskBitmap, editor.maskMatrix, null);
            }
        }

        editor.onUpdate.a();
    }

    public final void undo() {
        Editor editor = this.editor;
        StrokeHistory history = editor.history;
        List<Stroke> strokes = history.strokes;

        // Move the latest stroke, emptied, back to the start of the history
        Stroke stroke = strokes.remove(strokes.size() - 1);
        stroke.path.reset();
        history.strokes.add(0, stroke);
        editor.onUpdate.a();
    }

    /**
     * Release the bitmaps and canvases held by this workspace view.
     * Only call this when you really do not need to draw anymore.
     */
    public final void recycle() {
        Editor editor = this.editor;

        // Release the original bitmap and the overlay bitmap.
        editor.setBitmap((Bitmap)null);
        // After this, compositeCanvas is null, so drawContent draws only the background and
        // checker.
        t.a(editor.overlayBitmap);
        editor.overlayBitmap = null;

        // Release the mask bitmap and the stroke bitmap.
        editor.setMaskBitmap((Bitmap)null);
        t.a(editor.strokeBitmap);
        editor.strokeCanvas = null;

        // Release the composite bitmap and its canvas.
        t.a(editor.compositeBitmap);
        editor.compositeBitmap = null;
        editor.compositeCanvas = null;

        this.backgroundLayer.release();
    }

    /**
     * Draw layers and the mask.
     * If 'drawBackground' is false, this is an exported bitmap
     */
    public final void drawContent(Canvas canvas, boolean drawBackground) {

        // Draw the checker pattern behind the content.
        if (drawBackground) {
            canvas.drawRect(0.0F, 0.0F, (float)getWidth(), (float)this.getHeight(), checkerPaint);
        }

        // Draw the background.
        this.backgroundLayer.draw(canvas);

        // Draw the mask, either flattened or in progress animation.
        Editor editor = this.editor;
        // While processing with a live original, the original and overlay are drawn and the method
        // returns. Nothing of the editor is drawn if the overlay is null, and strokes are never
        // drawn in this state.
        if (editor.processing) {
            Bitmap original = editor.bitmap;
            if (original != null && !original.isRecycled()) {
                Bitmap overlay = editor.overlayBitmap;
                if (overlay != null) {
                    canvas.drawBitmap(original, editor.transform.matrix, null);
                    editor.overlayDrawMatrix.reset();
                    editor.overlayDrawMatrix.setConcat(editor.transform.matrix, editor.overlayMatrix);
                    canvas.drawBitmap(overlay, editor.overlayDrawMatrix, editor.overlayPaint);
                }
                return;
            }
        }

        Canvas compositeCanvas = editor.compositeCanvas;
        if (compositeCanvas != null) {
            Bitmap compositeBitmap = editor.compositeBitmap;
            if (compositeBitmap != null) {
                // The composite is rebuilt on every draw: cleared, then the baked strokes, then
                // pending strokes on top. It is drawn through maskPaint, so blur applies to the
                // whole mask.
                compositeCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                Bitmap strokeBitmap = editor.strokeBitmap;
                if (strokeBitmap != null) {
                    compositeCanvas.drawBitmap(strokeBitmap, editor.zoomMatrix, null);
                }
                for (Stroke stroke : editor.history.strokes) {
                    stroke.draw(compositeCanvas);
                }
                canvas.drawBitmap(compositeBitmap, editor.transform.matrix, editor.maskPaint);
            }
        }
    }
}
