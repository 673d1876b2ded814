/*
 * Lets the user pick a driver for the current unit from a searchable list fetched from the server,
 * and returns the choice to the calling activity. The driver name passed in the intent preselects
 * the matching row once the list arrives. downloadDriverList sends the request, and
 * onDownloadDataListener parses the answer into id and name entries and builds the adapter. The OK
 * button then puts the selected name and id into the activity result and finishes.
 */
package eu.melrito.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cz.solledor.nil.App;
import cz.solledor.nil.BaseListFragment;

import eu.melrito.model.Searchable;
import eu.melrito.util.AppState;
import eu.melrito.util.RequestData;
import eu.melrito.widget.ListFragmentAdapter;
import eu.shared.Util.StringUtil;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import libs.org.json.JSONArray;
import libs.org.json.JSONException;

import nv.logistic.R;

import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DriverListFragment extends BaseListFragment {

    public ArrayList<Map.Entry<Integer, Searchable>> driverList;
    public ListFragmentAdapter adapter;
    public String currentDriverName = "";
    public int selectedDriverId = -1;

    /**
     * Requests unit info for the current unit with l[] set to 5; the answer comes back in
     * onDownloadDataListener.
     */
    public final void downloadDriverList() {
        List<NameValuePair> parameters = new ArrayList<>();

        parameters.add(new BasicNameValuePair("d", AppState.getActualUnit().getId().toString()));
        parameters.add(new BasicNameValuePair("l[]", String.valueOf(5)));

        executeRequestAsyncJsonArray(RequestData.prepareUrl("/cnt/mobile/unitInfo", "https://"), parameters, 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getActivity().getIntent();
        // Name of the driver currently set. parseDriverList compares it with each fetched name to
        // find the row to preselect.
        currentDriverName = intent.getStringExtra("driverName");
        setLayoutId(R.layout.fragment_driver_list);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        EditText searchBox = (EditText) view.findViewById(R.id.searchbox);
        searchBox.addTextChangedListener(this.filterTextWatcher);

        view.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DriverListFragment.this.onPositiveButtonClick();
            }
        });

        // The list is fetched only while no adapter exists, so recreating the view after a load
        // sends no new request.
        if (this.adapter == null) {
            downloadDriverList();
        }

        return view;
    }

    @Override
    public void onDownloadDataListener(Object object, Response response, int requestIdentification) {
        // The request id is not checked, since this fragment sends only request 1.
        // selectedDriverId is set during parsing, so it is ready before the adapter is built with
        // it.
        parseDriverList((JSONArray) object);
        adapter = new ListFragmentAdapter(App.getContext(), driverList, selectedDriverId);
        setListAdapter(adapter);
    }

    /**
     * With nothing selected, this returns an empty name and id 0 with RESULT_OK. Callers must
     * treat id 0 as no driver. Before the list has loaded it does nothing.
     */
    public void onPositiveButtonClick() {
        if (adapter == null) {
            return;
        }
        Map.Entry<Integer, Searchable> entry = adapter.getSelectedItem();
        String selectedUserName = "";
        int selectedUserId = 0;

        if (entry != null) {
            selectedUserName = entry.getValue().getText();
            selectedUserId = entry.getKey();
        }

        Intent data = new Intent();

        data.putExtra("driverName", selectedUserName);
        data.putExtra("driverId", selectedUserId);

        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    public final void parseDriverList(final JSONArray array) {
        try {
            // Only the first element of the answer is read. Each row in it is [id, name, ...]; for
            // example, [7, "Driver A"] becomes the entry 7 with a Searchable returning "Driver A".
            JSONArray data = array.getJSONArray(0);
            int dataLength = data.length();
            // Each answer replaces any earlier list.
            this.driverList = new ArrayList<Map.Entry<Integer, Searchable>>();

            for (int i = 0; i < dataLength; i++) {
                JSONArray user = data.getJSONArray(i);
                final String userName = user.getString(1);
                int userId = user.getInt(0);
                this.driverList.add(new AbstractMap.SimpleEntry<Integer, Searchable>(userId, new Searchable() {
                    @Override
                    public String getText() {
                        return userName;
                    }

                    @Override
                    public String getNormalizedText() {
                        // Gives a lower-cased form of the name after StringUtil.normalize, for
                        // case-independent matching.
                        return StringUtil.normalize(userName).toLowerCase();
                    }
                }));

                // The match ignores case, and if several names match, the last one wins. A null or
                // unmatched name leaves selectedDriverId unchanged, which is -1 at first.
                if (userName.equalsIgnoreCase(this.currentDriverName)) {
                    this.selectedDriverId = userId;
                }
            }
        } catch (JSONException e) {
            // A malformed row stops parsing there; entries added so far stay in driverList.
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public TextWatcher filterTextWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Typing before the list arrives does nothing because adapter is still null.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (adapter != null) {
                adapter.getFilter().filter(s);
            }
        }

    };
}
