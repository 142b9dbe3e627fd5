// Stand-in for the discrete seek bar widget: an integer slider (range from android:min/max,
// start from android:progress) with a value bubble while dragging.
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import org.adw.library.widgets.discreteseekbar.internal.PopupIndicator;
import org.adw.library.widgets.discreteseekbar.internal.drawable.MarkerDrawable;

public class DiscreteSeekBar extends View {
    public interface OnProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }

    private final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp;
    private final PopupIndicator indicator;
    private int min, max, val;
    private int scrub = 0xff009688, ripple = 0x66009688, thumb = scrub, thumbPressed = scrub;
    private boolean drag, bubbleOpen;
    private OnProgressChangeListener l;

    public DiscreteSeekBar(Context c) { this(c, null); }

    public DiscreteSeekBar(Context c, AttributeSet a) { this(c, a, 0); }

    public DiscreteSeekBar(Context c, AttributeSet a, int s) {
        super(c, a, s);
        dp = getResources().getDisplayMetrics().density;
        // Attribute ids in ascending order: max 0x1010136, progress 0x1010137, min 0x1010539.
        TypedArray t = c.obtainStyledAttributes(a, new int[]{android.R.attr.max, android.R.attr.progress, android.R.attr.min}, s, 0);
        // Range and start come from android:min, android:max and android:progress; the library
        // reads its own dsb_min, dsb_max and dsb_value attributes instead, so a layout that sets
        // only those gets 0 to 100 here.
        min = t.getInt(2, 0);
        max = Math.max(min, t.getInt(0, 100));
        val = Math.max(min, Math.min(max, t.getInt(1, min)));
        t.recycle();
        int pad = (int) (16 * dp);
        setPadding(Math.max(pad, getPaddingLeft()), getPaddingTop(), Math.max(pad, getPaddingRight()), getPaddingBottom());
        indicator = new PopupIndicator(c, a, s, String.valueOf(max), min, max);
        indicator.updateSizes(String.valueOf(max));
        indicator.setRange(min, max);
        indicator.setListener(new MarkerDrawable.MarkerAnimationListener() {
            public void onClosingComplete() { bubbleOpen = false; invalidate(); }

            public void onOpeningComplete() { bubbleOpen = true; invalidate(); }
        });
    }

    public void setProgress(int v) { set(v, false); }

    public int getProgress() { return val; }

    public void setOnProgressChangeListener(OnProgressChangeListener l) { this.l = l; }

    public void setScrubberColor(int c) { scrub = c; invalidate(); }

    public void setRippleColor(int c) { ripple = c; invalidate(); }

    /** Thumb colours: normal and pressed. */
    public void setThumbColor(int normal, int pressed) { thumb = normal; thumbPressed = pressed; invalidate(); }

    private void set(int v, boolean user) {
        v = Math.max(min, Math.min(max, v));
        if (v != val) {
            val = v;
            if (l != null) l.onProgressChanged(this, v, user);
        }
        indicator.setValue(String.valueOf(val));
        indicator.move((int) thumbX());
        invalidate();
    }

    private float trackW() { return Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight()); }

    private float thumbX() { return getPaddingLeft() + (max == min ? 0 : (val - min) * trackW() / (max - min)); }

    private float centerY() { return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f; }

    @Override
    protected void onMeasure(int ws, int hs) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), ws),
                resolveSize((int) (32 * dp) + getPaddingTop() + getPaddingBottom(), hs));
    }

    @Override
    protected void onDraw(Canvas c) {
        float y = centerY(), x = thumbX(), r = 8 * dp;
        p.setStrokeWidth(2 * dp);
        p.setColor(0xff9e9e9e);
        c.drawLine(getPaddingLeft(), y, getWidth() - getPaddingRight(), y, p);
        p.setStrokeWidth(4 * dp);
        p.setColor(scrub);
        c.drawLine(getPaddingLeft(), y, x, y, p);
        if (drag) {
            p.setColor(ripple);
            c.drawCircle(x, y, 2 * r, p);
        }
        p.setColor(drag ? thumbPressed : thumb);
        c.drawCircle(x, y, bubbleOpen ? r / 2 : r, p);
    }

    /**
     * Only touch moves the value here; the library's bar also steps it with the D-pad arrow keys.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!isEnabled()) return false;
        float x = e.getX();
        int v = min + Math.round((x - getPaddingLeft()) / trackW() * (max - min));
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                drag = true;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                if (l != null) l.onStartTrackingTouch(this);
                set(v, true);
                int tx = (int) thumbX(), ty = (int) centerY(), r = (int) (8 * dp);
                indicator.showIndicator(this, new Rect(tx - r, ty - r, tx + r, ty + r));
                return true;
            case MotionEvent.ACTION_MOVE:
                if (drag) set(v, true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (drag) {
                    drag = false;
                    if (l != null) l.onStopTrackingTouch(this);
                    indicator.dismiss();
                    invalidate();
                }
                return true;
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        indicator.dismissComplete();
        super.onDetachedFromWindow();
    }
}
