// Stands in for universal-image-loader's DisplayImageOptions and its Builder under their shrunk names.
package com.b.a.b;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

public class c_2 {
    final DisplayImageOptions options;

    c_2(DisplayImageOptions options) {
        this.options = options;
    }

    public static class a_2 {
        private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        /** Drawable shown while loading. */
        public a_2 a(int drawableRes) {
            builder.showImageOnLoading(drawableRes);
            return this;
        }

        /** Drawable shown for an empty uri or a failed load. */
        public a_2 b(int drawableRes) {
            builder.showImageForEmptyUri(drawableRes).showImageOnFail(drawableRes);
            return this;
        }

        public a_2 b(boolean cacheInMemory) {
            builder.cacheInMemory(cacheInMemory);
            return this;
        }

        public a_2 c(boolean cacheOnDisk) {
            builder.cacheOnDisk(cacheOnDisk);
            return this;
        }

        public a_2 d(boolean considerExif) {
            builder.considerExifParams(considerExif);
            return this;
        }

        public a_2 d(int delayMillis) {
            builder.delayBeforeLoading(delayMillis);
            return this;
        }

        public a_2 a(Bitmap.Config config) {
            builder.bitmapConfig(config);
            return this;
        }

        public a_2 a(BitmapDisplayer displayer) {
            builder.displayer(displayer);
            return this;
        }

        public a_2 a(com.b.a.b.a.d scaleType) {
            builder.imageScaleType(ImageScaleType.valueOf(scaleType.name()));
            return this;
        }

        public c_2 a() {
            return new c_2(builder.build());
        }
    }
}
