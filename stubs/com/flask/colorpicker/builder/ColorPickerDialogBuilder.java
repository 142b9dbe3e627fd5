// Stand-in for the colour wheel library's dialog builder: an alert dialog holding a
// ColorPickerView.
package com.flask.colorpicker.builder;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;

public class ColorPickerDialogBuilder {
    private final AlertDialog.Builder b;
    private final ColorPickerView v;

    private ColorPickerDialogBuilder(Context c) {
        b = new AlertDialog.Builder(c);
        v = new ColorPickerView(c);
        b.setView(v);
    }

    public static ColorPickerDialogBuilder with(Context c) { return new ColorPickerDialogBuilder(c); }

    public ColorPickerDialogBuilder setTitle(String t) { b.setTitle(t); return this; }

    public ColorPickerDialogBuilder initialColor(int color) { v.setSelectedColor(color); return this; }

    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE t) { v.setWheelType(t); return this; }

    /** Number of rings of colour dots. */
    public ColorPickerDialogBuilder density(int density) { v.setDensity(density); return this; }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener l) { v.setOnColorSelectedListener(l); return this; }

    public ColorPickerDialogBuilder setPositiveButton(String t, final ColorPickerClickListener l) {
        // allColors here holds just the selected colour, where the library passes the picker's
        // full colour array.
        b.setPositiveButton(t, (d, w) -> {
            int c = v.getSelectedColor();
            l.onClick(d, c, new Integer[]{c});
        });
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(String t, DialogInterface.OnClickListener l) { b.setNegativeButton(t, l); return this; }

    /** Builds the dialog without showing it. */
    public AlertDialog build() { return b.create(); }
}
