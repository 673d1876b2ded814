/*
 * Feeds an expandable list with days of records held in a DayList. Each day is one group: its
 * first DayRecord renders the group header and its remaining records are the children, so child
 * indices are shifted by one against the day's list. Row views come from each DayRecord's own
 * getView, using the shared context and unit. Data is attached later through setData; until then
 * every count is zero and every lookup returns null. A header button toggles selection for all
 * children of its day and then triggers a redraw.
 */
package eu.melrito.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;

import eu.melrito.fragments.TripFragment;
import eu.melrito.model.record.DayList;
import eu.melrito.model.record.DayRecord;
import eu.melrito.model.record.DayRecordList;
import eu.melrito.model.unit.Unit;

import nv.logistic.R;

public class DayRecordItemAdapter extends BaseExpandableListAdapter {

    public Context context;
    public DayList dayList;
    public Unit unit;
    /**
     * Handed to each child record before the record renders its view.
     */
    public TripFragment fragment;

    /**
     * Takes the context from the fragment's activity, so the fragment must already be attached
     * when the adapter is built.
     */
    public DayRecordItemAdapter(TripFragment fragment, Unit unit) {
        super();
        this.context = fragment.getActivity();
        this.unit = unit;
        this.fragment = fragment;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // the first record of a day is shown as the group header
        if (dayList != null)
            return dayList.get(groupPosition).get(childPosition + 1);
        else
            return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {
        DayRecord child = (DayRecord) getChild(groupPosition, childPosition);
        child.setTripFragment(fragment);
        return child.getView(context, unit, convertView, groupPosition, childPosition, parent);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // One less than the day's record count because the head record is the group header, e.g. 4
        // records give 3 children and a day holding only its head record has none.
        if (dayList != null)
            return dayList.get(groupPosition).size() - 1;
        else
            return 0;
    }

    public DayList getData() {
        return dayList;
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (dayList != null)
            return dayList.get(groupPosition);
        else
            return null;
    }

    @Override
    public int getGroupCount() {
        if (dayList != null)
            return dayList.size();
        else
            return 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, final ViewGroup parent) {
        DayRecordList dayRecords = (DayRecordList) getGroup(groupPosition);
        DayRecord head = dayRecords.get(0);
        // The header row passes child index 0 to the head record's getView.
        final View view = head.getView(context, unit, convertView, groupPosition, 0, parent);
        ImageView selectAllButton = (ImageView) view.findViewById(R.id.selectAllButton);
        // Layouts without the button skip the selection toggle entirely.
        if (selectAllButton != null) {
            if (dayRecords.isSelectedAll()) {
                selectAllButton.setImageDrawable(context.getResources().getDrawable(R.drawable.minus_white));
            } else {
                selectAllButton.setImageDrawable(context.getResources().getDrawable(R.drawable.plus_white));
            }
            selectAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The group is read from the tag, which is set on the button after this
                    // listener is attached.
                    final int groupPosition = (Integer) v.getTag();
                    DayRecordList dayRecordList = (DayRecordList) getGroup(groupPosition);
                    boolean selectedAll = dayRecordList.isSelectedAll();
                    int count = getChildrenCount(groupPosition);

                    // Toggling flips the day's flag and forces every child to the same state. For
                    // example, a day whose flag is false with 3 children ends with the flag true
                    // and all 3 selected, even if some were already selected.
                    if (selectedAll) {
                        dayRecordList.setSelectedAll(false);
                        for (int j = 0; j < count; j++) {
                            ((DayRecord) getChild(groupPosition, j)).setSelected(false);
                        }
                    } else {
                        dayRecordList.setSelectedAll(true);
                        for (int j = 0; j < count; j++) {
                            ((DayRecord) getChild(groupPosition, j)).setSelected(true);
                        }
                    }
                    // Redraw so the header icon and the child rows reflect the new selection.
                    notifyDataSetChanged();
                }
            });
            selectAllButton.setTag(groupPosition);
        }

        return view;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they do not stay tied to a record when the data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setData(DayList dayList) {
        this.dayList = dayList;
    }

}
