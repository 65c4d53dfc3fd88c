/*
 * Stand-in for com.githang:status-bar-compat (not served here): the two calls the app makes,
 * written from its callers.
 */
package com.githang.statusbar;

import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarCompat {

    /** Colours the status bar; a light bar gets dark icons. */
    public static void setStatusBarColor(Window window, int color, boolean lightStatusBar) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(lightStatusBar ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /** Puts the action bar container (found by its id) back at the top of the window. */
    public static void resetActionBarContainerTopMargin(Window window, int containerId) {
        View container = window.findViewById(containerId);
        if (container != null && container.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) container.getLayoutParams()).topMargin = 0;
            container.requestLayout();
        }
    }
}
