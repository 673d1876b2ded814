/*
 * Lists route plans in a one-line platform layout. ArrayAdapter creates or reuses the TextView,
 * and the plan's name then replaces its text.
 */
package eu.melrito.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import eu.melrito.model.unit.RoutePlan;

import java.util.List;

/**
 * One row per route plan of a unit, showing the plan's name.
 */
public class RouteAdapter extends ArrayAdapter<RoutePlan> {

    public RouteAdapter(Context context, List<RoutePlan> plans) {
        super(context, android.R.layout.simple_list_item_1, plans);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        // Overwrites the text that ArrayAdapter set from toString, which RoutePlan does not
        // override.
        view.setText(getItem(position).getName());
        return view;
    }
}
