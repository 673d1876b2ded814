package cz.solledor.nil.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cz.solledor.nil.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Class used for manipulating with Android app required Permissions class.
 */
public class Permission {
    public PermissionCallback listener;
    /**
     * Maps permission name to its description; insertion order fixes the order of requests and
     * reason text.
     */
    public LinkedHashMap permissionsList = new LinkedHashMap<>();
    public ArrayList permissionsNeeded = new ArrayList<>();
    public StringBuilder reason = new StringBuilder();
    public boolean required = true;

    /**
     * Constructor.
     *
     * @param listener callback of listener class
     */
    public Permission(PermissionCallback listener) {
        this.listener = listener;
    }

    /**
     * Constructor.
     *
     * @param listener          callback of listener class
     * @param permission        required
     * @param textPermissionRid resource to describe permission
     */
    public Permission(PermissionCallback listener, final String permission, int textPermissionRid) {
        this.listener = listener;

        addPermission(permission, textPermissionRid);
    }

    /**
     * Add permission to permission list.
     *
     * @param permission        required
     * @param textPermissionRid resource to describe permission
     */
    public void addPermission(final String permission, int textPermissionRid) {
        String title = listener.getActivity().getString(textPermissionRid);

        // Adding the same permission again replaces its description and does not duplicate the
        // request.
        permissionsList.put(permission, title);
    }

    /**
     * Run checkPermissions.
     */
    public void check() {
        // The same request code must be matched where the permission result is received.
        final int permissionCheck = 167;
        boolean showRationale;
        // This also rebuilds permissionsNeeded and reason, so it must run before their size and
        // text are read.
        showRationale = checkPermission();
        int sizeToReq = permissionsNeeded.size();
        if (sizeToReq > 0) {
            // if some permission(s) requested by application is denied then check showRationale
            // Permission denied but user asked this activity to show rationale
            // Reasons are shown in a Toast summarised from all needed permissions
            // After this the Android Settings app is started to manually enable needed permissions
            Activity activity = listener.getActivity();
            if (showRationale) {
                Toast myToast = Toast.makeText(activity, reason, Toast.LENGTH_LONG);
                myToast.show();
                // After the Toast, the settings screen opens only when required is true; otherwise
                // nothing further happens.
                startApplicationDetailsActivity();
            } else {
                // No rationale to show: request needed permissions from the system

                if (activity instanceof BaseFragmentActivity) {
                    ((BaseFragmentActivity) activity).setPermissionCallback(listener);
                }

                ActivityCompat.requestPermissions(activity,
                        (String[]) permissionsNeeded.toArray(new String[sizeToReq]),
                        permissionCheck);
            }
        } else {
            // All permissions already granted, so the callback runs at once without any dialog.
            listener.permissionCallback();
        }
    }

    /**
     * Run standard checkPermission for every required permission.
     *
     * @return <code>true</code> found permission with some rationale
     */
    public final boolean checkPermission() {
        // ask every permission need for each added
        boolean showRationale = false;
        // Both collections are reset on each call, so repeated checks never pile up old entries.
        permissionsNeeded.clear();
        reason.setLength(0);
        if (permissionsList.size() > 0) {
            Activity activity = listener.getActivity();
            for (Map.Entry entry : (Set<Map.Entry>) permissionsList.entrySet()) {
                String permission = (String) entry.getKey();
                int permissionState = ContextCompat.checkSelfPermission(activity,
                        permission);
                if (permissionState != PackageManager.PERMISSION_GRANTED) {
                    permissionsNeeded.add(permission);
                    // Descriptions are appended with no separator between them.
                    reason.append((String) entry.getValue());
                    // One permission needing rationale is enough; later ones are not queried.
                    if (!showRationale) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                                permission)) {
                            showRationale = true;
                        }
                    }
                }
            }
        }
        return showRationale;
    }

    /**
     * Set required parameter.
     *
     * @param required parameter
     */
    public void setRequired(boolean required) {
        this.required = required;
    }

    /**
     * Start application details activity.
     */
    public final void startApplicationDetailsActivity() {
        if (required) {
            Activity activity = listener.getActivity();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.parse("package:" + activity.getPackageName());
            intent.setData(uri);
            activity.startActivity(intent);
        }
    }
}
