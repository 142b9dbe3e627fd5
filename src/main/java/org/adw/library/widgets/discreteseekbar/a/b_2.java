package org.adw.library.widgets.discreteseekbar.a;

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

import org.adw.library.widgets.discreteseekbar.a.a.c;
import org.adw.library.widgets.discreteseekbar.a.b.b;

/**
 * Shows the indicator in its own window above an anchor view through WindowManager. c_3 records
 * whether that window is currently added.
 */
public class b_2  {
    private b.a e;
    private a d;
    private boolean c_3;
    private final WindowManager b;
    private int[] f = new int[2];
    Point a_4 = new Point();

    public b_2(Context context, AttributeSet attrs, int defStyle, String text, int minValue, int maxValue) {
        b = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        d = new a(context, attrs, defStyle, text, minValue, maxValue);
    }

    /**
     * A panel window needs the token of an existing window, so it attaches to the anchor's window.
     * The hash in the title tells instances' windows apart.
     */
    private WindowManager.LayoutParams a(IBinder windowToken) {
        WindowManager.LayoutParams p = new WindowManager.LayoutParams();
        p.gravity = Gravity.TOP | Gravity.START;
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        p.height = ViewGroup.LayoutParams.MATCH_PARENT;
        p.format = PixelFormat.TRANSLUCENT;
        p.flags = c(p.flags);
        p.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        p.token = windowToken;
        p.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
        p.setTitle("DiscreteSeekBar Indicator:"+Integer.toHexString(hashCode()));
        return p;
    }

    /**
     * The window's top sits measuredHeight above the anchor's top, plus the offset and the
     * bubble's bottom padding. An anchor at 800, height 200, offset 40 and padding 10 give y =
     * 650.
     */
    private void a(final View anchor, final WindowManager.LayoutParams p, int anchorOffsetY) {
        Resources res = anchor.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        a_4.set(dm.widthPixels, dm.heightPixels);

        // Must run first, because the measured height is read next.
        d();

        final int measuredHeight = d.getMeasuredHeight();

        final int bubbleHeigth = d.b.getPaddingBottom();
        anchor.getLocationInWindow(f);
        p.x = 0;
        p.y = f[1] - measuredHeight + anchorOffsetY + bubbleHeigth;

        p.width = a_4.x;
        p.height = measuredHeight ;
    }

    private void a(WindowManager.LayoutParams p) {
        b.addView(d, p);
        d.b.c();
    }

    private void b(int offset) {
        d.a(offset+f[0]);
    }

    /**
     * Masks the six flags out, then sets four back. The window always ends up not touchable and
     * not focusable, so touches reach the views below.
     */
    private int c(int flags) {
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

    private void d() {
        // Width is exactly the screen width; height is at most the screen height.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(a_4.x, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(a_4.y, View.MeasureSpec.AT_MOST);
        d.measure(widthSpec, heightSpec);
    }

    public void a(int indicatorOffset) {
        // Offsets are ignored while no window is shown.
        if (!a()) return;
        b(indicatorOffset);
    }

    public void a(int min, int max) {
        d.a(min, max);
    }

    public void a(View anchor, Rect bounds) {
        // Already added, so it is not added again; only d.b.c() is repeated.
        if (a()) {
            d.b.c();
        } else {
            IBinder windowToken = anchor.getWindowToken();
            // The anchor has no token until attached to a window. Without one nothing is shown and
            // c_3 stays false.
            if (windowToken != null) {
                WindowManager.LayoutParams p = a(windowToken);
                p.gravity = Gravity.TOP | Gravity.START;
                a(anchor, p, bounds.bottom);
                c_3 = true;
                b(bounds.centerX());
                a(p);
            }
        }
    }

    public void a(CharSequence text) {
        d.b.setValue(text);
    }

    public void a(String text) {
        // Any window already shown is removed first.
        c();
        if (d != null) {
            d.b.a(text);
        }
    }

    public void a(b.a listener) {
        this.e = listener;
    }

    public boolean a() {
        return c_3;
    }

    public void b() {
        d.b.d();
    }

    public void c() {
        if (a()) {
            c_3 = false;
            try {
                // Removed synchronously; c_3 was cleared before.
                b.removeViewImmediate(d);
            } finally {
            }
        }
    }

    /**
     * Full-width container that keeps its single child horizontally centred on the stored x.
     */
    private class a extends FrameLayout implements b.a {
        private a_2 b;
        private int c_3;
        public a(Context context, AttributeSet attrs, int defStyle, String text, int minValue, int maxValue) {
            super(context);
            b = new a_2(context, attrs, defStyle, text, minValue, maxValue);
            addView(b, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
        }

        public void a(int indicatorX) {
            this.c_3 = indicatorX;
            // x = 300 with a child 80 wide puts the child's left at 260.
            int bubbleX = indicatorX - b.getMeasuredWidth() / 2;
            b.offsetLeftAndRight(bubbleX-b.getLeft());
            if (!c.a((View) this)) {
                invalidate();
            }
        }

        public void a(int min, int max) {
            b.a(min, max);
        }

        @Override
        public void a() {

            if (b_2.this.e != null) {
                b_2.this.e.a();
            }

            // The listener is notified first, then the window is removed.
            b_2.this.c();
        }

        @Override
        public void b() {
            if (b_2.this.e != null) {
                b_2.this.e.b();
            }
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            final int bubbleWidth = b.getMeasuredWidth();
            int bloop = bubbleWidth / 2;
            // Same centring as a(int), so a relayout keeps the child in place.
            int indicatorLeft = c_3 - bloop;
            b.layout(indicatorLeft, 0,
                    indicatorLeft + b.getMeasuredWidth(),
                    b.getMeasuredHeight());
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            measureChildren(widthMeasureSpec, heightMeasureSpec);

            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Width comes from the spec (the full screen width); height is the child's height
            // only.
            int height = b.getMeasuredHeight();

            setMeasuredDimension(width, height);
        }
    }
}
