/*
 * Provides map helpers: two coordinate converters that return their argument unchanged, and a
 * builder for a one-group menu listing the normal, satellite and hybrid map types with localized
 * labels and icons.
 */
package eu.melrito.util;

import android.content.Context;

import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.LatLng;

import cz.solledor.nil.App;

import eu.melrito.model.MenuItem;
import eu.melrito.model.MenuItemGroup;

import java.util.ArrayList;

import nv.logistic.R;

public abstract class MapUtil {
    public static LatLng getChinesLatLng(LatLng position){
        return  position;
    }

    public static LatLng getNormalLatLng(LatLng position){
        return position;
    }




    /**
     * Requires App.getContext() to be non-null. Each MenuItem carries its GoogleMap type constant,
     * and all three pass true as the last argument.
     */
    public static ArrayList getMapTypeMenuList() {
        Context context = App.getContext();
        ArrayList mapTypes = new ArrayList();
        MenuItemGroup group = new MenuItemGroup();
        group.addItem(new MenuItem(R.drawable.menu_map_standard, context.getString(R.string.layer_map), GoogleMap.MAP_TYPE_NORMAL, true));
        group.addItem(new MenuItem(R.drawable.menu_map_satellite, context.getString(R.string.layer_satelite), GoogleMap.MAP_TYPE_SATELLITE, true));
        group.addItem(new MenuItem(R.drawable.menu_map_hybrid, context.getString(R.string.layer_hybrid), GoogleMap.MAP_TYPE_HYBRID, true));
        mapTypes.add(group);
        return mapTypes;
    }
}
