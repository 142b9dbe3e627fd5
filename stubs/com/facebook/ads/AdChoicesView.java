// Stand-in for the ad network SDK's ad choices view: a plain view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {
    public AdChoicesView(Context c, NativeBannerAd ad, boolean expandable) { super(c); }
}
