package com.norrifen.photovideomaker.ui.base;

import android.support.v7.app.b_2;

/** Base of the screens with the navigation drawer header. */
public class BaseActivity extends b_2 {
}
