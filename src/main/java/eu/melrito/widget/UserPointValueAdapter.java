package eu.melrito.widget;

import android.content.Context;
import android.widget.ArrayAdapter;

import eu.melrito.model.UserPointValue;

import java.util.List;

/**
 * Spinner adapter over id and label pairs; each row shows the label and getSelectedItem gives the
 * UserPointValue.
 */
public class UserPointValueAdapter extends ArrayAdapter<UserPointValue> {

    public UserPointValueAdapter(Context context, List<UserPointValue> items) {
        // Both layouts are single TextViews, so every row and dropdown entry shows the item's
        // toString, which is its label.
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
