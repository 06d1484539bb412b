// Stands in for Google Mobile Ads' InterstitialAd (shrunk name): a plain stand-in that never has an ad loaded.
package com.google.android.gms.ads;

import android.content.Context;

public class g {
    public g(Context context) {
    }

    /** Sets the ad unit id. */
    public void a(String adUnitId) {
    }

    /** Requests an ad; none ever arrives. */
    public void a(c_2 request) {
    }

    /** Whether an ad is loaded: never. */
    public boolean a() {
        return false;
    }

    /** Sets the listener; with no ad it is never called. */
    public void a(a_2 listener) {
    }

    /** Shows the ad; with none loaded nothing shows. */
    public void b() {
    }
}
