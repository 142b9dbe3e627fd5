// Stand-in for the discrete seek bar's value marker: the value text in a bubble, sized for the
// widest value.
package org.adw.library.widgets.discreteseekbar.a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import org.adw.library.widgets.discreteseekbar.a.b.b;

public class a_2 extends View {
    private final Paint t = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final b bubble = new b(0xff009688);
    private final float dp;
    private int d;
    private CharSequence value = "";

    public a_2(Context c, AttributeSet attrs, int defStyle, String maxText, int min, int max) {
        super(c);
        dp = c.getResources().getDisplayMetrics().density;
        t.setColor(0xffffffff);
        t.setTextSize(14 * dp);
        t.setTextAlign(Paint.Align.CENTER);
        m(maxText, String.valueOf(min), String.valueOf(max));
        setVisibility(INVISIBLE);
    }

    /** Sizes the bubble for the widest of the texts. */
    private void m(String... s) {
        float w = 0;
        for (String x : s) w = Math.max(w, t.measureText(x == null ? "" : x));
        d = (int) Math.max(w + 16 * dp, 36 * dp);
        requestLayout();
    }

    public void a(int min, int max) { m(String.valueOf(min), String.valueOf(max)); }

    public void a(String widest) { m(widest); }

    public void setValue(CharSequence v) {
        value = v == null ? "" : v;
        invalidate();
    }

    /** Opens the bubble and tells a listening parent it is open. */
    public void c() {
        setVisibility(VISIBLE);
        invalidate();
        if (getParent() instanceof b.a) ((b.a) getParent()).b();
    }

    /** Closes the bubble and tells a listening parent it is closed. */
    public void d() {
        setVisibility(INVISIBLE);
        if (getParent() instanceof b.a) ((b.a) getParent()).a();
    }

    @Override
    protected void onMeasure(int ws, int hs) {
        setMeasuredDimension(d + getPaddingLeft() + getPaddingRight(), (int) (d * 1.21f) + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas c) {
        bubble.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        bubble.draw(c);
        float cy = getPaddingTop() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        c.drawText(value.toString(), getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f,
                cy - (t.ascent() + t.descent()) / 2, t);
    }
}
