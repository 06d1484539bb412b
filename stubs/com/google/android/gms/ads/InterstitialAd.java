// Stands in for Google Mobile Ads' InterstitialAd: a plain stand-in that never has an ad loaded.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    /**
     * The id is ignored here; the library keeps it and needs it to load ads.
     */
    public void setAdUnitId(String adUnitId) {
    }

    /** Requests an ad; none ever arrives. */
    public void loadAd(AdRequest request) {
    }

    /** Whether an ad is loaded: never. */
    public boolean isLoaded() {
        return false;
    }

    /** Sets the listener; with no ad it is never called. */
    public void setAdListener(AdListener listener) {
    }

    /** Shows the ad; with none loaded nothing shows. */
    public void show() {
    }
}
