/*
 * Shows purpose texts in an expandable list. Its groups are the entries of predefinedList, each a
 * String array of child texts. Group titles come from string resources by position: groups 0 and 1
 * have named titles and any further group gets an empty title. Child rows reuse the passed view
 * when one is given, while group headers are inflated afresh each time.
 */
package eu.melrito.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import nv.logistic.R;

public class PurposeAdapter extends BaseExpandableListAdapter {

    public Context context;
    public ArrayList predefinedList;

    public PurposeAdapter(Context context, ArrayList predefinedList) {
        super();
        this.context = context;
        this.predefinedList = predefinedList;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Each element of predefinedList must be a String[]; the child is a direct array index
        // into it.
        return ((String[]) predefinedList.get(groupPosition))[childPosition];
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup viewGroup) {
        String row = (String) getChild(groupPosition, childPosition);

        TextView textView = (TextView) convertView;
        if (textView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            textView = (TextView) inflater.inflate(R.layout.expendable_purpose_child, null);
        }
        textView.setText(row);

        return textView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return ((String[]) predefinedList.get(groupPosition)).length;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Titles depend only on position, not on the list contents, e.g. a third group shows an
        // empty title.
        switch (groupPosition) {
            case 0:
                return context.getString(R.string.purpose_predefined);
            case 1:
                return context.getString(R.string.purpose_history);
            default:
                return "";
        }
    }

    @Override
    public int getGroupCount() {
        return predefinedList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(context);

        TextView textView = (TextView) inflater.inflate(R.layout.expendable_purpose_group, null);
        textView.setText((String) getGroup(groupPosition));

        int count = ((String[]) predefinedList.get(groupPosition)).length;
        // A group with no children is shown disabled, e.g. a second array of length 0 disables the
        // second header.
        if (count == 0) {
            textView.setEnabled(false);
        }

        return textView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids equal positions, which stay fixed as long as predefinedList is not changed.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
