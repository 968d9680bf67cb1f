package com.lormebex.threehundredxgame.model;

import android.graphics.drawable.Drawable;

/**
 * One installed app as AddGame lists it: its label, package name and icon.
 */
public class AppInfo {
    private final String appName;
    private final String packageName;
    private final Drawable appIcon;

    public AppInfo(String appName, String packageName, Drawable appIcon) {
        this.appName = appName;
        this.packageName = packageName;
        this.appIcon = appIcon;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }
}
