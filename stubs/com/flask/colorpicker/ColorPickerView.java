// Stand-in for the colour wheel library's ColorPickerView: rings of colour dots (hue by angle,
// saturation by radius); touching picks the nearest dot.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {
    /**
     * Only FLOWER is defined in this stub; the library's WHEEL_TYPE also offers CIRCLE.
     */
    public enum WHEEL_TYPE { FLOWER }

    private final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
    private WHEEL_TYPE type = WHEEL_TYPE.FLOWER;
    private int rings = 10, sel = Color.WHITE, n;
    private float[] xs, ys, rs;
    private int[] cs;
    private OnColorSelectedListener l;

    public ColorPickerView(Context c) { super(c); }

    public void setWheelType(WHEEL_TYPE t) { type = t; layoutDots(); }

    public void setDensity(int d) { rings = Math.max(2, d); layoutDots(); }

    public void setSelectedColor(int c) { sel = c; invalidate(); }

    public int getSelectedColor() { return sel; }

    public void setOnColorSelectedListener(OnColorSelectedListener l) { this.l = l; }

    @Override
    protected void onMeasure(int ws, int hs) {
        int s = MeasureSpec.getMode(ws) == MeasureSpec.UNSPECIFIED || MeasureSpec.getSize(ws) == 0 ? 300 : MeasureSpec.getSize(ws);
        if (MeasureSpec.getMode(hs) != MeasureSpec.UNSPECIFIED && MeasureSpec.getSize(hs) > 0) s = Math.min(s, MeasureSpec.getSize(hs));
        setMeasuredDimension(s, s);
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) { layoutDots(); }

    /** Ring i holds 6*i dots (1 in the centre); a flower's dots grow towards the rim. */
    private void layoutDots() {
        float half = Math.min(getWidth(), getHeight()) / 2f, step = half / rings;
        n = 1 + 3 * rings * (rings - 1);
        xs = new float[n]; ys = new float[n]; rs = new float[n]; cs = new int[n];
        int k = 0;
        for (int i = 0; i < rings; i++) {
            int count = Math.max(1, 6 * i);
            float r = step * i, f = (float) i / (rings - 1);
            for (int j = 0; j < count; j++, k++) {
                double a = 2 * Math.PI * (j + (i % 2) * 0.5) / count;
                xs[k] = half + r * (float) Math.cos(a);
                ys[k] = half - r * (float) Math.sin(a);
                rs[k] = step * 0.45f * (type == WHEEL_TYPE.FLOWER ? 0.5f + 0.5f * f : 1);
                cs[k] = Color.HSVToColor(new float[]{(float) Math.toDegrees(a), f, 1});
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas c) {
        p.setStyle(Paint.Style.FILL);
        for (int k = 0; k < n; k++) {
            p.setColor(cs[k]);
            c.drawCircle(xs[k], ys[k], rs[k], p);
        }
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(3);
        for (int k = 0; k < n; k++) {
            if (cs[k] != sel) continue;
            p.setColor(0xff000000);
            c.drawCircle(xs[k], ys[k], rs[k] + 3, p);
            p.setColor(0xffffffff);
            c.drawCircle(xs[k], ys[k], rs[k] + 6, p);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int act = e.getActionMasked();
        if (n == 0 || act != MotionEvent.ACTION_DOWN && act != MotionEvent.ACTION_MOVE) return n > 0;
        int best = 0;
        float bd = Float.MAX_VALUE;
        for (int k = 0; k < n; k++) {
            float dx = xs[k] - e.getX(), dy = ys[k] - e.getY(), d = dx * dx + dy * dy;
            if (d < bd) { bd = d; best = k; }
        }
        if (act == MotionEvent.ACTION_DOWN || cs[best] != sel) {
            sel = cs[best];
            invalidate();
            if (l != null) l.onColorSelected(sel);
        }
        return true;
    }
}
