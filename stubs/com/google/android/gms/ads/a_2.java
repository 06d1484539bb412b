// Stands in for Google Mobile Ads' AdListener (shrunk name); the stand-in ads never call it.
package com.google.android.gms.ads;

public class a_2 {
    /** The ad was closed. */
    public void a() {
    }
}
