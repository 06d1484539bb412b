package com.norrifen.photovideomaker.ui.base;

import android.support.v7.app.AppCompatActivity;

/** Base of the screens with the navigation drawer header. */
public class BaseActivity extends AppCompatActivity {
}
