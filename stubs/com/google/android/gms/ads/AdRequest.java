// Stands in for Google Mobile Ads' AdRequest and its Builder under their plain names (maps onto c_2).
package com.google.android.gms.ads;

public class AdRequest extends c_2 {
    public static class Builder {
        public AdRequest a() {
            return new AdRequest();
        }
    }
}
