/*
 * Reads this app's version name, version code and display label from the package manager, querying
 * afresh on each call. A failed lookup of the app's own package is rethrown as an unchecked
 * IllegalStateException.
 */
package com.fenvero.gamebox;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 本应用的版本与名称
 */
public class AppInfo {

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String versionName(Context context) {
        return packageInfo(context).versionName;
    }

    public static int versionCode(Context context) {
        return packageInfo(context).versionCode;
    }

    public static String appName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
