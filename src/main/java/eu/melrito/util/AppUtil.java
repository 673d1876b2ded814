/*
 * Checks whether a package with the given name is installed on the device.
 */
package eu.melrito.util;

import android.content.Context;
import android.content.pm.PackageManager;

public abstract class AppUtil {

    public static boolean isAppInstalled(String check_package, Context context) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed;
        try {
            // getPackageInfo throws NameNotFoundException when no such package exists, and that is
            // mapped to false. The returned info itself is not used.
            pm.getPackageInfo(check_package, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }
}
