/*
 * Keeps process-wide app state in static fields: the selected group, the selected unit and the
 * server address. The group and the address are read from Configuration on first access and
 * written back when set. Screen-size helpers classify the device as phone or tablet, and the
 * startActivity methods use that to pick an activity variant. Each launcher copies the current
 * group and unit into the intent extras, chooses the plain or "Tablet"-suffixed class, starts it,
 * and applies the app's enter and leave animations.
 */
package eu.melrito.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import cz.solledor.nil.App;

import eu.melrito.model.Group;
import eu.melrito.model.unit.Unit;

import nv.logistic.R;

public abstract class AppState {
    /**
     * Cache for the server address. It stays null until getServerAddress loads it or
     * setServerAddresse assigns it.
     */
    public static String serverAddresse;
    public static Unit unit;
    /**
     * Selected group. Null means getActualGroup rebuilds it from the stored group id on its next
     * call.
     */
    public static Group group = null;

    /**
     * Screen size codes returned by getScreenSize. Only LARGE and XLARGE count as tablet in
     * isTablet.
     */
    public final static Integer SCREEN_UNDEFINED = 0;
    public final static Integer SCREEN_SMALL = 1;
    public final static Integer SCREEN_NORMAL = 2;
    public final static Integer SCREEN_LARGE = 3;
    public final static Integer SCREEN_XLARGE = 4;

    public static Group getActualGroup() {
        // Lazy restore: the new Group carries only the id persisted by setActualGroup, and its
        // other fields keep their defaults. With nothing stored, the default "0" gives id 0.
        if (group == null) {
            group = new Group();
            String groupId = Configuration.getString(App.getContext(), Configuration.GROUP_ID, "0");
            group.setId(Integer.parseInt(groupId));
        }
        return group;
    }

    /**
     * May return null until setActualUnit is called, and the launchers below put whatever it
     * returns into the extras.
     */
    public static Unit getActualUnit() {
        return unit;
    }

    public static Integer getScreenSize(Context context) {

        // screenLayout packs several flags, so the size bits are masked out before being compared
        // with each size constant.
        if ((context.getResources().getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK) == android.content.res.Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            return SCREEN_XLARGE;
        }

        if ((context.getResources().getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK) == android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return SCREEN_LARGE;
        }

        if ((context.getResources().getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK) == android.content.res.Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            return SCREEN_NORMAL;
        }

        if ((context.getResources().getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK) == android.content.res.Configuration.SCREENLAYOUT_SIZE_SMALL) {
            return SCREEN_SMALL;
        } else
            return SCREEN_UNDEFINED;
    }

    public static String getServerAddress() {
        // The stored address is read only once per process, and later calls return the cached
        // field, so changes must go through setServerAddresse to be seen.
        if (serverAddresse == null)
            serverAddresse = Configuration.getString(App.getContext(), Configuration.SERVER_ADDRESS, Configuration.DEFAULT_SERVER_ADDRESS);
        return serverAddresse;
    }

    public static String getUserNick() {
        return Configuration.getString(App.getContext(), Configuration.USER_NICK, "");
    }

    public static boolean isTablet(Context context) {

        Integer screenSize = getScreenSize(context);

        return screenSize.equals(SCREEN_LARGE) || screenSize.equals(SCREEN_XLARGE);
    }

    /**
     * With info false, the group lives only in memory and is lost when the process restarts. With
     * info true, its id is also persisted so getActualGroup can restore it.
     */
    public static void setActualGroup(Group group, boolean info) {
        AppState.group = group;
        if (info)
            Configuration.set(App.getContext(), Configuration.GROUP_ID, group.getId().toString());
    }

    public static void setActualUnit(Unit unit) {
        AppState.unit = unit;
    }

    public static void setServerAddresse(String serverAddresse) {
        AppState.serverAddresse = serverAddresse;
        Configuration.set(App.getContext(), Configuration.SERVER_ADDRESS, serverAddresse);
    }

    public static void startActivity(Activity caller, Intent intent) {

        // Requires an explicit intent with a component set, since the class name drives the
        // variant switch below.
        String intentClassName = intent.getComponent().getClassName();

        // getExtras returns a copy of the intent's extras. The group and unit are added to that
        // copy and written back with putExtras, which keeps any extras the caller set.
        Bundle bundle = intent.getExtras();
        if (bundle == null)
            bundle = new Bundle();
        bundle.putParcelable("group", getActualGroup());
        bundle.putParcelable("unit", getActualUnit());
        intent.putExtras(bundle);

        // On tablets switch to the "...Tablet" activity variant if it exists, on phones back to the plain one
        if (isTablet(caller)) {

            // Compares the last six characters with "Tablet". For example, "x.MapActivity" on a
            // tablet is retried as "x.MapActivityTablet", and if no such class exists the original
            // intent is started unchanged.
            if (intentClassName.substring(intentClassName.length() - 6).equals("Tablet"))
                caller.startActivity(intent);
            else {
                try {
                    intent.setClass(caller, Class.forName(intentClassName + "Tablet"));
                    caller.startActivity(intent);
                } catch (ClassNotFoundException e) {
                    caller.startActivity(intent);
                }
            }
        } else {
            // On phones a "...Tablet" target is stripped back to its plain class, so
            // "x.MapActivityTablet" becomes "x.MapActivity".
            if (intentClassName.substring(intentClassName.length() - 6).equals("Tablet")) {
                try {
                    intent.setClass(caller, Class.forName(intentClassName.substring(0, intentClassName.length() - 6)));
                    caller.startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else
                caller.startActivity(intent);
        }

        // Called right after the activity is started, so the custom animations replace the default
        // transition.
        caller.overridePendingTransition(R.anim.animation_enter,
                R.anim.animation_leave);
    }

    /**
     * Same flow as the Activity overload, but the launch goes through the fragment, and the tablet
     * check and animation use its host activity, so the fragment must be attached.
     */
    public static void startActivity(Fragment caller, Intent intent) {

        String intentClassName = intent.getComponent().getClassName();

        Bundle bundle = intent.getExtras();
        if (bundle == null)
            bundle = new Bundle();
        bundle.putParcelable("group", getActualGroup());
        bundle.putParcelable("unit", getActualUnit());
        intent.putExtras(bundle);

        // On tablets switch to the "...Tablet" activity variant if it exists, on phones back to the plain one
        if (isTablet(caller.getActivity())) {

            if (intentClassName.substring(intentClassName.length() - 6).equals("Tablet"))
                caller.startActivity(intent);
            else {
                try {
                    intent.setClass(caller.getActivity(), Class.forName(intentClassName + "Tablet"));
                    caller.startActivity(intent);
                } catch (ClassNotFoundException e) {
                    caller.startActivity(intent);
                }
            }
        } else {
            if (intentClassName.substring(intentClassName.length() - 6).equals("Tablet")) {
                try {
                    intent.setClass(caller.getActivity(), Class.forName(intentClassName.substring(0, intentClassName.length() - 6)));
                    caller.startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else
                caller.startActivity(intent);
        }

        caller.getActivity().overridePendingTransition(R.anim.animation_enter,
                R.anim.animation_leave);
    }

    /**
     * Result-returning variant of the fragment launcher. Whichever class variant is chosen, the
     * result reaches the fragment's onActivityResult with requestCode.
     */
    public static void startActivityForResult(Fragment caller, Intent intent, int requestCode) {

        String intentClassName = intent.getComponent().getClassName();

        Bundle bundle = intent.getExtras();
        if (bundle == null)
            bundle = new Bundle();
        bundle.putParcelable("group", getActualGroup());
        bundle.putParcelable("unit", getActualUnit());
        intent.putExtras(bundle);

        // The host activity is fetched once and reused for the tablet check, the class lookup
        // context and the transition.
        Activity activity = caller.getActivity();
        
        // On tablets switch to the "...Tablet" activity variant if it exists, on phones back to the plain one
        if (isTablet(activity)) {

            if (intentClassName.substring(intentClassName.length() - 6).equals("Tablet"))
                caller.startActivityForResult(intent, requestCode);
            else {
                try {
                    intent.setClass(activity, Class.forName(intentClassName + "Tablet"));
                    caller.startActivityForResult(intent, requestCode);
                } catch (ClassNotFoundException e) {
                    caller.startActivityForResult(intent, requestCode);
                }
            }
        } else {
            if (intentClassName.substring(intentClassName.length() - 6).equals("Tablet")) {
                try {
                    intent.setClass(activity, Class.forName(intentClassName.substring(0, intentClassName.length() - 6)));
                    caller.startActivityForResult(intent, requestCode);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else
                caller.startActivityForResult(intent, requestCode);
        }

        activity.overridePendingTransition(R.anim.animation_enter,
                R.anim.animation_leave);
    }
}
