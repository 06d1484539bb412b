// Stands in for Google Mobile Ads' AdListener under its plain name (maps onto a_2).
package com.google.android.gms.ads;

public class AdListener extends a_2 {
}
