package com.lormebex.threehundredxgame.model;

/**
 * One chosen game as the game database stores it; appIcon holds the icon as a PNG data URI.
 */
public class GameInfo {
    private final String appName;
    private final String packageName;
    private final String appIcon;

    public GameInfo(String appName, String packageName, String appIcon) {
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

    public String getAppIcon() {
        return appIcon;
    }
}
