/*
 * Shows Group names as checked text rows and narrows them with a text filter. The full list stays
 * in groupList. showGroupList, which the adapter counts and renders, starts as that same list and
 * is replaced by the filter's published results. Matching compares the lowercased, normalized
 * query against each group's normalized text, also lowercased, as a substring test.
 */
package eu.melrito.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.Filter;
import android.widget.Filterable;

import eu.melrito.model.Group;
import eu.shared.Util.StringUtil;

import java.util.ArrayList;

import nv.logistic.R;

public class GroupPreferenceAdapter extends BaseAdapter implements Filterable {

    public final ArrayList groupList;
    public ArrayList showGroupList;
    public LayoutInflater inflater;
    /**
     * Created lazily by getFilter and reused for every later query.
     */
    public ArrayFilter filter;

    public GroupPreferenceAdapter(Context context, ArrayList groupList) {
        super();
        this.groupList = groupList;
        this.showGroupList = groupList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return showGroupList.size();
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ArrayFilter();
        }
        return filter;
    }

    @Override
    public Object getItem(int position) {
        return showGroupList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        GroupPreferenceViewHolder holder;
        Group group = (Group) showGroupList.get(position);

        if (view == null) {
            // Inflated without a parent; the holder is stored in the view tag so recycled rows
            // skip the view lookup.
            view = inflater.inflate(R.layout.my_checked_textview, null, false);
            holder = new GroupPreferenceViewHolder();
            holder.name = (CheckedTextView) view.findViewById(R.id.tv);
            view.setTag(holder);
        } else {
            holder = (GroupPreferenceViewHolder) view.getTag();
        }

        holder.name.setText(group.getName());

        return view;
    }

    public static class GroupPreferenceViewHolder {
        public CheckedTextView name;
    }

    public class ArrayFilter extends Filter {
        private ArrayFilter() {
        }

        @Override
        public FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            ArrayList newList = new ArrayList<>();

            // A null or empty prefix publishes groupList itself rather than a copy, restoring the
            // full list.
            if (prefix == null || prefix.length() <= 0) {
                synchronized (groupList) {
                    results.values = groupList;
                    results.count = groupList.size();
                }
            } else {
                // The query is lowercased before normalizing and each group's text is lowercased
                // as well, so a match can occur anywhere in the text regardless of case.
                String search = StringUtil.normalize(prefix.toString().toLowerCase());
                for (Group group : (ArrayList<Group>) groupList) {
                    String text = group.getNormalizedText().toLowerCase();
                    if (text.contains(search)) {
                        newList.add(group);
                    }
                }
                results.values = newList;
                results.count = newList.size();
            }
            return results;
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            // Filter calls this on the UI thread; it swaps the shown list and redraws.
            showGroupList = (ArrayList) results.values;
            notifyDataSetChanged();
        }
    }
}
