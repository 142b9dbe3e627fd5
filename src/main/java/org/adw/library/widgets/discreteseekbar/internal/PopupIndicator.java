/*
 * Shows the seek bar's marker in a separate full-width window just above the anchor and slides the
 * marker sideways inside it to follow the thumb. showIndicator adds the window and opens the
 * marker, and move repositions the marker while it is showing. dismiss only starts the marker's
 * closing; the window is removed when Floater.onClosingComplete calls dismissComplete. Floater is
 * the window's root view: it measures to the given width and the marker's height, and lays the
 * marker out centred on the last offset.
 */
package org.adw.library.widgets.discreteseekbar.internal;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.IBinder;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import org.adw.library.widgets.discreteseekbar.internal.compat.SeekBarCompat;
import org.adw.library.widgets.discreteseekbar.internal.drawable.MarkerDrawable;

/**
 * Shows the indicator in its own window above an anchor view through WindowManager. showing
 * records whether that window is currently added.
 */
public class PopupIndicator  {
    private MarkerDrawable.MarkerAnimationListener listener;
    private Floater popupView;
    private boolean showing;
    private final WindowManager windowManager;
    /**
     * Anchor position in its window, refilled on each show. Its y places the window, and its x is
     * added to every later offset, including those from move.
     */
    private int[] drawingLocation = new int[2];
    Point screenSize = new Point();

    public PopupIndicator(Context context, AttributeSet attrs, int defStyle, String text, int minValue, int maxValue) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        popupView = new Floater(context, attrs, defStyle, text, minValue, maxValue);
    }

    /**
     * A panel-type window tied to the anchor's window token, so it is shown over that window.
     */
    private WindowManager.LayoutParams createPopupLayout(IBinder windowToken) {
        WindowManager.LayoutParams p = new WindowManager.LayoutParams();
        p.gravity = Gravity.TOP | Gravity.START;
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        p.height = ViewGroup.LayoutParams.MATCH_PARENT;
        p.format = PixelFormat.TRANSLUCENT;
        p.flags = computeFlags(p.flags);
        p.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        p.token = windowToken;
        p.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
        p.setTitle("DiscreteSeekBar Indicator:"+Integer.toHexString(hashCode()));
        return p;
    }

    private void updateLayoutParamsForPosition(final View anchor, final WindowManager.LayoutParams p, int anchorOffsetY) {
        Resources res = anchor.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        screenSize.set(dm.widthPixels, dm.heightPixels);

        measureFloater();

        final int measuredHeight = popupView.getMeasuredHeight();

        final int bubbleHeight = popupView.marker.getPaddingBottom();
        anchor.getLocationInWindow(drawingLocation);
        p.x = 0;
        // With the anchor at y 500, a measured height of 120, bounds.bottom 40 and a bottom
        // padding of 10, the window top is 500 - 120 + 40 + 10 = 430.
        p.y = drawingLocation[1] - measuredHeight + anchorOffsetY + bubbleHeight;

        // Replaces MATCH_PARENT: the window spans the screen width but is only as tall as the
        // measured content.
        p.width = screenSize.x;
        p.height = measuredHeight ;
    }

    private void invokePopup(WindowManager.LayoutParams p) {
        windowManager.addView(popupView, p);
        popupView.marker.open();
    }

    private void translateViewIntoPosition(int offset) {
        // Offsets arrive relative to the anchor, and the popup sits at x 0, so adding the anchor's
        // window x gives window coordinates. An anchor at x 32 with an offset of 100 puts the
        // marker's centre at 132.
        popupView.setFloatOffset(offset+drawingLocation[0]);
    }

    private int computeFlags(int flags) {
        // The mask clears six flags and the ORs set four of them again. That leaves outside-touch
        // watching and alternate input focus off, and makes the popup unfocusable and untouchable,
        // free of layout limits and ignoring cheek presses. Touches therefore reach the window
        // below.
        return (flags
                & ~(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE))
                | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
    }

    private void measureFloater() {
        // Exactly the screen width, so Floater spans it, and at most the screen height.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(screenSize.x, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(screenSize.y, View.MeasureSpec.AT_MOST);
        popupView.measure(widthSpec, heightSpec);
    }

    public void move(int indicatorOffset) {
        // A move before the window is added is ignored; showIndicator sets the position itself
        // when it shows.
        if (!isShowing()) return;
        translateViewIntoPosition(indicatorOffset);
    }

    public void setRange(int min, int max) {
        popupView.setRange(min, max);
    }

    public void showIndicator(View anchor, Rect bounds) {
        // Already added, so it is not added again; only the marker is opened again.
        if (isShowing()) {
            popupView.marker.open();
        } else {
            IBinder windowToken = anchor.getWindowToken();
            // The anchor has no token until attached to a window. Without one nothing is shown and
            // showing stays false.
            if (windowToken != null) {
                WindowManager.LayoutParams p = createPopupLayout(windowToken);
                p.gravity = Gravity.TOP | Gravity.START;
                updateLayoutParamsForPosition(anchor, p, bounds.bottom);
                showing = true;
                // The horizontal centre of bounds becomes the marker's centre.
                translateViewIntoPosition(bounds.centerX());
                invokePopup(p);
            }
        }
    }

    public void setValue(CharSequence text) {
        popupView.marker.setValue(text);
    }

    public void updateSizes(String text) {
        // Removes the window at once, skipping the closing animation, before the marker is
        // resized; the next show measures again.
        dismissComplete();
        if (popupView != null) {
            popupView.marker.resetSizes(text);
        }
    }

    public void setListener(MarkerDrawable.MarkerAnimationListener listener) {
        this.listener = listener;
    }

    public boolean isShowing() {
        return showing;
    }

    public void dismiss() {
        // Only starts the closing; the window stays added until Floater.onClosingComplete runs.
        popupView.marker.close();
    }

    public void dismissComplete() {
        if (isShowing()) {
            showing = false;
            // Removed synchronously; showing was cleared before.
            windowManager.removeViewImmediate(popupView);
        }
    }

    private class Floater extends FrameLayout implements MarkerDrawable.MarkerAnimationListener {
        private Marker marker;
        /**
         * Marker centre x in window coordinates; onLayout centres the marker on it again.
         */
        private int offset;
        public Floater(Context context, AttributeSet attrs, int defStyle, String text, int minValue, int maxValue) {
            super(context);
            marker = new Marker(context, attrs, defStyle, text, minValue, maxValue);
            addView(marker, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
        }

        public void setFloatOffset(int indicatorX) {
            this.offset = indicatorX;
            // A marker 80 px wide at offset 132 gets a left edge of 92, and the child is shifted
            // by the difference from its current left.
            int bubbleX = indicatorX - marker.getMeasuredWidth() / 2;
            marker.offsetLeftAndRight(bubbleX-marker.getLeft());
            if (!SeekBarCompat.isInLayout(this)) {
                invalidate();
            }
        }

        public void setRange(int min, int max) {
            marker.setRange(min, max);
        }

        @Override
        public void onClosingComplete() {

            if (listener != null) {
                listener.onClosingComplete();
            }

            // The listener hears of the close before the window is removed.
            dismissComplete();
        }

        @Override
        public void onOpeningComplete() {
            if (listener != null) {
                listener.onOpeningComplete();
            }
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            final int bubbleWidth = marker.getMeasuredWidth();
            int halfWidth = bubbleWidth / 2;
            // Same centring as setFloatOffset, so a relayout keeps the child in place.
            int indicatorLeft = offset - halfWidth;
            marker.layout(indicatorLeft, 0,
                    indicatorLeft + marker.getMeasuredWidth(),
                    marker.getMeasuredHeight());
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            measureChildren(widthMeasureSpec, heightMeasureSpec);

            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Height follows the marker, and updateLayoutParamsForPosition sets the window's
            // height from this measurement.
            int height = marker.getMeasuredHeight();

            setMeasuredDimension(width, height);
        }
    }
}
