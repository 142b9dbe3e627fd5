// Stand-in for the line colour picker widget: colours as equal side-by-side bands; touching a
// band selects it.
package uz.shift.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class LineColorPicker extends View {
    private final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] cs = {};
    private int sel = -1;
    private OnColorChangedListener l;

    public LineColorPicker(Context c) { this(c, null); }

    /**
     * Unlike the library's picker, which reads its colours and orientation from XML attributes,
     * this stub reads no attributes, so colours must be set in code.
     */
    public LineColorPicker(Context c, AttributeSet a) { super(c, a); }

    public void setColors(int[] colors) {
        cs = colors.clone();
        sel = -1;
        invalidate();
    }

    /** Selects the first band of that colour, if there is one. */
    public void setSelectedColor(int color) {
        for (int i = 0; i < cs.length; i++) {
            if (cs[i] == color) { sel = i; invalidate(); return; }
        }
    }

    public void setOnColorChangedListener(OnColorChangedListener l) { this.l = l; }

    @Override
    protected void onMeasure(int ws, int hs) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), ws),
                resolveSize((int) (48 * getResources().getDisplayMetrics().density), hs));
    }

    private float band() { return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) Math.max(1, cs.length); }

    /**
     * The library can lay bands out vertically or horizontally; this stub always draws them side
     * by side.
     */
    @Override
    protected void onDraw(Canvas c) {
        float bw = band(), x = getPaddingLeft(), t = getPaddingTop(), b = getHeight() - getPaddingBottom();
        for (int i = 0; i < cs.length; i++) {
            p.setStyle(Paint.Style.FILL);
            p.setColor(cs[i]);
            c.drawRect(x + i * bw, t, x + (i + 1) * bw, b, p);
            if (i == sel) {
                int lum = (Color.red(cs[i]) * 299 + Color.green(cs[i]) * 587 + Color.blue(cs[i]) * 114) / 1000;
                p.setColor(lum > 128 ? 0xff000000 : 0xffffffff);
                p.setStyle(Paint.Style.STROKE);
                p.setStrokeWidth(Math.max(2, bw / 12));
                float in = p.getStrokeWidth();
                c.drawRect(x + i * bw + in, t + in, x + (i + 1) * bw - in, b - in, p);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int a = e.getActionMasked();
        if (cs.length == 0 || a != MotionEvent.ACTION_DOWN && a != MotionEvent.ACTION_UP) return cs.length > 0;
        int i = Math.max(0, Math.min(cs.length - 1, (int) ((e.getX() - getPaddingLeft()) / band())));
        if (i != sel) {
            sel = i;
            invalidate();
            if (l != null) l.onColorChanged(cs[i]);
        }
        return true;
    }
}
