/*
 * Shows a unit's contracts in an expandable list with an assigned and an unassigned group, and
 * lets the user assign or unassign the tapped contract through the server. A tap stores the
 * contract in selectedContract and opens an options menu. One option sends an unassign request;
 * the other opens an assign dialog whose history tag can be typed or scanned as a barcode. An
 * unassign answer and an error-free assign answer both end in reload(false), whose answer rebuilds
 * the adapter. Both lists and the selected contract survive recreation through the saved state
 * bundle.
 */
package eu.melrito.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;

import androidx.fragment.app.DialogFragment;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import cz.solledor.nil.BaseFragment;

import eu.melrito.dialog.ContractAssignDialog;
import eu.melrito.dialog.MenuDialog;
import eu.melrito.dialog.ProgressDialog;
import eu.melrito.model.Contract;
import eu.melrito.model.MenuItem;
import eu.melrito.model.MenuItemGroup;
import eu.melrito.model.unit.Unit;
import eu.melrito.util.RequestData;
import eu.melrito.widget.ContractsAdapter;

import java.util.ArrayList;
import java.util.List;

import libs.org.json.JSONArray;
import libs.org.json.JSONException;

import nv.logistic.R;

import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ContractsFragment extends BaseFragment {

    /**
     * Request ids passed to executeRequestAsyncJsonArray and switched on in
     * onDownloadDataListener. REQUEST_OPTIONS is instead the options menu's dialog id, and also
     * its tag "34", handled in dialogOnBtnClickListener.
     */
    private static final int REQUEST_RELOAD = 1, REQUEST_OPTIONS = 34,
            REQUEST_ASSIGN_CONTRACT = 2, REQUEST_NEW_CONTRACT = 3;

    /**
     * Used both as the dialog id and, as the string "35", as the fragment tag that is looked up
     * later.
     */
    private static final int DIALOG_ASSIGN_CONTRACT = 35;

    public ExpandableListView listView;

    public ContractsAdapter adapter;

    /**
     * Contract the user last tapped. getOptionList, assignContract and unAssignContract all read
     * it, so a tap must come before any of them.
     */
    public Contract selectedContract;

    /**
     * Read from the activity intent's "unit" extra in onCreateView; its id goes into every request
     * as d or ch_b.
     */
    public Unit unit;

    public EditText searchBox;

    /**
     * Filled by the REQUEST_RELOAD answer, which only appends, and restored in onCreate under the
     * same key names.
     */
    public ArrayList<Contract> assigmendContracts = new ArrayList<>();
    public ArrayList<Contract> unAssigmendContracts = new ArrayList<>();

    /**
     * Fetches both contract groups for the unit, answered as REQUEST_RELOAD. It keeps the current
     * lists, so calling it on lists that are already filled would append duplicate rows.
     */
    public final void load(boolean useCache) {
        String url = RequestData.prepareUrl("/cnt/mobile/contractList", "https://");
        List<NameValuePair> parameters = new ArrayList<>();
        parameters.add(new BasicNameValuePair("d", unit.getId().toString()));
        executeRequestAsyncJsonArray(url, parameters, REQUEST_RELOAD, useCache);
    }

    /**
     * Gives the lists fresh instances rather than clearing them, so the adapter built earlier
     * keeps the old lists until the answer builds a new one.
     */
    public final void reload(boolean useCache) {
        assigmendContracts = new ArrayList<>();
        unAssigmendContracts = new ArrayList<>();
        load(useCache);
    }

    @Override
    public void onDownloadDataListener(Object object, Response response, int requestIdentification) {
        super.onDownloadDataListener(object, response, requestIdentification);
        // Outer index 0 of the answer holds assigned contracts; index 1 holds unassigned ones.
        int assignedType = 0;

        switch (requestIdentification) {

            case REQUEST_RELOAD:
                try {
                    JSONArray data = (JSONArray) object;
                    // The answer must hold at least two arrays of contract rows. For example,
                    // [[r1, r2], [r3]] gives two assigned contracts and one unassigned. A
                    // JSONException skips the adapter rebuild and the dismiss below, and rows
                    // already added stay in the lists.
                    for (int i = 0; i < 2; i++) {
                        JSONArray array = data.getJSONArray(i);
                        int length = array.length();
                        for (int j = 0; j < length; j++) {
                            if (i == assignedType) {
                                assigmendContracts.add(new Contract(array.getJSONArray(j), true));
                            } else {
                                unAssigmendContracts.add(new Contract(array.getJSONArray(j), false));
                            }
                        }
                    }

                    adapter = new ContractsAdapter(this, assigmendContracts, unAssigmendContracts);
                    listView.setAdapter(adapter);
                    // Both groups start expanded after each reload.
                    listView.expandGroup(0);
                    listView.expandGroup(1);

                    // Dismisses the progress dialog shown with tag "1" by the assign and unassign
                    // calls; an assign answer that reloads nothing dismisses it itself.
                    myDismissDialog(1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case REQUEST_ASSIGN_CONTRACT:
                // The assign dialog is found again by its tag "35". If it has been closed
                // meanwhile, only the progress dialog is dismissed.
                ContractAssignDialog contractAssignDialog = (ContractAssignDialog) this.getFragmentManager().findFragmentByTag(String.valueOf(DIALOG_ASSIGN_CONTRACT));
                if (contractAssignDialog == null) {
                    myDismissDialog(1);
                    return;
                }
                JSONArray array = (JSONArray) object;
                // A non-empty answer is a list of errors, shown in the still-open dialog. An empty
                // answer means success: the dialog closes and the list reloads, and that reload's
                // answer dismisses the progress dialog.
                if (array.length() != 0) {
                    myDismissDialog(1);
                    contractAssignDialog.setError(array);
                    return;
                } else {
                    contractAssignDialog.dismissAllowingStateLoss();
                    reload(false);
                }
                break;
            case REQUEST_NEW_CONTRACT:
                // Unassign answers reload the list whatever they contain.
                reload(false);
                break;
        }
    }

    @Override
    public void onTryAgain(int requestIdentification) {
        // Any failed request, assign and unassign included, is retried as a cached list reload
        // rather than as a repeat of the original call.
        reload(true);
    }

    @Override
    public void dialogOnBtnClickListener(int dialogIndentification, DialogFragment dialog, int btnId) {
        super.dialogOnBtnClickListener(dialogIndentification, dialog, btnId);

        switch (dialogIndentification) {
            case REQUEST_OPTIONS:
                switch (btnId) {
                    // Button ids 0 and 1 match the MenuItem ids set in getOptionList.
                    case 0:
                        showAssignContractDialog();
                        break;
                    case 1:
                        unAssignContract();
                        break;
                }
                // The menu closes after either choice; the assign dialog opened above is a
                // separate fragment with tag "35".
                dialog.dismiss();
                break;
            case DIALOG_ASSIGN_CONTRACT:
                switch (btnId) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // The dialog stays open until the server answers
                        ContractAssignDialog contractAssignDialog = (ContractAssignDialog) dialog;
                        assignContract(contractAssignDialog.getHistoryTag());
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                    case R.id.btn_barcode_reader:
                        // The scan runs through the ZXing integration bound to this fragment. Its
                        // result returns through onActivityResult, which writes it into the assign
                        // dialog.
                        IntentIntegrator integrator = IntentIntegrator.forSupportFragment(this);
                        integrator.setBeepEnabled(false);
                        integrator.setOrientationLocked(false);
                        integrator.initiateScan();
                        break;
                }
        }
    }

    public final ArrayList<MenuItemGroup> getOptionList() {

        ArrayList<MenuItemGroup> options = new ArrayList<>();

        MenuItemGroup group = new MenuItemGroup();

        // Only one entry is offered, chosen by the contract's current state: id 1 (unassign) for
        // an assigned contract, id 0 (assign) otherwise.
        group.addItem(selectedContract.isAssigned() ? new MenuItem(R.drawable.menu_contract_unassign, getString(R.string.option_contract_unassign), 1, false) : new MenuItem(R.drawable.menu_contract_assign, getString(R.string.option_contract_assign), 0, false));

        options.add(group);

        return options;
    }

    public final void unAssignContract() {
        // Shows the progress dialog under tag "1". The REQUEST_NEW_CONTRACT answer triggers
        // reload(false), whose answer dismisses it.
        ProgressDialog
                .newInstance(this)
                .show(this.getFragmentManager(), String.valueOf(1));

        String url = RequestData.prepareUrl("/cnt/mobile/saveContractAssign", "https://");

        List<NameValuePair> parameters = new ArrayList<>();
        parameters.add(new BasicNameValuePair("ch_b", unit.getId().toString()));
        // Unassigning identifies the assignment by the contract's history id, sent as ch_a.
        parameters.add(new BasicNameValuePair("ch_a", String.valueOf(selectedContract.getHistoryId())));
        executeRequestAsyncJsonArray(url, parameters, REQUEST_NEW_CONTRACT, false);
    }

    /**
     * Sends the unit id, the selected contract id and the history tag typed or scanned in the
     * dialog. It uses the overload without a cache flag, unlike load and unAssignContract.
     */
    public final void assignContract(String historyClientId) {
        ProgressDialog.newInstance(this).show(getFragmentManager(), String.valueOf(1));

        String url = RequestData.prepareUrl("/cnt/mobile/saveContractAssign", "https://");

        List<NameValuePair> parameters = new ArrayList<>();
        parameters.add(new BasicNameValuePair("ch_b", unit.getId().toString()));
        parameters.add(new BasicNameValuePair("ch_c", String.valueOf(selectedContract.getId())));
        parameters.add(new BasicNameValuePair("ch_d", historyClientId));
        executeRequestAsyncJsonArray(url, parameters, REQUEST_ASSIGN_CONTRACT);
    }

    public final void showAssignContractDialog() {
        // The tag "35" is how onDownloadDataListener and onActivityResult find this dialog again.
        ContractAssignDialog.newInstance(this).show(getFragmentManager(), String.valueOf(DIALOG_ASSIGN_CONTRACT));
    }

    /**
     * Filters the adapter as the search box changes. Typing before the first list answer does
     * nothing because adapter is still null.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // parseActivityResult returns null for results that are not barcode scans, and a cancelled
        // scan gives null contents. In both cases, and when the assign dialog is gone, the result
        // is dropped.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() != null) {
                ContractAssignDialog contractAssignDialog = (ContractAssignDialog) getFragmentManager().findFragmentByTag(String.valueOf(DIALOG_ASSIGN_CONTRACT));
                if (contractAssignDialog != null) {
                    contractAssignDialog.setHistoryTag(result.getContents());
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // Reapplies the current search text so the shown rows match the query when the
            // fragment comes back.
            adapter.getFilter().filter(searchBox.getText().toString());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores what onSaveInstanceState wrote. When _onCreate is false, onCreateView builds
        // the adapter from these lists.
        if (savedInstanceState != null) {
            assigmendContracts = savedInstanceState.getParcelableArrayList("assigmendContracts");
            unAssigmendContracts = savedInstanceState.getParcelableArrayList("unAssigmendContracts");
            selectedContract = savedInstanceState.getParcelable("selectedContract");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contracts, null);

        listView = (ExpandableListView) view.findViewById(R.id.listView);

        // Every request built later uses the unit the activity was started for.
        unit = getActivity().getIntent().getExtras().getParcelable("unit");

        searchBox = (EditText) view.findViewById(R.id.searchbox);
        searchBox.addTextChangedListener(filterTextWatcher);

        // With _onCreate set, the list is fetched with the cache allowed. Otherwise the adapter is
        // rebuilt from the lists already held, without a request.
        if (_onCreate) {
            load(true);
        } else {
            adapter = new ContractsAdapter(this, assigmendContracts, unAssigmendContracts);
            listView.setAdapter(adapter);
        }

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Stores the tapped contract before the menu opens, because the menu's options and
                // the later requests all read selectedContract.
                selectedContract = (Contract) adapter.getChild(groupPosition, childPosition);
                MenuDialog.newInstance(REQUEST_OPTIONS, getOptionList(), ContractsFragment.this).show(getFragmentManager(), String.valueOf(REQUEST_OPTIONS));
                return true;
            }
        });

        view.findViewById(R.id.btnreload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reload button allows a cached answer, unlike the reloads after a change,
                // which pass false.
                reload(true);
            }
        });
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys match those read back in onCreate.
        outState.putParcelableArrayList("assigmendContracts", assigmendContracts);
        outState.putParcelableArrayList("unAssigmendContracts", unAssigmendContracts);
        outState.putParcelable("selectedContract", selectedContract);
        super.onSaveInstanceState(outState);
    }
}
