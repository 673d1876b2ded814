package cz.solledor.nil.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.preference.PreferenceManager;

import cz.solledor.nil.App;

import java.util.Locale;

public abstract class Configuration {

    /**
     * Permanently remove value from <code>SharedPreferences</code>.
     *
     * @param key
     */
    public static void remove(Context context, String key) {
        // commit() writes synchronously on the calling thread, unlike apply().
        SharedPreferences.Editor pref_editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        pref_editor.remove(key);
        pref_editor.commit();
    }

    /**
     * Store key and value in <code>SharedPreferences</code>.
     *
     * @param context holds context
     * @param key     holds key for storing value
     * @param flag    value for storing
     */
    public static void set(Context context, String key, Boolean flag) {
        SharedPreferences.Editor pref_editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        pref_editor.putBoolean(key, flag);
        pref_editor.commit();
    }

    /**
     * Store key and value in <code>SharedPreferences</code>.
     *
     * @param context holds context
     * @param key     holds key for storing value
     * @param number  value for storing
     */
    public static void set(Context context, String key, Integer number) {
        SharedPreferences.Editor pref_editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Unboxing a null Integer here throws NullPointerException; the same holds for the Boolean
        // setter.
        pref_editor.putInt(key, number);
        pref_editor.commit();
    }

    /**
     * Store key and value in <code>SharedPreferences</code>.
     *
     * @param context holds context
     * @param key     holds key for storing value
     * @param string  value for storing
     */
    public static void set(Context context, String key, String string) {
        SharedPreferences.Editor pref_editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        pref_editor.putString(key, string);
        pref_editor.commit();
    }

    /**
     * Get key value from <code>SharedPreferences</code>
     *
     * @param context holds context
     * @param key     holds key for storing value
     * @return boolean value of given key
     */
    public static Boolean getBoolean(Context context, String key, Boolean defaultBool) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultBool);
    }

    /**
     * Get key value from <code>SharedPreferences</code>
     *
     * @param context holds context
     * @param key     holds key for storing value
     * @return integer value of given key
     */
    public static Integer getInt(Context context, String key, Integer defaultInt) {
        // A null defaultInt throws on unboxing when passed to getInt.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultInt);
    }

    /**
     * Get key value from <code>SharedPreferences</code>
     *
     * @param context holds context
     * @param key     holds key for storing value
     * @return string value of given key
     */
    public static String getString(Context context, String key, String defaultStr) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultStr);
    }

    /**
     * Check whether given flag is set in integer value stored under key.
     *
     * @param context holds context
     * @return <code>true</code> if flag is set
     */
    public static boolean isFlagSet(Context context, String key, int flag) {
        int test = PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
        // Any common bit counts, so a multi-bit flag is reported set when only one of its bits is
        // stored; a missing key reads as 0 and gives false.
        return (test & flag) > 0;
    }

    /**
     * Get language value from <code>Locale</code>
     *
     * @return string with selected language
     */
    public static String getLocaleLanguage() {
        String result;
        // US locale gets "-us" suffix appended to the language
        if (Locale.getDefault().getCountry().equals("US")) {
            // Only country US gets the suffix, for example "en-us"; every other locale yields the
            // bare language code such as "en" or "cs".
            result = Locale.getDefault().getLanguage() + "-us";
        } else {
            result = Locale.getDefault().getLanguage();
        }

        return result;
    }

    /**
     * Detects whether application version is debug or not.
     *
     * @param context holds context
     * @return <code>true</code> if application is debug version
     */
    public static boolean isDebugBuild(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;

        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // A missing package leaves pi null and the result false, so failure to look up reads as a
        // release build.
        return ((pi != null) && ((pi.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0));
    }

    /**
     * Detects if device is equipped with camera. Note that simulators may (on older Android releases) report
     * that camera is present even though it is not!
     *
     * @return <code>true</code> if camera is present
     */
    public static boolean hasCamera() {
        boolean result = false;
        PackageManager pm = App.getContext().getPackageManager();

        // first check
        result = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);

        /**
         * check this the old fashioned way too, by trying to open the camera
         */
        if (result) {
            try {
                // Opening holds the camera exclusively; it must be released at once or other users
                // of the camera fail.
                Camera c = Camera.open();

                if (c == null) {
                    // camera cannot be used
                    result = false;
                } else {
                    result = true;

                    c.release();
                }
            } catch (Exception e) {
            }
        }

        return result;
    }
}
