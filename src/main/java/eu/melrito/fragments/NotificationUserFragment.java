/*
 * Shows the users of the current group in a list that a search box narrows as the user types.
 * onResume downloads the list once. onDownloadDataListener builds User objects and gives them,
 * sorted by name, to UserAdapter. filterTextWatcher passes each edit of the search text to the
 * adapter's ArrayFilter. The adapter keeps the full list and a separate list of users on screen,
 * and filtering replaces only the second.
 */
package eu.melrito.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import cz.solledor.nil.BaseListFragment;

import eu.melrito.model.User;
import eu.melrito.util.AppState;
import eu.melrito.util.RequestData;
import eu.shared.Util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import libs.org.json.JSONArray;
import libs.org.json.JSONException;

import nv.logistic.R;

import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;

public class NotificationUserFragment extends BaseListFragment {
    /**
     * Stays null until the first result arrives; onResume checks this to decide whether to
     * download.
     */
    public ArrayList userList;
    public View noDataFoundView;

    public NotificationUserFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        // Must be set here, before onCreateView calls the base implementation, because the search
        // box looked up there belongs to this layout.
        setLayoutId(R.layout.fragment_user_list);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        EditText etSearch = (EditText) view.findViewById(R.id.searchbox);
        // Each edit reaches the adapter only once one exists.
        etSearch.addTextChangedListener(filterTextWatcher);
        return view;
    }

    public final void downloadUserList() {
        List params = new ArrayList();
        params.add(new BasicNameValuePair("c", AppState.getActualGroup().getId().toString()));
        String url = RequestData.prepareUrl("/cnt/mobile/userList", "https://");
        // Request id 0 with progress shown. The whole list arrives in one response, without
        // paging.
        executeRequestAsyncJsonArray(url, params, 0, true, this);
    }

    @Override
    public void onDownloadDataListener(Object result, Response response, int requestId) {
        super.onDownloadDataListener(result, response, requestId);
        try {
            // A new list is made for each result, so userList is non-null afterwards even if
            // parsing fails. Rows parsed before a JSONException are kept.
            userList = new ArrayList();
            JSONArray data = (JSONArray) result;
            int size = data.length();
            for (int i = 0; i < size; i++) {
                JSONArray row = data.getJSONArray(i);
                User user = new User(row);
                userList.add(user);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (userList.size() == 0 && noDataFoundView == null) {
            noDataFoundView = LayoutInflater.from(getActivity())
                    .inflate(R.layout.component_no_data_found, listView, false);
            listView.addHeaderView(noDataFoundView);
        } else if (noDataFoundView != null && userList.size() > 0) {
            listView.removeHeaderView(noDataFoundView);
        }

        if (listAdapter == null) {
            // String.compareTo on trimmed names is case-sensitive by character code: "Zoe" sorts
            // before "adam", and " Anna" sorts as "Anna". Only the first result is sorted; later
            // results only notify the existing adapter.
            Collections.sort(userList, new Comparator<User>() {
                @Override
                public int compare(User user1, User user2) {
                    return user1.getName().trim().compareTo(user2.getName().trim());
                }
            });
            setListAdapter(new UserAdapter(userList));
        } else {
            ((UserAdapter) listAdapter).notifyDataSetChanged();
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (userList == null) {
            downloadUserList();
        }
    }

    public TextWatcher filterTextWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Text typed before the adapter exists is dropped and is not applied when the data
        // arrives.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (listAdapter != null) {
                ((UserAdapter) listAdapter).getFilter().filter(s);
            }
        }
    };

    public class UserAdapter extends BaseAdapter implements Filterable {
        /**
         * getCount, getItem and getView read showUserList. It starts as the same object as
         * userList and is replaced by each filter result.
         */
        public ArrayList showUserList;
        public ArrayList userList;
        public ArrayFilter filter;

        public UserAdapter(ArrayList userList) {
            this.userList = userList;
            showUserList = userList;
        }

        public int getCount() {
            return showUserList.size();
        }

        @Override
        public Filter getFilter() {
            // Created on first use and reused, so every filter call goes through one Filter
            // instance.
            if (filter == null)
                filter = new ArrayFilter();
            return filter;
        }

        public Object getItem(int i) {
            return showUserList.get(i);
        }

        public long getItemId(int i) {
            return i;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null || convertView.getTag() == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.component_user, parent, false);

                NotifHolder holder = new NotifHolder();
                holder.userName = (TextView) convertView.findViewById(R.id.user_name);
                convertView.setTag(holder);
            }
            User user = (User) getItem(position);
            NotifHolder holder = (NotifHolder) convertView.getTag();
            holder.userName.setText(user.getName());
            return convertView;
        }

        public class ArrayFilter extends Filter {
            private ArrayFilter() {
            }

            @Override
            public FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();

                ArrayList filteredItems = new ArrayList();
                String query = StringUtil.normalize(prefix.toString().toLowerCase());
                for (int i = 0, l = userList.size(); i < l; i++) {
                    User user = (User) userList.get(i);
                    String itemName = user.getName().toLowerCase();
                    itemName = StringUtil.normalize(itemName);
                    // Substring match after lowercasing and StringUtil.normalize on both sides, so
                    // letter case does not block a match: "An" and "an" select the same users.
                    if (itemName.contains(query)) {
                        filteredItems.add(user);
                    }
                }
                results.values = filteredItems;
                results.count = filteredItems.size();
                return results;
            }

            @Override
            public void publishResults(CharSequence prefix, FilterResults results) {
                // Runs on the UI thread. Swapping the reference and notifying redraws the visible
                // rows.
                showUserList = (ArrayList) results.values;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Caches the name view in the row's tag, so rebinding a recycled row needs no findViewById
     * call.
     */
    public static class NotifHolder {
        public TextView userName;
    }
}
