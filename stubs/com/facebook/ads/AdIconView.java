// Stand-in for the ad network SDK's ad icon view: a plain view.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdIconView extends View {
    public AdIconView(Context c) { super(c); }

    public AdIconView(Context c, AttributeSet a) { super(c, a); }
}
