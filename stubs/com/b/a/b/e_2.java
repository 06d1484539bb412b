// Stands in for universal-image-loader's ImageLoaderConfiguration and its Builder under their shrunk names.
package com.b.a.b;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class e_2 {
    final ImageLoaderConfiguration configuration;
    final Context context;

    e_2(ImageLoaderConfiguration configuration, Context context) {
        this.configuration = configuration;
        this.context = context;
    }

    public static class a_2 {
        private final ImageLoaderConfiguration.Builder builder;
        private final Context context;

        public a_2(Context context) {
            this.context = context.getApplicationContext();
            builder = new ImageLoaderConfiguration.Builder(context);
        }

        public a_2 a(com.b.a.a.b.a.c memoryCache) {
            builder.memoryCache(memoryCache);
            return this;
        }

        public a_2 a(c_2 defaultOptions) {
            builder.defaultDisplayImageOptions(defaultOptions.options);
            return this;
        }

        public e_2 a() {
            return new e_2(builder.build(), context);
        }
    }
}
