/*
 * Draws freehand brush strokes over an image, with pinch zoom, undo and redo. In brush mode,
 * touches are mapped from screen to canvas space and turned into a smoothed path by startStroke,
 * moveStroke and finishStroke. On finish, the path and a snapshot of the shared paint's attributes
 * are appended at one index across parallel lists. undo and redo move the last entry of every list
 * between the live and undone lists, and onDraw replays each stored path with its saved
 * attributes. The paint field must be set before a stroke is finished or drawn.
 */
package com.obvivik.jarvisphotobooth.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.obvivik.jarvisphotobooth.ImageEditorActivity;

import java.util.ArrayList;

public class MyView extends AppCompatImageView {

    /**
     * Brush shared by live drawing and replay; onDraw overwrites its attributes for each stored
     * stroke and puts the live values back afterwards.
     */
    public Paint paint;
    /**
     * Index i of every per-stroke list below describes the same stroke; finishStroke, undo, redo
     * and clearAll change them together to keep them aligned.
     */
    public ArrayList<Path> paths = new ArrayList<Path>();
    public ArrayList<Paint> paints = new ArrayList<Paint>();
    public ArrayList<MaskFilter> maskFilters = new ArrayList<MaskFilter>();
    public ArrayList<Integer> colors = new ArrayList<Integer>();
    public ArrayList<MaskFilter> undoneMaskFilters = new ArrayList<MaskFilter>();
    public ArrayList<Xfermode> xfermodes = new ArrayList<Xfermode>();
    public ArrayList<Xfermode> undoneXfermodes = new ArrayList<Xfermode>();
    public ArrayList<Integer> undoneColors = new ArrayList<Integer>();
    public ArrayList<PathEffect> pathEffects = new ArrayList<PathEffect>();
    public ArrayList<PathEffect> undonePathEffects = new ArrayList<PathEffect>();
    public ArrayList<Paint.Cap> strokeCaps = new ArrayList<Paint.Cap>();
    public ArrayList<Paint.Cap> undoneStrokeCaps = new ArrayList<Paint.Cap>();
    public ArrayList<Float> strokeWidths = new ArrayList<Float>();
    public ArrayList<Float> undoneStrokeWidths = new ArrayList<Float>();
    public ArrayList<Shader> shaders = new ArrayList<Shader>();
    public ArrayList<Shader> undoneShaders = new ArrayList<Shader>();
    public ArrayList<Path> undonePaths = new ArrayList<Path>();
    public ArrayList<Boolean> eraseFlags = new ArrayList<Boolean>();
    public ArrayList<Boolean> undoneEraseFlags = new ArrayList<Boolean>();
    public ArrayList<Boolean> customColorFlags = new ArrayList<Boolean>();
    public ArrayList<Boolean> undoneCustomColorFlags = new ArrayList<Boolean>();
    public ArrayList<Paint.Style> styles = new ArrayList<Paint.Style>();
    public ArrayList<Paint.Style> undoneStyles = new ArrayList<Paint.Style>();

    /**
     * Recorded per stroke in eraseFlags; when set, onDraw gives that stroke a transparent shadow.
     */
    public boolean eraseMode = false;
    /**
     * Recorded per stroke in customColorFlags; such strokes are replayed with the current
     * drawColor rather than their saved color, so changing drawColor recolors them.
     */
    public boolean customColorMode = false;
    /**
     * When not null, drawn at the origin under the strokes on each full redraw.
     */
    public Bitmap baseBitmap;

    /**
     * Off-screen canvas over bitmap, recreated on every size change; finishStroke draws each
     * committed path into it.
     */
    private Canvas canvas;
    private Bitmap bitmap;

    public Path currentPath = new Path();
    /**
     * Clip bounds of the scaled canvas from the last onDraw; its left and top give the
     * canvas-space origin of the visible area, used to map touches.
     */
    Rect clipBounds = new Rect();
    int index = 0;
    int pointerIndex = 0;
    int mode = 0;
    float offsetX = 0;
    float offsetY = 0;
    int zoomLevel = 1;
    PointF touchPoint = new PointF();
    PointF focusPoint = new PointF();
    float zoom = 1;

    /**
     * End point of the stroke so far; pendingDot stays true until a move passes the tolerance,
     * marking a tap.
     */
    private float lastX;
    private float lastY;
    private boolean pendingDot;
    /**
     * A value of -1 means no focus has been recorded yet in the current scale gesture.
     */
    private float lastFocusX = -1;
    private float lastFocusY = -1;
    private float focusX;
    private float focusY;
    /**
     * Zoom factor, clamped to 1 through 5 by the scale listener and forced to 1 outside brush
     * mode.
     */
    private float scale = 1;
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    private ScaleGestureDetector scaleDetector;

    public int drawColor;
    public int shadowColor;

    Context context;


    public MyView(Context context) {
        super(context);

        // A software layer lets Paint mask filters and shadow layers render on
        // hardware-accelerated windows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        this.context = context;
    }

    public MyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Only this constructor creates the scale detector that onTouchEvent uses in brush mode.
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    /**
     * Starts a new path at the touch point; until moveStroke accepts a move, the stroke counts as
     * a dot.
     */
    private void startStroke(float x, float y) {
        currentPath.reset();
        currentPath.moveTo(x, y);
        pendingDot = true;
        lastX = x;
        lastY = y;
    }

    /**
     * Adds a quadratic curve with the previous point as control and the midpoint to the new point
     * as end, smoothing the line through the samples. Moves under 4 pixels on both axes are
     * dropped: from last (10,10), a touch at (13,12) is ignored, while (20,10) adds
     * quadTo(10,10,15,10) and makes (20,10) the new last point.
     */
    private void moveStroke(float x, float y) {
        float deltaX = Math.abs(x - lastX);
        float deltaY = Math.abs(y - lastY);
        final float TOLERANCE = 4;
        if (deltaX < TOLERANCE && deltaY < TOLERANCE) {
            return;
        }

        float midX = (lastX + x) / 2;
        float midY = (lastY + y) / 2;
        currentPath.quadTo(lastX, lastY, midX, midY);

        lastX = x;
        lastY = y;
        pendingDot = false;
    }

    /**
     * Commits the stroke in progress. A tap becomes a circle of half the stroke width, so width 10
     * gives radius 5. The final lineTo joins the last midpoint to the last touch. Each attribute
     * is appended at one index, and currentPath is replaced so the stored path is not reset by the
     * next stroke.
     */
    private void finishStroke() {
        // Treat strokes not moved enough as a single drawn point

        if (pendingDot) {
            // The stored style for a dot is FILL; the live brush goes back to STROKE right after.
            paint.setStyle(Paint.Style.FILL);
            float radius = paint.getStrokeWidth() / 2;
            currentPath.addCircle(lastX, lastY, (int) radius, Path.Direction.CW);
            styles.add(Paint.Style.FILL);
            paint.setStyle(Paint.Style.STROKE);
        } else {
            styles.add(Paint.Style.STROKE);
        }
        currentPath.lineTo(lastX, lastY);
        // Commit the drawn path to the buffer
        canvas.drawPath(currentPath, paint);

        paths.add(currentPath);
        currentPath = new Path();
        // paints holds a reference to the current paint, not a copy, so the attribute lists below
        // are what onDraw replays.
        paints.add(paint);

        maskFilters.add(paint.getMaskFilter());
        colors.add(paint.getColor());
        xfermodes.add(paint.getXfermode());
        pathEffects.add(paint.getPathEffect());

        strokeCaps.add(paint.getStrokeCap());
        strokeWidths.add(paint.getStrokeWidth());
        shaders.add(paint.getShader());
        eraseFlags.add(eraseMode);
        customColorFlags.add(customColorMode);
    }

    /**
     * Moves the newest stroke from every live list to the end of its undone list; does nothing
     * when no strokes are stored.
     */
    public void undo() {
        if (paths.size() > 0) {
            undonePaths.add(paths.remove(paths.size() - 1));

            undoneMaskFilters.add(maskFilters.remove(maskFilters.size() - 1));
            undoneColors.add(colors.remove(colors.size() - 1));
            undoneXfermodes.add(xfermodes.remove(xfermodes.size() - 1));
            undonePathEffects.add(pathEffects.remove(pathEffects.size() - 1));

            undoneStrokeCaps.add(strokeCaps.remove(strokeCaps.size() - 1));
            undoneStrokeWidths.add(strokeWidths.remove(strokeWidths.size() - 1));
            undoneShaders.add(shaders.remove(shaders.size() - 1));
            undoneEraseFlags.add(eraseFlags.remove(eraseFlags.size() - 1));
            undoneCustomColorFlags.add(customColorFlags.remove(customColorFlags.size() - 1));
            undoneStyles.add(styles.remove(styles.size() - 1));

            invalidate();
        }
    }

    /**
     * Empties the stroke in progress and every live and undone list, leaving nothing for undo or
     * redo; baseBitmap is kept.
     */
    public void clearAll() {
        currentPath.reset();
        activePointerId = MotionEvent.INVALID_POINTER_ID;

        Paint eraserPaint = new Paint();
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        if (canvas != null) {
            canvas.drawRect(0, 0, 0, 0, eraserPaint);
        }

        paths.clear();
        maskFilters.clear();
        colors.clear();
        xfermodes.clear();
        pathEffects.clear();

        strokeCaps.clear();
        strokeWidths.clear();
        shaders.clear();
        eraseFlags.clear();
        customColorFlags.clear();
        styles.clear();

        undonePaths.clear();
        undoneMaskFilters.clear();
        undoneColors.clear();
        undoneXfermodes.clear();
        undonePathEffects.clear();

        undoneStrokeCaps.clear();
        undoneStrokeWidths.clear();
        undoneShaders.clear();
        undoneEraseFlags.clear();
        undoneCustomColorFlags.clear();
        undoneStyles.clear();

        invalidate();
    }

    /**
     * Mirror of undo: pops the last undone stroke back onto each live list, so the most recently
     * undone stroke returns first.
     */
    public void redo() {
        if (undonePaths.size() > 0) {
            paths.add(undonePaths.remove(undonePaths.size() - 1));
            maskFilters.add(undoneMaskFilters.remove(undoneMaskFilters.size() - 1));
            colors.add(undoneColors.remove(undoneColors.size() - 1));
            xfermodes.add(undoneXfermodes.remove(undoneXfermodes.size() - 1));
            pathEffects.add(undonePathEffects.remove(undonePathEffects.size() - 1));

            strokeCaps.add(undoneStrokeCaps.remove(undoneStrokeCaps.size() - 1));
            strokeWidths.add(undoneStrokeWidths.remove(undoneStrokeWidths.size() - 1));
            shaders.add(undoneShaders.remove(undoneShaders.size() - 1));
            eraseFlags.add(undoneEraseFlags.remove(undoneEraseFlags.size() - 1));
            customColorFlags.add(undoneCustomColorFlags.remove(undoneCustomColorFlags.size() - 1));
            styles.add(undoneStyles.remove(undoneStyles.size() - 1));

            invalidate();
        }
    }

    final Handler handler = new Handler();
    Runnable emptyRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * Draws the image. In brush mode, or when AppUtils.needsRedraw is set, it also draws the base
     * bitmap, every stored stroke and the stroke in progress, all under one zoom about the last
     * pinch focus.
     */
    @Override
    protected void onDraw(Canvas canvas1) {

        // Outside brush mode the zoom is 1, so every stroke sits on the photo where it was drawn.
        if (!AppUtils.brushMode) {
            scale = 1;
        }
        // The photo and the strokes share one zoom about the last pinch focus; clipBounds is read
        // after scaling so touch handlers can map screen points back to canvas space.
        canvas1.save();
        canvas1.scale(scale, scale, focusX, focusY);

        clipBounds = canvas1.getClipBounds();

        super.onDraw(canvas1);
        // Outside brush mode, strokes are drawn only on a needsRedraw request, which this pass
        // then clears.
        if (!AppUtils.brushMode && !AppUtils.needsRedraw) {
            canvas1.restore();
            return;
        }

        AppUtils.needsRedraw = false;

        if (baseBitmap != null) {
            canvas1.drawBitmap(baseBitmap, 0, 0, null);
        }

        // Capture the current brush
        MaskFilter currentMaskFilter = paint.getMaskFilter();
        int currentColor = paint.getColor();

        Xfermode currentXfermode = paint.getXfermode();
        PathEffect currentPathEffect = paint.getPathEffect();
        float currentStrokeWidth = paint.getStrokeWidth();
        Paint.Cap currentStrokeCap = paint.getStrokeCap();
        Shader currentShader = paint.getShader();
        Paint.Style currentStyle = paint.getStyle();

        // Each stored stroke uses its saved attributes. A custom-color stroke takes the current
        // drawColor. The shadow is transparent for erase strokes and the saved color otherwise.
        for (int i = 0; i < paths.size(); i++) {
            paint.setMaskFilter(maskFilters.get(i));
            paint.setColor(customColorFlags.get(i) ? drawColor : colors.get(i));

            paint.setXfermode(xfermodes.get(i));
            paint.setPathEffect(pathEffects.get(i));
            paint.setStrokeCap(strokeCaps.get(i));
            paint.setStrokeWidth(strokeWidths.get(i));
            paint.setShader(shaders.get(i));
            paint.setShadowLayer(0, 0, 0, eraseFlags.get(i) ? Color.TRANSPARENT : colors.get(i));
            paint.setStyle(styles.get(i));

            canvas1.drawPath(paths.get(i), paint);
        }
        // Restore the current brush
        paint.setMaskFilter(currentMaskFilter);
        paint.setXfermode(currentXfermode);
        paint.setPathEffect(currentPathEffect);
        paint.setStrokeWidth(currentStrokeWidth);
        paint.setStrokeCap(currentStrokeCap);
        paint.setShader(currentShader);

        // The live stroke's shadow uses shadowColor, or transparent while erasing.
        int actualColor = eraseMode ? Color.TRANSPARENT : shadowColor;
        paint.setShadowLayer(0, 0, 0, actualColor);
        paint.setColor(currentColor);
        paint.setStyle(currentStyle);

        // The stroke in progress is drawn last, so it appears above the committed ones.
        canvas1.drawPath(currentPath, paint);

        canvas1.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new bitmap of the view's size backs the off-screen canvas; strokes drawn into the
        // previous one are not carried over.
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
    }

    /**
     * Set when a second finger touches down; while set, moves don't extend the stroke, and lifting
     * discards it instead of committing it.
     */
    boolean multiTouch = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs on every touch, whether or not brush mode handles it.
        ImageEditorActivity.clearActiveSticker();

        if (AppUtils.brushMode) {
            // The detector sees every event first, so a pinch updates scale and focus
            // independently of the stroke logic.
            scaleDetector.onTouchEvent(event);

            int action = event.getAction();
            switch (event.getAction() & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN: {
                    // Fetch the touch position in canvas coordinates
                    float x = event.getX();
                    float y = event.getY();

                    // Screen to canvas: divide by the zoom, then add the visible origin. For
                    // example, x 200 at scale 2 with clipBounds.left 50 gives 150.
                    x = (x / scale) + clipBounds.left;
                    y = (y / scale) + clipBounds.top;

                    // Only a single-finger touch clears the undone paths here.
                    if (!multiTouch) {
                        undonePaths.clear();
                    }

                    // Save the ID of this pointer
                    activePointerId = event.getPointerId(0);
                    startStroke(x, y);
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    // Looks up the stroke's pointer by id, since its index can change when other
                    // fingers go down or up.
                    int pointIndex = event.findPointerIndex(activePointerId);
                    float xPoint = event.getX(pointIndex);
                    float yPoint = event.getY(pointIndex);



                    xPoint = (xPoint / scale) + clipBounds.left;
                    yPoint = (yPoint / scale) + clipBounds.top;

                    if (!multiTouch) moveStroke(xPoint, yPoint);

                    break;
                }


                // After a pinch, lifting drops the partial stroke and re-arms single-finger
                // drawing.
                case MotionEvent.ACTION_UP:
                    if (!multiTouch) {
                        finishStroke();
                    } else {
                        currentPath.reset();
                        activePointerId = MotionEvent.INVALID_POINTER_ID;
                        multiTouch = false;
                    }
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    multiTouch = true;
                    return true;

                case MotionEvent.ACTION_POINTER_UP:
                    // Extract the index of the pointer that went up
                    int pointerIndex2 = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    if (event.getPointerId(pointerIndex2) == activePointerId) {
                        // This was our active pointer going up. Choose a new
                        // active pointer.
                        int newPointerIndex = pointerIndex2 == 0 ? 1 : 0;
                        activePointerId = event.getPointerId(newPointerIndex);
                    }
                    return true;

                case MotionEvent.ACTION_CANCEL:
                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                    multiTouch = false;
                    return true;

                // Unhandled actions return without invalidating.
                default:
                    return true;
            }
            // Down, move and up all redraw, so the live stroke tracks the finger.
            invalidate();
            return true;
        } else {
            // Outside brush mode the event is left to other handlers.
            return false;
        }
    }

    /**
     * Updates the zoom and focus read by onDraw from pinch gestures.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Zoom compounds per event and is then clamped. For example, 4 times a factor of 1.5
            // gives 6, stored as 5; 1 times 0.8 gives 0.8, stored as 1.
            scale *= detector.getScaleFactor();

            focusX = detector.getFocusX();
            focusY = detector.getFocusY();

            // The first event of a gesture seeds the last focus, which is then tracked on each
            // event.
            if (lastFocusX == -1) lastFocusX = focusX;
            if (lastFocusY == -1) lastFocusY = focusY;

            // Don't let the object get too small or too large.
            scale = Math.max(1.0f, Math.min(scale, 5.0f));

            lastFocusX = focusX;
            lastFocusY = focusY;
            invalidate();
            return true;
        }

        // Reset the last focus point when a new scale gesture starts.
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            lastFocusX = -1;
            lastFocusY = -1;
            return true;
        }
    }
}
