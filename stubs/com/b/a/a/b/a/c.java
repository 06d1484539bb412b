// Stands in for universal-image-loader's WeakMemoryCache under its shrunk name.
package com.b.a.a.b.a;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;

public class c extends WeakMemoryCache {
}
