// Stands in for universal-image-loader's ImageLoadingListener under its shrunk name.
package com.b.a.b.f;

import android.graphics.Bitmap;
import android.view.View;

public interface a_2 {
    /** Loading started. */
    void a(String uri, View view);

    /** Loading failed. */
    void a(String uri, View view, com.b.a.b.a.b_2 reason);

    /** Loading complete. */
    void a(String uri, View view, Bitmap bitmap);

    /** Loading cancelled. */
    void b(String uri, View view);
}
