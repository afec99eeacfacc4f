/*
 * Mutable holder for one installed app's label, package name, icon and an on/off flag. Its fields
 * are public and can also be reached through plain getters and setters.
 */
package com.melvarel.automatiscroll.models;

import android.graphics.drawable.Drawable;

public class PhoneAppModel {
    public String appName;
    public String appPackageName;
    public Drawable appIcon;
    /**
     * Defaults to false until set.
     */
    public boolean checked;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
