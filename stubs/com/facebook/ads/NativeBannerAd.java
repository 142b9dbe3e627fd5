// Stand-in for the ad network SDK's native banner ad: never fills, so loading reports an error.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import java.util.List;

public class NativeBannerAd implements Ad {
    private NativeAdListener l;

    public NativeBannerAd(Context c, String placementId) {
    }

    public void setAdListener(NativeAdListener l) { this.l = l; }

    /** There is no ad to load: the listener gets onError at once. */
    public void loadAd() {
        if (l != null) l.onError(this, new AdError("No fill"));
    }

    public void unregisterView() {
    }

    public String getAdCallToAction() { return null; }

    public boolean hasCallToAction() { return false; }

    public String getAdvertiserName() { return null; }

    /** Nothing to bind: no ad is ever loaded. */
    public void registerViewForInteraction(View container, AdIconView icon, List<View> clickable) {
    }

    public void destroy() { l = null; }
}
