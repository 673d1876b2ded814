package cz.solledor.nil.util;

import android.app.Activity;

/**
 * Callback interface needed by Permission class.
 * Use insted of overriding <code>onReqestPermissionsResult</code> method
 */
public interface PermissionCallback {

    /**
     * Callback method used by Permission class.
     */
    void permissionCallback();

    /**
     * Needed to call back ask for Permissions Activity and from it to do its stuff - settings
     *
     * @return activity
     */
    Activity getActivity();
}
