// Stands in for universal-image-loader's ImageLoader (com.nostra13.universalimageloader.core.ImageLoader) under its shrunk name.
package com.b.a.b;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.b.a.b.f.a_2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class d_2 extends ImageLoader {
    private static d_2 instance;
    private Context context;

    public static synchronized d_2 a() {
        if (instance == null) {
            instance = new d_2();
        }
        return instance;
    }

    /** init; a configuration for another application (a new host run) replaces the old one. */
    public synchronized void a(e_2 configuration) {
        if (isInited() && context != configuration.context) {
            destroy();
        }
        if (!isInited()) {
            context = configuration.context;
        }
        init(configuration.configuration);
    }

    public void a(String uri, ImageView imageView) {
        displayImage(path(uri), imageView);
    }

    public void a(String uri, ImageView imageView, c_2 options) {
        displayImage(path(uri), imageView, options.options);
    }

    public void a(String uri, a_2 listener) {
        loadImage(path(uri), listener(listener));
    }

    public void a(String uri, com.b.a.b.e.c target, c_2 options, a_2 listener) {
        displayImage(path(uri), target, options.options, listener(listener));
    }

    public void d() {
        clearMemoryCache();
    }

    public void b() {
        destroy();
    }

    /** A plain file path is loaded as a file:// uri. */
    private static String path(String uri) {
        return uri != null && uri.startsWith("/") ? "file://" + uri : uri;
    }

    private static ImageLoadingListener listener(final a_2 l) {
        return new ImageLoadingListener() {
            public void onLoadingStarted(String uri, View view) {
                l.a(uri, view);
            }

            public void onLoadingFailed(String uri, View view, FailReason reason) {
                l.a(uri, view, new com.b.a.b.a.b_2(reason));
            }

            public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
                l.a(uri, view, bitmap);
            }

            public void onLoadingCancelled(String uri, View view) {
                l.b(uri, view);
            }
        };
    }
}
