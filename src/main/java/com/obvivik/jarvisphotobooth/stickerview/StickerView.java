/*
 * Keeps one Matrix for the sticker's translation, scale and rotation, and drawing, hit tests and
 * handle positions all map the bitmap's own corners through it. A down event picks a mode from
 * where it lands. Each move applies the change since the previous touch point to the matrix, and
 * up or cancel ends the gesture. The listener hears of deletion, and of edit and bring-to-top when
 * a drag starts. Until setBitmap is called the view draws nothing and ignores touches.
 */
package com.obvivik.jarvisphotobooth.stickerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.obvivik.jarvisphotobooth.utils.AppUtils;

/**
 * A bitmap laid over the editor that can be dragged, scaled and rotated about its centre. While in
 * edit it shows its border, a delete handle on the top-left corner and a scale-and-rotate handle on
 * the bottom-right corner. Touches that miss it are not consumed, so they reach the views below.
 */
public class StickerView extends View {

    public interface OperationListener {
        void onDelete();

        void onEdit(StickerView view);

        void onTop(StickerView view);
    }

    private static final int NONE = 0, DRAG = 1, SCALE_ROTATE = 2;

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Handle size in pixels: 12 dp at the screen's density.
     */
    private final float handleRadius;
    private boolean inEdit;
    private OperationListener operationListener;
    private int mode = NONE;
    /**
     * Previous touch point; move deltas, scale ratio and angle are all measured from it.
     */
    private float lastX, lastY;

    public StickerView(Context context) {
        super(context);
        handleRadius = 12 * context.getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
        borderPaint.setColor(Color.WHITE);
    }

    /** Shows the bitmap centred in the fitted image area, shrunk to fit it when larger. */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        float scale = Math.min(1f, Math.min(AppUtils.imageWidth / bitmap.getWidth(), AppUtils.imageHeight / bitmap.getHeight()));
        matrix.setScale(scale, scale);
        // A 100x50 bitmap in a 300x200 area keeps scale 1 and is placed at (100, 75).
        matrix.postTranslate((AppUtils.imageWidth - bitmap.getWidth() * scale) / 2, (AppUtils.imageHeight - bitmap.getHeight() * scale) / 2);
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    /** Corners in view coordinates: top-left, top-right, bottom-right, bottom-left. */
    private float[] corners() {
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    private float[] centre() {
        float[] point = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        matrix.mapPoints(point);
        return point;
    }

    /**
     * Maps the touch back into bitmap space, so a rotated sticker is hit-tested by its real
     * outline rather than by a bounding box.
     */
    private boolean isInside(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    private boolean isOnHandle(float x, float y, float handleX, float handleY) {
        // The touch area is 1.5 times the drawn radius, so at density 2 a 24 px handle answers
        // touches within 36 px of its centre.
        return Math.hypot(x - handleX, y - handleY) <= handleRadius * 1.5;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (inEdit) {
            float[] c = corners();
            for (int i = 0; i < 8; i += 2) {
                // The modulo wraps the last edge back to the start: at i = 6 it joins the
                // bottom-left corner to the top-left one.
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], borderPaint);
            }
            handlePaint.setColor(Color.RED);
            canvas.drawCircle(c[0], c[1], handleRadius, handlePaint);
            handlePaint.setColor(Color.BLUE);
            canvas.drawCircle(c[4], c[5], handleRadius, handlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                // The delete handle is tested first, so it wins where both handles overlap on a
                // very small sticker. Neither handle reacts unless the view is in edit.
                if (inEdit && isOnHandle(x, y, c[0], c[1])) {
                    mode = NONE;
                    if (operationListener != null) {
                        operationListener.onDelete();
                    }
                    return true;
                }
                if (inEdit && isOnHandle(x, y, c[4], c[5])) {
                    mode = SCALE_ROTATE;
                } else if (isInside(x, y)) {
                    mode = DRAG;
                    if (operationListener != null) {
                        operationListener.onEdit(this);
                        operationListener.onTop(this);
                    }
                } else {
                    // Returning false on the down event also means this view receives no further
                    // events of that gesture.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == SCALE_ROTATE) {
                    float[] centre = centre();
                    double lastDistance = Math.hypot(lastX - centre[0], lastY - centre[1]);
                    // Skips the step when the previous point sat exactly on the centre, where the
                    // scale ratio would divide by zero.
                    if (lastDistance > 0) {
                        // Going from a point 50 px right of the centre to one 100 px below it
                        // gives a scale of 2 and an angle of 90 degrees. That turns the sticker
                        // clockwise on screen.
                        float scale = (float) (Math.hypot(x - centre[0], y - centre[1]) / lastDistance);
                        float degrees = (float) Math.toDegrees(Math.atan2(y - centre[1], x - centre[0])
                                - Math.atan2(lastY - centre[1], lastX - centre[0]));
                        // Both steps pivot on the current centre, so the sticker grows and turns
                        // in place while its centre stays under the same screen point.
                        matrix.postScale(scale, scale, centre[0], centre[1]);
                        matrix.postRotate(degrees, centre[0], centre[1]);
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        // Stored after the down event too, so the first move is measured from where the finger
        // landed.
        lastX = x;
        lastY = y;
        return true;
    }
}
