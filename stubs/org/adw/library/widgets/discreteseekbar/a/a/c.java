// Stand-in for the discrete seek bar's compatibility helper: layout-pass check.
package org.adw.library.widgets.discreteseekbar.a.a;

import android.os.Build;
import android.view.View;

public class c {
    /** Whether v is in a layout pass. */
    public static boolean a(View v) {
        return Build.VERSION.SDK_INT >= 18 && v.isInLayout();
    }
}
