package org.nordavia.lib.app;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtil {

    /**
     * True when an app with the given package name is installed.
     */
    public static boolean isInstalled(Context context, String packageName) {
        try {
            // Flags 0 fetch the bare package info, since only existence matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is reported by this exception, so this is the normal false path.
            return false;
        }
    }
}
