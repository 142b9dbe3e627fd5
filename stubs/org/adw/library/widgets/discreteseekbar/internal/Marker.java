// Stand-in for the discrete seek bar's value marker: the value text in a bubble, sized for the
// widest value.
package org.adw.library.widgets.discreteseekbar.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import org.adw.library.widgets.discreteseekbar.internal.drawable.MarkerDrawable;

/**
 * Unlike the library's marker, which takes its bubble colour and text appearance from style
 * attributes, this stub ignores attrs and defStyle and always uses a fixed teal bubble with white
 * 14dp text.
 */
public class Marker extends View {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final MarkerDrawable bubble = new MarkerDrawable(0xff009688);
    private final float dp;
    private int size;
    private CharSequence value = "";

    public Marker(Context c, AttributeSet attrs, int defStyle, String maxText, int min, int max) {
        super(c);
        dp = c.getResources().getDisplayMetrics().density;
        textPaint.setColor(0xffffffff);
        textPaint.setTextSize(14 * dp);
        textPaint.setTextAlign(Paint.Align.CENTER);
        resize(maxText, String.valueOf(min), String.valueOf(max));
        setVisibility(INVISIBLE);
    }

    /** Sizes the bubble for the widest of the texts. */
    private void resize(String... s) {
        float w = 0;
        for (String x : s) w = Math.max(w, textPaint.measureText(x == null ? "" : x));
        size = (int) Math.max(w + 16 * dp, 36 * dp);
        requestLayout();
    }

    public void setRange(int min, int max) { resize(String.valueOf(min), String.valueOf(max)); }

    public void resetSizes(String widest) { resize(widest); }

    public void setValue(CharSequence v) {
        value = v == null ? "" : v;
        invalidate();
    }

    /** Opens the bubble and tells a listening parent it is open. */
    public void open() {
        setVisibility(VISIBLE);
        invalidate();
        if (getParent() instanceof MarkerDrawable.MarkerAnimationListener) ((MarkerDrawable.MarkerAnimationListener) getParent()).onOpeningComplete();
    }

    /** Closes the bubble and tells a listening parent it is closed. */
    public void close() {
        setVisibility(INVISIBLE);
        if (getParent() instanceof MarkerDrawable.MarkerAnimationListener) ((MarkerDrawable.MarkerAnimationListener) getParent()).onClosingComplete();
    }

    @Override
    protected void onMeasure(int ws, int hs) {
        setMeasuredDimension(size + getPaddingLeft() + getPaddingRight(), (int) (size * 1.21f) + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas c) {
        bubble.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        bubble.draw(c);
        float cy = getPaddingTop() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        c.drawText(value.toString(), getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f,
                cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}
