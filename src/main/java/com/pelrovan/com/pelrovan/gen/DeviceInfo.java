/*
 * Static helpers that turn a Context into text: the display size from the resources' display
 * metrics, and the version name of the app's own package.
 */
package com.pelrovan.com.pelrovan.gen;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

public class DeviceInfo {

    //the display's size in pixels as <width>x<height>
    public static String getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    //the host app's version name
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup yields an empty version instead of an exception.
            return "";
        }
    }
}
