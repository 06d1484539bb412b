// Stands in for universal-image-loader's NonViewAware (a view-less load target) under its shrunk name.
package com.b.a.b.e;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;

public class c extends NonViewAware {
    public c(com.b.a.b.a.e size, com.b.a.b.a.h scaleType) {
        super(size, ViewScaleType.valueOf(scaleType.name()));
    }
}
