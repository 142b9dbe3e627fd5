// Stand-in for the colour wheel library's selection callback.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int color);
}
