/*
 * Holds only the callback for a click on the menu header.
 */
package com.norrifen.photovideomaker.ui.base;

import android.view.View;

public class NavigationDrawer {

    public interface NavigationDrawerListener {
        void onGlobalMenuHeaderClick(View v);
    }
}
