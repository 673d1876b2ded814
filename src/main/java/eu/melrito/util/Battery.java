/*
 * Maps a battery percentage to a drawable named "battery_" plus the level, returned either as the
 * drawable or as its resource id.
 */
package eu.melrito.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import cz.solledor.nil.App;

public abstract class Battery {

    public static Drawable getBattery(int battery_level) {

        // Levels outside 0..100 fall back to 0, so 130 looks up "battery_0".
        if (battery_level < 0 || battery_level > 100)
            battery_level = 0;

        Context context = App.getContext();
        String name = "battery_" + String.valueOf(battery_level);

        // The drawable is looked up by name at runtime, so one must exist for each level used.
        // getIdentifier returns 0 when no name matches.
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());

        return context.getResources().getDrawable(id);
    }

    public static int getBatteryResourceId(int battery_level) {

        if (battery_level < 0 || battery_level > 100)
            battery_level = 0;

        Context context = App.getContext();
        String name = "battery_" + String.valueOf(battery_level);

        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());

        return id;
    }
}
