/*
 * Shows a form that creates or edits an expense for a unit and sends it to the server. The unit
 * and a day record come from the activity intent. A record of type 4 carries a RecordExpense whose
 * values prefill the form, while types 1, 2 and 8 carry a RecordCarTrip whose end time dates the
 * new expense. save gathers the fields through getFormValues; an empty answer closes the activity
 * with RESULT_OK, and a non-empty one is kept in data and shown as error lines, which survive
 * recreation through the saved state.
 */
package eu.melrito.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cz.solledor.nil.BaseFragment;
import cz.solledor.nil.util.Configuration;
import cz.solledor.nil.util.SerializableJSONArray;

import eu.melrito.model.record.DayRecord;
import eu.melrito.model.record.RecordCarTrip;
import eu.melrito.model.record.RecordExpense;
import eu.melrito.model.unit.Unit;
import eu.melrito.util.AppState;
import eu.melrito.util.Formater;
import eu.melrito.util.RequestData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import libs.org.json.JSONArray;
import libs.org.json.JSONException;

import nv.logistic.R;

import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ExpenseFragment extends BaseFragment {
    public Unit unit;
    public View rootView;
    /**
     * Error strings from the last save answer, or restored from saved state. Null or empty means
     * there are no errors to show.
     */
    public JSONArray data;
    public DayRecord record;

    /**
     * Restores the error array written by onSaveInstanceState. An empty bundle or a missing entry
     * leaves data as it is.
     */
    public final void loadSavedData(Bundle savedInstanceState) {
        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
            SerializableJSONArray array = (SerializableJSONArray) savedInstanceState.getSerializable("data");
            if (array != null) {
                this.data = array.getJSONArray();
            }
        }
    }

    public final void load() {
        loadUnit();
        loadRecord();
    }

    public final void loadRecord() {
        record = getActivity().getIntent().getExtras().getParcelable("day_record");
    }

    public final void loadUnit() {
        unit = getActivity().getIntent().getExtras().getParcelable("unit");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load unit and record
        load();

        // Load data from previous instance
        loadSavedData(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_expense, container, false);

        View button = rootView.findViewById(R.id.saveButton);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        // The currency spinner must be filled before init, because initCurrencySpinner selects by
        // matching its item texts.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, AppState.getActualGroup().getCurrencyCodeList());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        Spinner spinner = (Spinner) rootView.findViewById(R.id.currency);
        spinner.setAdapter(adapter);

        init();

        return rootView;
    }

    public final void init() {
        // Errors are shown even without a record, so a restored error list appears again after
        // recreation.
        showErrors();
        // Fields are prefilled only when the intent carried a record; otherwise the layout
        // defaults stay.
        if (record != null) {
            initTypeSpinner();
            initPrice();
            initCurrencySpinner();
            initDescription();
            initVat();
            initTime();
            initPaymentMethod();
        }
    }

    public final void initPaymentMethod() {
        if (record.getType() == 4) {
            RecordExpense expense = (RecordExpense) record.getObject();
            Spinner spinnerPaymentMethod = (Spinner) rootView.findViewById(R.id.payment_method);
            // The stored payment method is used directly as a spinner position, and getFormValues
            // sends the selected position back as e_j.
            spinnerPaymentMethod.setSelection(expense.getPaymentMethod());
        }
    }

    public final void initTypeSpinner() {
        if (record.getType() == 4) {
            RecordExpense expense = (RecordExpense) record.getObject();
            Spinner spinnerType = (Spinner) rootView.findViewById(R.id.type);

            int itemCount = spinnerType.getCount();

            // Spinner position i stands for types[i], and getFormValues uses the same mapping when
            // sending e_c. A type that matches no entry, compared without case, leaves the default
            // selection.
            String[] types = getResources().getStringArray(R.array.expenses_values);

            for (int i = 0; i < itemCount; i++) {
                if (types[i].equalsIgnoreCase(expense.getType())) {
                    spinnerType.setSelection(i);
                    break;
                }
            }
        }
    }

    public final void initCurrencySpinner() {
        String currencyCode;

        if (record.getType() == 4) {
            RecordExpense expense = (RecordExpense) record.getObject();
            currencyCode = expense.getCurrencyCode();
        } else {
            // A new expense starts with the last currency stored by getFormValues, falling back to
            // the unit's configured currency.
            currencyCode = Configuration.getString(getActivity(), "last.currency.code", unit.getSetting().currency);
        }

        Spinner spinnerCurrency = (Spinner) rootView.findViewById(R.id.currency);

        int itemCount = spinnerCurrency.getCount();

        // If no item matches the code, the spinner keeps its default selection.
        for (int i = 0; i < itemCount; i++) {
            String code = spinnerCurrency.getItemAtPosition(i).toString();
            if (currencyCode.equalsIgnoreCase(code)) {
                spinnerCurrency.setSelection(i);
                break;
            }
        }
    }

    public final void initDescription() {
        if (record.getType() == 4) {
            EditText description = (EditText) rootView.findViewById(R.id.spz);
            RecordExpense expense = (RecordExpense) record.getObject();
            description.setText(expense.getDescription());
        }
    }

    public final void initPrice() {
        if (record.getType() == 4) {
            EditText price = (EditText) rootView.findViewById(R.id.price);
            RecordExpense expense = (RecordExpense) record.getObject();
            price.setText(expense.getPrice().toString());
        }
    }

    public final void initVat() {
        String vat;

        if (record.getType() == 4) {
            RecordExpense expense = (RecordExpense) record.getObject();
            vat = expense.getVat().toString();
        } else {
            // Likewise, a new expense reuses the last VAT sent, or "21" before any save.
            vat = Configuration.getString(getActivity(), "expense.activity.vat", "21");
        }

        EditText vatEdit = (EditText) rootView.findViewById(R.id.vat);
        vatEdit.setText(vat);
    }

    public final void initTime() {
        // Formats the same seconds value that getTime returns, in the unit's time zone.
        // getFormValues adds the zone offset only to the value it sends.
        int time = getTime();

        ((TextView) rootView.findViewById(R.id.time)).setText(cz.solledor.nil.util.Formater.time(Integer.valueOf(time), cz.solledor.nil.util.Formater.getFormat(getActivity(), Formater.DATE_TIME_SECOND), unit.getSetting().timezone));
    }

    public final boolean showErrors() {
        boolean visible = true;
        TextView errors = (TextView) rootView.findViewById(R.id.errors);
        // Errors are separated by an empty line, so ["a", "b"] shows a, then an empty line, then
        // b. The return value is true only when the box is shown.
        if (data != null && data.length() > 0) {
            errors.setText("");
            rootView.findViewById(R.id.errors_box).setVisibility(View.VISIBLE);
            for (int i = 0; i < data.length(); i++) {
                try {

                    if (i == (data.length() - 1)) {
                        errors.append(data.getString(i));
                    } else {
                        errors.append(data.getString(i) + "\n");
                        errors.append("\n");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            rootView.findViewById(R.id.errors_box).setVisibility(View.GONE);
            visible = false;
        }

        return visible;
    }

    /**
     * The answer comes back as request 1 in onDownloadDataListener. onTryAgain calls this again
     * with the form's current values.
     */
    public void save() {
        String url = RequestData.prepareUrl("/cnt/mobile/saveExpenses", "https://");
        NameValuePair[] parameters = getFormValues();

        List<NameValuePair> list = new ArrayList<>();
        Collections.addAll(list, parameters);

        executeRequestAsyncJsonArray(url, list, 1);
    }

    public final NameValuePair[] getFormValues() {
        List<NameValuePair> list = new ArrayList<>();

        // e_a, the existing expense id, is sent only for a type 4 record, so a new expense is sent
        // without it.
        if (record.getType() == 4) {
            RecordExpense expense = (RecordExpense) record.getObject();
            list.add(new BasicNameValuePair("e_a", expense.getId().toString()));
        }

        list.add(new BasicNameValuePair("e_b", unit.getId().toString()));

        String[] types = getResources().getStringArray(R.array.expenses_values);

        Spinner spinnerType = (Spinner) rootView.findViewById(R.id.type);
        list.add(new BasicNameValuePair("e_c", types[spinnerType.getSelectedItemPosition()]));

        EditText price = (EditText) rootView.findViewById(R.id.price);
        list.add(new BasicNameValuePair("e_d", price.getText().toString()));

        Spinner spinnerCurrency = (Spinner) rootView.findViewById(R.id.currency);
        list.add(new BasicNameValuePair("e_e", spinnerCurrency.getSelectedItem().toString()));

        // The currency and VAT are stored as defaults for the next new expense as soon as the form
        // is read, before the server answers.
        Configuration.set(getActivity(), "last.currency.code", spinnerCurrency.getSelectedItem().toString());

        EditText description = (EditText) rootView.findViewById(R.id.spz);
        list.add(new BasicNameValuePair("e_f", description.getText().toString()));

        int time = getTime();

        // getTime gives seconds, so it is scaled to milliseconds for getOffset and the offset is
        // scaled back to seconds. With an offset of one hour, 1000 becomes 1000 + 3600 = 4600.
        time += TimeZone.getTimeZone(unit.getSetting().timezone).getOffset(((long) time) * 1000) / 1000;

        list.add(new BasicNameValuePair("e_h", String.valueOf(time)));

        Spinner spinnerPaymentMethod = (Spinner) rootView.findViewById(R.id.payment_method);
        list.add(new BasicNameValuePair("e_j", String.valueOf(spinnerPaymentMethod.getSelectedItemPosition())));

        EditText vat = (EditText) rootView.findViewById(R.id.vat);
        list.add(new BasicNameValuePair("e_i", vat.getText().toString()));
        Configuration.set(getActivity(), "expense.activity.vat", vat.getText().toString());

        return list.toArray(new NameValuePair[list.size()]);
    }

    @Override
    public void onDownloadDataListener(Object object, Response response, int requestIdentification) {
        super.onDownloadDataListener(object, response, requestIdentification);
        // An empty answer closes the activity with RESULT_OK. Otherwise the errors stay on screen
        // and the form remains open.
        this.data = (JSONArray) object;

        if (!showErrors()) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    @Override
    public void onTryAgain(int requestIdentification) {
        save();
    }

    public final int getTime() {
        int time = 0;
        switch (record.getType()) {
            case 4:
                RecordExpense expense = (RecordExpense) record.getObject();
                // Types 1, 2 and 8 date the expense one second after the trip's end position, so
                // an end time of 5000 gives 5001. Any other type gives 0.
                time = expense.getTime();
                break;
            case 1:
            case 2:
            case 8:
                RecordCarTrip carTrip = (RecordCarTrip) record.getObject();
                time = carTrip.getPositionTo().time + 1;
                break;
        }
        return time;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            // Stores data so loadSavedData can show the same errors after recreation.
            outState.putSerializable("data", new SerializableJSONArray(this.data));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.onSaveInstanceState(outState);
    }
}
