/*
 * Holds navigation drawer entries, appended in order through addItem, and renders each as a text
 * row. Visible items get the drawer item layout, with fixed text and background colors when the
 * item is active. Hidden items get a separate placeholder layout, so they still occupy a position.
 */
package eu.melrito.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import eu.melrito.model.NavigationDrawerItem;

import java.util.ArrayList;

import nv.logistic.R;

/**
 * Navigation Drawer Custom Adapter Class
 */
public class NavigationDrawerAdapter extends BaseAdapter {

    public Context context;
    public ArrayList<NavigationDrawerItem> items = new ArrayList<>();
    public LayoutInflater inflater;

    public NavigationDrawerAdapter(Context context) {
        this.context = context;
    }

    public void addItem(NavigationDrawerItem item) {
        items.add(item);
    }

    /**
     * Wraps plain text in a new item, leaving visibility and activity at the NavigationDrawerItem
     * defaults.
     */
    public void addItem(String text) {
        NavigationDrawerItem item = new NavigationDrawerItem();
        item.setText(text);
        items.add(item);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int index) {
        return items.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        NavigationDrawerItem item = (NavigationDrawerItem) this.getItem(index);

        // The inflater is created on first use from the stored context and then reused.
        if(inflater == null) inflater = LayoutInflater.from(context);
        View view;
        if(item.isVisible()) {
            // A fresh view is inflated on each call, so colors set for an active item never carry
            // over to another row.
            view = inflater.inflate(R.layout.nav_drawer_item, null);
            TextView textView = (TextView) view.findViewById(R.id.textView);
            textView.setText(item.getText());
            if(item.isActive()) {
                textView.setTextColor(Color.parseColor("#848787"));
                view.setBackgroundColor(Color.parseColor("#aaEEEEEE"));
            }
        }
        else
            view = inflater.inflate(R.layout.nav_bar_null_item, null);

        return view;
    }
}
