// Stand-in for the discrete seek bar's compatibility helper: layout-pass check.
package org.adw.library.widgets.discreteseekbar.internal.compat;

import android.os.Build;
import android.view.View;

public class SeekBarCompat {
    /** Whether v is in a layout pass. */
    public static boolean isInLayout(View v) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && v.isInLayout();
    }
}
