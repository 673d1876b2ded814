/*
 * The first view requests the group list, and the reply arrives in onDownloadDataListener, which
 * parses the rows into groupList and builds the adapter with the current group checked. The search
 * box filters through the adapter, and the OK button reads the adapter's selected entry. adapter
 * also serves as the loaded flag: while it is null, typing filters nothing and OK leaves the
 * current group as it is.
 */
package eu.melrito.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cz.solledor.nil.App;
import cz.solledor.nil.BaseListFragment;

import eu.melrito.model.Group;
import eu.melrito.model.Searchable;
import eu.melrito.util.AppState;
import eu.melrito.util.Configuration;
import eu.melrito.util.RequestData;
import eu.melrito.widget.ListFragmentAdapter;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Map;

import libs.org.json.JSONArray;
import libs.org.json.JSONException;

import nv.logistic.R;

import okhttp3.Response;

import org.apache.http.NameValuePair;

/**
 * Lists all groups of the user with a search box. The group confirmed with OK becomes the current
 * one and goes to the front of the recent groups.
 */
public class GroupListFragment extends BaseListFragment {

    /**
     * Entries keyed by group id with the Group as the Searchable value; rebuilt from scratch on
     * each reply.
     */
    public ArrayList<Map.Entry<Integer, Searchable>> groupList;
    public ListFragmentAdapter adapter;

    /**
     * The reply is an array of [id, name] rows.
     */
    public final void downloadGroupList() {
        // Request id 1 is the only one this fragment sends, so the reply handler does not look at
        // the id.
        executeRequestAsyncJsonArray(RequestData.prepareUrl("/cnt/mobile/groupList", "https://"), new ArrayList<NameValuePair>(), 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutId(R.layout.fragment_group_list);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        EditText searchBox = (EditText) view.findViewById(R.id.searchbox);
        searchBox.addTextChangedListener(this.filterTextWatcher);

        view.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupListFragment.this.onPositiveButtonClick();
            }
        });

        // Once an adapter exists, a recreated view does not download the list again.
        if (this.adapter == null) {
            downloadGroupList();
        }

        return view;
    }

    @Override
    public void onDownloadDataListener(Object object, Response response, int requestIdentification) {
        // groupList is replaced before the adapter is built from it.
        parseGroupList((JSONArray) object);
        // The current group starts checked.
        adapter = new ListFragmentAdapter(App.getContext(), groupList, AppState.getActualGroup().getId());
        setListAdapter(adapter);
    }

    /**
     * With nothing checked the screen closes and the current group stays.
     */
    public void onPositiveButtonClick() {
        // A tap on OK before the reply has arrived finds no adapter and only closes the screen.
        Map.Entry<Integer, Searchable> entry = adapter == null ? null : adapter.getSelectedItem();
        if (entry != null) {
            Group group = (Group) entry.getValue();
            // The group is remembered first and then made current.
            Configuration.rememberGroup(getActivity(), group);
            AppState.setActualGroup(group, true);
        }
        // The activity closes whether or not a group was chosen.
        getActivity().finish();
    }

    public final void parseGroupList(final JSONArray data) {
        groupList = new ArrayList<Map.Entry<Integer, Searchable>>();
        try {
            for (int i = 0; i < data.length(); i++) {
                // Each row is [id, name]; for example [12, "North"] becomes a Group with id 12,
                // stored under key 12.
                JSONArray row = data.getJSONArray(i);
                Group group = new Group();
                group.setId(row.getInt(0));
                group.setName(row.getString(1));
                groupList.add(new AbstractMap.SimpleEntry<Integer, Searchable>(group.getId(), group));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only onTextChanged acts; each keystroke hands the whole current text to the adapter's
     * filter, which runs asynchronously.
     */
    public TextWatcher filterTextWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (adapter != null) {
                adapter.getFilter().filter(s);
            }
        }
    };
}
