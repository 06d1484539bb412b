// Stands in for Google Mobile Ads' AdListener; the stand-in ads never call it.
package com.google.android.gms.ads;

/**
 * Only onAdClosed exists here; the library's AdListener also has callbacks for loading, failing
 * and opening.
 */
public class AdListener {
    /** The ad was closed. */
    public void onAdClosed() {
    }
}
