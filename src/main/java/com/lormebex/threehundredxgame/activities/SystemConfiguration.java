package com.lormebex.threehundredxgame.activities;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window settings shared by the full-screen activities.
 */
public class SystemConfiguration {

    public enum IconColor {
        ICON_LIGHT
    }

    /**
     * Lays the activity out behind a transparent status bar. ICON_LIGHT, the only colour, leaves
     * out the light status bar flag, so the bar's icons stay light.
     */
    public static void setTransparentStatusBar(Activity activity, IconColor iconColor) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
}
