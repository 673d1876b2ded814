/*
 * Renders single-choice rows for items stored as Map.Entry pairs: the Integer key identifies the
 * item and the Searchable value supplies the text. selectedId holds the key of the checked row,
 * with -1 meaning none. Clicking a row updates selectedId and redraws, so the check mark follows
 * selectedId rather than any choice state of the list view. itemList keeps every entry, while
 * showItemList, which counts, lookups and getSelectedItem use, is replaced by the filter's
 * results.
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

import eu.melrito.model.Searchable;
import eu.shared.Util.StringUtil;

import java.util.ArrayList;
import java.util.Map;

import nv.logistic.R;

public class ListFragmentAdapter extends BaseAdapter implements Filterable {

    public ArrayList itemList;
    public ArrayList showItemList;
    public Context context;
    /**
     * Key of the checked entry, or -1 when none is checked.
     */
    public int selectedId;
    public ArrayFilter filter;

    public ListFragmentAdapter(Context context, ArrayList itemList, int selectedId) {
        this.context = context;
        this.itemList = itemList;
        this.showItemList = itemList;
        this.selectedId = selectedId;
    }

    @Override
    public int getCount() {
        return showItemList.size();
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ArrayFilter();
        }
        return filter;
    }

    @Override
    public Map.Entry getItem(int position) {
        return (Map.Entry) showItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Searches only the shown list, so it returns null for -1, for a key absent from the list, or
     * for a selected entry that the filter has hidden.
     */
    public Map.Entry getSelectedItem() {
        if (selectedId != -1) {
            for (Object it : showItemList) {
                Map.Entry item = (Map.Entry) it;
                // Each key must be an Integer for the cast; it is compared with the boxed
                // selectedId via equals.
                if ((((Integer) item.getKey())).equals(selectedId)) {
                    return item;
                }
            }
        }

        return null;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        Holder holder;
        if (view == null) {
            holder = new Holder();

            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.component_radio_list_row, viewGroup, false);

            holder.checkedTextView = (CheckedTextView) view.findViewById(R.id.checkedTextView);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        Map.Entry item = getItem(position);
        holder.checkedTextView.setText(((Searchable) item.getValue()).getText());
        // The key travels on the view tag so the click listener knows which entry was tapped, even
        // after the view is reused for another position.
        holder.checkedTextView.setTag(item.getKey());

        // clicking the selected row again clears the selection
        holder.checkedTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, with selectedId 5, tapping key 5 sets -1 and tapping key 7 sets 7.
                if (selectedId == (Integer) v.getTag()) {
                    selectedId = -1;
                } else {
                    selectedId = (Integer) v.getTag();
                }
                notifyDataSetChanged();
            }
        });

        // Set on every bind because a recycled view may still be checked from an earlier row.
        if (((Integer) item.getKey()).equals(selectedId)) {
            holder.checkedTextView.setChecked(true);
        } else {
            holder.checkedTextView.setChecked(false);
        }
        return view;
    }

    public class Holder {
        public CheckedTextView checkedTextView;
    }

    public class ArrayFilter extends Filter {
        private ArrayFilter() {
        }

        @Override
        public FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            ArrayList newList = new ArrayList();

            // A null or empty query matches every item, since every string contains the empty
            // string.
            String search = StringUtil.normalize(prefix == null ? "" : prefix.toString().toLowerCase());
            for (Object it : itemList) {
                Map.Entry item = (Map.Entry) it;
                // The item's normalized text is used as returned; only the query is lowercased.
                String text = ((Searchable) item.getValue()).getNormalizedText();
                if (text.contains(search)) {
                    newList.add(item);
                }
            }
            results.values = newList;
            results.count = newList.size();

            return results;
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            // Each query filters from the full itemList, so a new query is never narrowed by the
            // previous one.
            showItemList = (ArrayList) results.values;
            notifyDataSetChanged();
        }
    }
}
