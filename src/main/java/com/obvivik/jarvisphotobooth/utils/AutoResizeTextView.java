/*
 * Fits text to the view on every layout. Starting from the size read at construction, it lays the
 * text out with StaticLayout at sizes one pixel apart and applies the first one that fits the
 * content area.
 */
package com.obvivik.jarvisphotobooth.utils;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Text view that shrinks its text, one pixel at a time from the size it was given, until the text
 * fits inside the view.
 */
public class AutoResizeTextView extends AppCompatTextView {
    private static final float MIN_TEXT_SIZE = 8;
    private float maxTextSize;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read once here, so later text size changes, including those made by onLayout, never
        // raise the starting size of the search.
        maxTextSize = getTextSize();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (width <= 0 || height <= 0 || getText().length() == 0) {
            return;
        }
        // A copy, so measuring at trial sizes leaves the view's own paint untouched.
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        // Starting at 20 with text that first fits at 17, it tries 20, 19, 18 and 17. If nothing
        // fits, it stops once size is no more than MIN_TEXT_SIZE.
        while (size > MIN_TEXT_SIZE && !fits(paint, size, width, height)) {
            size -= 1;
        }
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    private boolean fits(TextPaint paint, float size, int width, int height) {
        paint.setTextSize(size);
        StaticLayout layout = new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), true);
        // With max lines of one or fewer, text that wraps to a second line does not fit, even when
        // its height would.
        return layout.getHeight() <= height && (getMaxLines() > 1 || layout.getLineCount() == 1);
    }
}
