/*
 * Lets the user pinch-zoom, double-tap-zoom and drag the first child of this FrameLayout, while
 * the layout itself stays untransformed. A single touch listener handles each event. It updates
 * the mode, scale and translation fields, then passes the event to a ScaleGestureDetector whose
 * onScale callback multiplies the scale. It then clamps the translation and writes scale and
 * translation onto the child as view properties. Every touch first clears the editor's active
 * sticker.
 */
package com.obvivik.jarvisphotobooth.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import com.obvivik.jarvisphotobooth.ImageEditorActivity;

public class ZoomLayout extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener{

    private enum TouchMode {
        NONE, DRAG, ZOOM
    }

    private TouchMode mode = TouchMode.NONE;
    private float scale = 1.0f;
    private float lastScaleFactor = 0f;

    // Touch position minus the last translation, taken when a drag starts
    private float dragStartX = 0f;
    private float dragStartY = 0f;

    // How much to translate the canvas
    private float translateX = 0f;
    private float translateY = 0f;
    private float lastTranslateX = 0f;
    private float lastTranslateY = 0f;
    private boolean waitingForDoubleTap = false;

    /**
     * Because waitingForDoubleTap starts false, this initial time can never turn the first touch
     * into a double tap.
     */
    private long lastTapTime = System.currentTimeMillis();
    private boolean zoomedIn = false;

    public ZoomLayout(Context context) {
        super(context);
        setupTouchListener(context);
    }

    public ZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTouchListener(context);
    }

    public ZoomLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupTouchListener(context);
    }

    private void applyTransform() {
        getContentView().setScaleX(scale);
        getContentView().setScaleY(scale);
        getContentView().setTranslationX(translateX);
        getContentView().setTranslationY(translateY);
    }

    private void setupTouchListener(Context context) {
        final ScaleGestureDetector detector = new ScaleGestureDetector(context, this);

        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, final MotionEvent event) {
                ImageEditorActivity.clearActiveSticker();

                switch (event.getAction() & MotionEvent.ACTION_MASK) {

                    case MotionEvent.ACTION_DOWN:
                        // A down within 300 ms of an earlier single down counts as a double tap.
                        // Setting ZOOM makes the block below apply the new scale during this same
                        // event.
                        if (waitingForDoubleTap && System.currentTimeMillis() - lastTapTime <= 300) {
                            // Double tap toggles between the normal and the doubled scale
                            if (zoomedIn) {
                                scale = 1;
                                zoomedIn = false;
                            } else {
                                scale = scale * 2;
                                zoomedIn = true;
                            }
                            mode = TouchMode.ZOOM;

                            waitingForDoubleTap = false;
                        } else {
                            // Storing the touch minus the last translation lets a drag continue
                            // from where the previous one stopped. For example, lastTranslateX 50
                            // and a down at x 200 give 150, and a move to x 230 gives translateX
                            // 80.
                            if (scale > 1.0f) {
                                mode = TouchMode.DRAG;
                                dragStartX = event.getX() - lastTranslateX;
                                dragStartY = event.getY() - lastTranslateY;
                            }

                            waitingForDoubleTap = true;

                            lastTapTime = System.currentTimeMillis();
                        }

                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:
                        mode = TouchMode.ZOOM;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (mode == TouchMode.DRAG) {
                            translateX = event.getX() - dragStartX;
                            translateY = event.getY() - dragStartY;
                        }
                        break;

                    // Lifting one of two fingers ends zooming, and the remaining finger does not
                    // drag until a fresh down.
                    case MotionEvent.ACTION_POINTER_UP:
                        mode = TouchMode.NONE;
                        break;

                    case MotionEvent.ACTION_UP:
                        Log.i("ZoomLayout", "UP");
                        mode = TouchMode.NONE;
                        // Committing the translation here is what lets the next drag's start
                        // offset build on it.
                        lastTranslateX = translateX;
                        lastTranslateY = translateY;

                        break;
                }
                // The detector runs after the switch, so a scale changed in onScale is clamped and
                // applied below within the same event.
                detector.onTouchEvent(event);


                if ((mode == TouchMode.DRAG && scale >= 1) || mode == TouchMode.ZOOM) {
                    // Stops a scrolling parent from taking over the gesture while the child is
                    // being dragged or zoomed.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // The limit simplifies to width times (scale minus 1) over 2, which is how far
                    // the scaled child overhangs each side around its default centre pivot. For
                    // example, width 400 at scale 2 gives 200, and at scale 1 the limit is 0,
                    // which snaps the child back.
                    float maxDx = (getContentView().getWidth() - (getContentView().getWidth() / scale)) / 2 * scale;
                    float maxDy = (getContentView().getHeight() - (getContentView().getHeight() / scale)) / 2 * scale;

                    translateX = Math.min(Math.max(translateX, -maxDx), maxDx);
                    translateY = Math.min(Math.max(translateY, -maxDy), maxDy);

                    Log.i("ZoomLayout", "Width: " + getContentView().getWidth() + ", scale " + scale + ", dx " + translateX
                            + ", max " + maxDx);

                    applyTransform();
                }

                return true;
            }
        });
    }

    /**
     * Only child 0 is transformed, so the layout must hold a child before it is touched.
     */
    private View getContentView() {
        return getChildAt(0);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scaleFactor = detector.getScaleFactor();
        Log.i("ZoomLayout","onScale" + scaleFactor);

        // A factor is applied when no previous factor is stored or both have the same sign.
        // Otherwise the stored factor is reset and this one is skipped.
        if (lastScaleFactor == 0 || (Math.signum(scaleFactor) == Math.signum(lastScaleFactor))) {
            scale *= scaleFactor;
            // Bounds the scale to between 1 and 4. For example, 3.5 times 1.2 becomes 4, and 1
            // times 0.9 stays 1.
            scale = Math.max(1f, Math.min(scale, 4.0f));
            lastScaleFactor = scaleFactor;
        } else {
            lastScaleFactor = 0;
        }

        // Returning true tells the detector the factor was used, so the next factor is measured
        // from this event.
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        Log.i("ZoomLayout","onScaleBegin");
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        Log.i("ZoomLayout","onScaleEnd");
    }
}
