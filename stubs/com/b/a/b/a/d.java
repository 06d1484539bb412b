// Stands in for universal-image-loader's ImageScaleType under its shrunk name (the constant the code uses).
package com.b.a.b.a;

public enum d {
    IN_SAMPLE_POWER_OF_2
}
