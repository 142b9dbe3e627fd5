// Stand-in for the discrete seek bar's bubble drawable: a filled teardrop (circle over a point)
// in one colour.
package org.adw.library.widgets.discreteseekbar.internal.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class MarkerDrawable extends Drawable {
    /** Told when the bubble has finished closing or opening. */
    public interface MarkerAnimationListener {
        void onClosingComplete();

        void onOpeningComplete();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public MarkerDrawable(int color) { paint.setColor(color); }

    /**
     * The library's drawable animates between a closed circle and the open teardrop, with
     * state-dependent colours; this stub draws only the static teardrop in its one colour.
     */
    @Override
    public void draw(Canvas c) {
        Rect r = getBounds();
        float rad = r.width() / 2f, cx = r.exactCenterX(), cy = r.top + rad, k = rad * 0.7071f;
        path.reset();
        path.addCircle(cx, cy, rad, Path.Direction.CW);
        if (r.bottom > cy + rad) {
            path.moveTo(cx - k, cy + k);
            path.lineTo(cx, r.bottom);
            path.lineTo(cx + k, cy + k);
            path.close();
        }
        c.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) { paint.setAlpha(alpha); invalidateSelf(); }

    @Override
    public void setColorFilter(ColorFilter f) { paint.setColorFilter(f); invalidateSelf(); }

    @Override
    public int getOpacity() { return PixelFormat.TRANSLUCENT; }
}
