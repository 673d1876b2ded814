package cz.solledor.nil.util;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * - check if Google Play Services are installed
 * - show dialog if not
 */
public abstract class GooglePlayService {

    /**
     * If Google Play Services are not installed show exception dialog.
     *
     * @param context activity used to show the dialog
     */
    public static boolean isAvailable(Context context) {
        boolean flag = true;

        int flagGoogleAPI = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        // Only these three results get a dialog, since the user can resolve them; any other
        // non-success just returns false.
        if (flagGoogleAPI == ConnectionResult.SERVICE_MISSING ||
                flagGoogleAPI == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED ||
                flagGoogleAPI == ConnectionResult.SERVICE_DISABLED) {
            // show error dialog for errors the user can resolve
            final Activity activity = (Activity) context;
            // The request code 1 comes back to the activity's result handling when the dialog is
            // resolved.
            GooglePlayServicesUtil.getErrorDialog(flagGoogleAPI, activity, 1).show();
        }
        if (flagGoogleAPI != ConnectionResult.SUCCESS) {
            flag = false;
        }
        return flag;
    }
}
