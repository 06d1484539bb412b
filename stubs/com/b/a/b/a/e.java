// Stands in for universal-image-loader's ImageSize under its shrunk name.
package com.b.a.b.a;

import com.nostra13.universalimageloader.core.assist.ImageSize;

public class e extends ImageSize {
    public e(int width, int height) {
        super(width, height);
    }
}
