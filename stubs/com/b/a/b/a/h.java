// Stands in for universal-image-loader's ViewScaleType under its shrunk name (the constant the code uses).
package com.b.a.b.a;

public enum h {
    CROP
}
