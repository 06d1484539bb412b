// Stands in for universal-image-loader's RoundedBitmapDisplayer under its shrunk name.
package com.b.a.b.c;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class c extends RoundedBitmapDisplayer {
    public c(int cornerRadiusPixels) {
        super(cornerRadiusPixels);
    }
}
