// Stand-in for the mobile ads SDK's interstitial ad: never loads, so there is never anything to
// show.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context c) {
    }

    public void setAdUnitId(String id) {
    }

    /** No ad is ever served. */
    public void loadAd(AdRequest r) {
    }

    public boolean isLoaded() { return false; }

    /** Nothing loaded, nothing shown. */
    public void show() {
    }

    /** Never called back: no ad opens or closes. */
    public void setAdListener(AdListener l) {
    }
}
