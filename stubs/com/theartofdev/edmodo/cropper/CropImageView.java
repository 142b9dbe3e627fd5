// Stand-in for the image cropper library's CropImageView: shows the image with a crop window
// (optionally square, inset by a padding ratio) and thirds guidelines.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.widget.ImageView;

/**
 * Has no touch handling, so the crop window stays where setImage put it; the library's view lets
 * the user drag and resize it.
 */
public class CropImageView extends ImageView {
    public enum Guidelines { ON }

    private final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bmp;
    private Guidelines gl;
    private final Rect crop = new Rect();

    public CropImageView(Context c) {
        super(c);
        p.setStyle(Paint.Style.STROKE);
    }

    /** Shows b and places the crop window: the padded area, or the largest centred square in it. */
    void setImage(Bitmap b, boolean square, float pad, Guidelines g) {
        bmp = b;
        gl = g;
        int w = b.getWidth(), h = b.getHeight();
        pad = Math.max(0, Math.min(pad, 0.49f));
        int l = Math.round(w * pad), t = Math.round(h * pad), cw = w - 2 * l, ch = h - 2 * t;
        if (square) {
            int s = Math.min(cw, ch);
            l += (cw - s) / 2;
            t += (ch - s) / 2;
            cw = ch = s;
        }
        crop.set(l, t, l + Math.max(1, cw), t + Math.max(1, ch));
        setImageBitmap(b);
    }

    /** The part of the image inside the crop window. */
    Bitmap getCroppedImage() { return Bitmap.createBitmap(bmp, crop.left, crop.top, crop.width(), crop.height()); }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        if (bmp == null) return;
        RectF r = new RectF(crop);
        getImageMatrix().mapRect(r);
        r.offset(getPaddingLeft(), getPaddingTop());
        c.save();
        c.clipRect(r, Region.Op.DIFFERENCE);
        c.drawColor(0x99000000);
        c.restore();
        p.setColor(0xffffffff);
        p.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        c.drawRect(r, p);
        if (gl == Guidelines.ON) {
            p.setStrokeWidth(1);
            for (int i = 1; i < 3; i++) {
                float x = r.left + r.width() * i / 3, y = r.top + r.height() * i / 3;
                c.drawLine(x, r.top, x, r.bottom, p);
                c.drawLine(r.left, y, r.right, y, p);
            }
        }
    }
}
