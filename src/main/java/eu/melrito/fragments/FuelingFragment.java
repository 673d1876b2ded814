/*
 * Drives a fueling form: it reads a unit and a day record from the activity's intent extras, fills
 * the fields from an existing fueling (record type 3) or from stored preferences and unit
 * settings, and posts the form to the saveFueling endpoint. The fields rootView, unit, record and
 * data are shared by almost every method, so onCreate must load state and extras before
 * onCreateView inflates the layout and calls init. While the user types, losing focus on quantity,
 * price per unit or total derives the missing third value. The server reply is kept in data as a
 * list of error messages, and an empty reply finishes the activity with RESULT_OK.
 */
package eu.melrito.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import cz.solledor.nil.BaseFragment;
import cz.solledor.nil.text.DecimalDigitsInputFilter;
import cz.solledor.nil.util.Configuration;
import cz.solledor.nil.util.SerializableJSONArray;

import eu.melrito.model.record.DayRecord;
import eu.melrito.model.record.RecordCarTrip;
import eu.melrito.model.record.RecordFueling;
import eu.melrito.model.unit.Unit;
import eu.melrito.util.AppState;
import eu.melrito.util.Formater;
import eu.melrito.util.RequestData;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import libs.org.json.JSONArray;
import libs.org.json.JSONException;

import nv.logistic.R;

import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;

public class FuelingFragment extends BaseFragment implements
		CompoundButton.OnCheckedChangeListener, View.OnFocusChangeListener, View.OnKeyListener {

	/**
	 * Written to the saved instance state and read back in loadSavedData.
	 */
	public boolean shownDialog = false;
	public View rootView;
	public Unit unit;
	/**
	 * Error messages from the last save response; showErrors renders them, and onSaveInstanceState
	 * keeps them across recreation.
	 */
	public JSONArray data;
	/**
	 * Type 3 means an existing RecordFueling is being edited; types 1 and 8 carry a RecordCarTrip
	 * whose end time seeds the fueling time.
	 */
	public DayRecord record;
	/**
	 * Set by the enter_odometer checkbox and saved in instance state, so initOdometer can restore
	 * the odometer rows after recreation.
	 */
	public boolean showOdometerForm = false;

	/**
	 * Fills whichever of total, quantity and price per unit is missing from the other two,
	 * rounding to three decimals. The branch depends on the field that just lost focus and on
	 * which fields are empty, and the first branch takes precedence.
	 */
	public final void calculateTotalPrice(View view) {
		EditText priceTotal = (EditText) rootView
				.findViewById(R.id.total_price);
		EditText quantity = (EditText) rootView
				.findViewById(R.id.quantity);
		EditText priceField = (EditText) rootView
				.findViewById(R.id.price_per);
		
		
		
		// First branch: the total was just edited, or price per unit is empty. Example: quantity
		// 40 and total 100 give price 100 / 40 = 2.5, stored as round(2500) / 1000 = 2.5.
		if (((view.getId() == R.id.total_price || priceField
						.getText().length() == 0)
						&& quantity.getText()
								.length() > 0
								&& priceTotal.getText()
										.length() > 0)) {
			// pokud je zadane mnozstvi a celkova castka, dopocita se cena za litr
			priceField
					.setText(String
							.valueOf(Math
									.round((Double
											.valueOf(priceTotal
													.getText()
													.toString()) / Double
											.valueOf(quantity.getText()
													.toString())) * 1000)
									/ 1000.0));

			// The typed inputs are rewritten in rounded form too, e.g. 40.12345 becomes
			// round(40123.45) / 1000 = 40.123.
			quantity
					.setText(String
							.valueOf(Math
									.round(Double
											.valueOf(quantity.getText()
													.toString()) * 1000)
									/ 1000.0));

			priceTotal
					.setText(String
							.valueOf(Math
									.round(Double
											.valueOf(priceTotal.getText()
													.toString()) * 1000)
									/ 1000.0));
				
		} else if (quantity.getText()
				.length() == 0 && priceField.getText().length() > 0 && priceTotal.getText().length() > 0) {
					// pokud je zadany celkova cena a cena za litr, dopocita se mnozstvi
				quantity
										.setText(String
												.valueOf(Math
														.round((Double
																.valueOf(priceTotal
																		.getText()
																		.toString()) / Double
																.valueOf(priceField.getText()
																		.toString())) * 1000)
														/ 1000.0));

				
				// Second branch (quantity empty): quantity has just been set to total / price,
				// e.g. 50 / 1.25 = 40.0. Here only the price is re-rounded; the total stays as
				// typed.
				priceField
										.setText(String
												.valueOf(Math
														.round(Double
																.valueOf(priceField.getText()
																		.toString()) * 1000)
														/ 1000.0));		
			
				
		} else if ((view.getId() == R.id.price_per
												|| view.getId() == R.id.quantity
												|| priceTotal.getText()
														.length() == 0)
												&& priceField.getText()
														.length() > 0
												&& quantity.getText()
														.length() > 0) {
			// pokud je zadana cena za litr a mnozstvi, dopocita se cena celkem
			priceTotal
					.setText(String
							.valueOf(Math
									.round((Double
											.valueOf(quantity
													.getText()
													.toString()) * Double
											.valueOf(priceField.getText()
													.toString())) * 1000)
									/ 1000.0));

			// Third branch: total = quantity × price, e.g. 40 × 1.4999 = 59.996, which is already
			// at three decimals. Both inputs are then re-rounded the same way.
			priceField
					.setText(String
							.valueOf(Math
									.round(Double
											.valueOf(priceField.getText()
													.toString()) * 1000)
									/ 1000.0));

			quantity
					.setText(String
							.valueOf(Math
									.round(Double
											.valueOf(quantity.getText()
													.toString()) * 1000)
									/ 1000.0));


		}		
	}

	/**
	 * Dialogs 2 and 15 share one meaning: the positive button dismisses and saves, the negative
	 * one closes the activity without saving. Any other dialog id is ignored.
	 */
	@Override
	public void dialogOnBtnClickListener(int dialogId, DialogFragment dialog,
			int which) {
		if (dialogId == 2
				|| dialogId == 15) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				dialog.dismiss();
				save();
			} else if (which == DialogInterface.BUTTON_NEGATIVE) {
				getActivity().finish();
			}
		}
	}

	/**
	 * Builds the request parameters for saveFueling under the fixed keys f_a to f_q. As a side
	 * effect it stores the payment method, VAT and currency in Configuration, and the init methods
	 * use those as defaults for the next new fueling.
	 */
	public final List getFormValues() {
		List<BasicNameValuePair> values = new ArrayList<BasicNameValuePair>();

		if(record.getType() == 3) {
			// Připojit existující záznam pro editaci
			String id = ((RecordFueling) record.getObject()).getId().toString();
			// f_a is sent only when editing, carrying the id of the existing fueling.
			values.add(new BasicNameValuePair("f_a", id));
		}
		String unitId = unit.getId().toString();
		values.add(new BasicNameValuePair("f_b", unitId));

		// prepocitava se cas pro zvolenou casovou zonu
		long dateTimeStamp = getTime();
		// getTime is in seconds while getOffset takes and returns milliseconds, hence the multiply
		// and divide. Example: a zone at UTC+2 gives 7200000 ms, adding 7200 s to the timestamp.
		TimeZone zone = TimeZone.getTimeZone(this.unit.getSetting().timezone);
		dateTimeStamp += zone.getOffset(dateTimeStamp * 1000) / 1000;
				
		String time = String.valueOf(dateTimeStamp);		

		values.add(new BasicNameValuePair("f_j", time));
		
		CheckBox fullRefueled = (CheckBox) rootView.findViewById(R.id.full_refueled);
		// Sent as "1" or "0"; it also decides below whether the tank value is sent.
		String full = fullRefueled.isChecked() ? "1" : "0";
		values.add(new BasicNameValuePair("f_k", full));

		Spinner paymentMethod = (Spinner) rootView
				.findViewById(R.id.payment_method);
		// The spinner position itself is sent and stored; initPaymentMethod restores the selection
		// by the same position.
		String paymentMethodId = String.valueOf(paymentMethod
				.getSelectedItemPosition());
		values.add(new BasicNameValuePair("f_p", paymentMethodId));
		Configuration.set(getContext(), "last_fueling_type", paymentMethod.getSelectedItemPosition());
		
		CheckBox onlyTankValue = (CheckBox) rootView.findViewById(R.id.only_tank_value);
		
		// With tank-only checked, only f_h=1 is sent; quantity, prices, VAT, currency and fuel
		// type are left out.
		if(onlyTankValue.isChecked()) { // pouze stav nadrze, bez udaju o mnozstvi a cene
			values.add(new BasicNameValuePair("f_h", "1"));			
		} else {
			String quantity = ((EditText) rootView
					.findViewById(R.id.quantity)).getText().toString();
			values.add(new BasicNameValuePair("f_c", quantity));
	
			String pricePerUnit = ((EditText) rootView
					.findViewById(R.id.price_per)).getText().toString();
			values.add(new BasicNameValuePair("f_d", pricePerUnit));
	
			String priceTotal = ((EditText) rootView
					.findViewById(R.id.total_price)).getText().toString();
			values.add(new BasicNameValuePair("f_e", priceTotal));
	
			EditText vatInput = (EditText) rootView.findViewById(R.id.vat);
			String vat = vatInput.getText().toString();
			values.add(new BasicNameValuePair("f_i", vat));
	
			Configuration.set(getActivity(), "expense.activity.vat", vatInput.getText().toString());
			
			Spinner spinnerCurrency = (Spinner) rootView
					.findViewById(R.id.currency);
			String currencyCode = spinnerCurrency.getSelectedItem().toString();
			values.add(new BasicNameValuePair("f_f", currencyCode));
			
			Configuration.set(getActivity(), "last.currency.code", spinnerCurrency.getSelectedItem().toString()); 
	
			Spinner spinnerType = (Spinner) rootView.findViewById(R.id.type);
			// Maps the spinner position to the value at the same index of fueltype_values, so the
			// array order must follow the spinner entries.
			int[] fuelTypes = getResources().getIntArray(R.array.fueltype_values);
			int position = spinnerType.getSelectedItemPosition();
			String value = String.valueOf(fuelTypes[position]);
			values.add(new BasicNameValuePair("f_l", value));
		}
				
		// f_g is sent whenever the fueling is not full, whether or not tank-only is checked.
		if(!fullRefueled.isChecked()) { // nenatankovano do plna, odesila se stav nadrze
			String tankValue = ((EditText) rootView.findViewById(R.id.fuelingValue)).getText()
					.toString();			

			values.add(new BasicNameValuePair("f_g", tankValue));
		}
		
		CheckBox enter_odometer = (CheckBox) rootView.findViewById(R.id.enter_odometer);
		// Odometer fields are sent only when the checkbox is ticked and the unit has permission 2.
		boolean displayOdometerUpdate = enter_odometer.isChecked() && unit.hasPermission(2);
		    
		if (displayOdometerUpdate) {
			values.add(new BasicNameValuePair("f_o", "1"));
			
			String odo_value = ((EditText) rootView
					.findViewById(R.id.odometerValue)).getText()
					.toString();

			values.add(new BasicNameValuePair("f_m", odo_value));
			CheckBox validating = (CheckBox) rootView
					.findViewById(R.id.validating);
			// f_q always accompanies the odometer value, as "1" or "0".
			if (validating.isChecked()) {
				values.add(new BasicNameValuePair("f_q", "1"));
			} else {
				values.add(new BasicNameValuePair("f_q", "0"));
			}
		}
		
		return values;
	}

	/**
	 * Urci cas aktualniho (editovaneho) zaznamu
	 */
	public final int getTime() {
		// Type 3 uses the stored fueling time; types 1 and 8 use the trip end time plus one
		// second, e.g. an end time of 1000 gives 1001. Any other type yields 0.
		int time = 0;
		switch(record.getType()){
			case 3:
				time = ((RecordFueling) record.getObject()).getTime();
				break;
			case 1:
			case 8:
				time = ((RecordCarTrip) record.getObject()).getPositionTo().time + 1;
				break;
		}
		return time;
	}

	/**
	 * Hides all three odometer rows whatever the unit's permissions.
	 */
	public final void hideOdometerForm() {
		((TableRow) rootView.findViewById(R.id.tableRowOdometerValue))
				.setVisibility(View.GONE);
		((TableRow) rootView.findViewById(R.id.tableRowValidation))
				.setVisibility(View.GONE);
		((TableRow) rootView.findViewById(R.id.TableRowOdometerWarning))
				.setVisibility(View.GONE);
	}

	/**
	 * showErrors runs first, so errors restored from saved state appear again after recreation.
	 * initOnlyTankState runs after the price fields are filled, because it may hide their rows.
	 */
	public final void init() {
		showErrors();
		initQuantity();
		initPricePer();
		initVat();
		initFull();
		initPaymentMethod();
		initFuelTypeSpinner();
		initCurrencySpinner();
		initTankValue();
		initTotalPrice();
		initTime();
		initOnlyTankState();
		initOdometer();
		
		// Keeps the soft keyboard closed when the form opens.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	public final void initCurrencySpinner() {
		// Currency priority: the edited record's currency, then the last used one, then the unit's
		// default. The comparison ignores case, and with no match the spinner keeps its current
		// selection.
		String currencyCode = record.getType() == 3 ? ((RecordFueling) record.getObject()).getCurrencyCode() :
				Configuration.getString(getActivity(), "last.currency.code", unit.getSetting().currency);
		Spinner s = (Spinner) rootView.findViewById(R.id.currency);
		int spinnerCount = s.getCount();
		for (int i = 0; i < spinnerCount; i++) {
			if (currencyCode.equalsIgnoreCase(s
					.getItemAtPosition(i).toString())) {
				s.setSelection(i);
				// Setting i to spinnerCount ends the loop at the first match.
				i = spinnerCount;
			}
		}
	}

	public final void initFuelTypeSpinner() {
		Spinner s = (Spinner) rootView.findViewById(R.id.type);
		int[] fuelTypes = getResources().getIntArray(R.array.fueltype_values);
		int spinnerCount = s.getCount();

		// Matches by value, not position: index i is read from both the spinner and
		// fueltype_values, so the array needs at least spinnerCount entries.
		if (record.getType() == 3) {
			RecordFueling fueling = (RecordFueling) record.getObject();
			for (int i = 0; i < spinnerCount; i++) {
				if (fuelTypes[i] == fueling.getType()) {
					s.setSelection(i);
					i = spinnerCount;
				}
			}
		} else {
			for (int i = 0; i < spinnerCount; i++) {
				int fuelType = unit.getSetting().fuelType;
				if (fuelTypes[i] == fuelType) {
					s.setSelection(i);
					i = spinnerCount;
				}
			}
		}
	}

	/**
	 * New records keep the checked default set in onCreateView; only edits overwrite it.
	 */
	public final void initFull() {
		if(record.getType() == 3) {
			CheckBox full_refueled = (CheckBox) rootView.findViewById(R.id.full_refueled);
			boolean full = ((RecordFueling) record.getObject()).isFull();
			full_refueled.setChecked(full);
		}
	}

	public final void initOdometer() {
		// The rows stay visible only when the restored flag is set and the unit has permission 2.
		if (!showOdometerForm || !unit.hasPermission(2)) {
			hideOdometerForm();
		}
	}

	public final void initOnlyTankState() {
		if (record.getType() == 3) {
			RecordFueling fueling = (RecordFueling) record.getObject();
			// A stored fueling with neither quantity nor price is treated as tank-only. setChecked
			// also fires onCheckedChanged, which was registered before init, so the first six
			// table rows are hidden as well.
			if (fueling.getQuantity() <= 0 && fueling.getPricePerUnit() <= 0) {
				onlyFuelingTankValue(true);
				CheckBox only_tank_value = (CheckBox) rootView.findViewById(R.id.only_tank_value);
				only_tank_value.setChecked(true);
			}
		}
	}

	public final void initPaymentMethod() {
		Spinner spinner = (Spinner) rootView.findViewById(R.id.payment_method);
		Context context = getContext();
		int lastFuelingType = Configuration.getInt(context, "last_fueling_type", 0);
		// The stored position is used directly as the spinner index.
		spinner.setSelection(record.getType() == 3 ? ((RecordFueling) record.getObject()).getPaymentMethod()
				: lastFuelingType);
	}

	public final void initPricePer() {
		TextView title = (TextView) rootView.findViewById(R.id.title_price_per);
		// Appends the unit's volume name and a colon to the label text from the layout.
		title.append(unit.getMeasuringUnit().volume +":");

		EditText priceField = (EditText) rootView.findViewById(R.id.price_per);
		priceField.setOnFocusChangeListener(this);
		priceField.setOnKeyListener(this);
		// The filter built with 3 goes together with the three-decimal rounding in
		// calculateTotalPrice.
		priceField.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(3) });

		if (record.getType() == 3) {
			RecordFueling fueling = ((RecordFueling) record.getObject());
			// Left empty for tank-only records, where quantity or price is not positive.
			if (fueling.getQuantity() > 0 && fueling.getPricePerUnit() > 0) {
				priceField.setText(((RecordFueling) record.getObject()).getPricePerUnit().toString());
			}
		}
	}

	public final void initQuantity() {
		EditText quantityField = (EditText) rootView.findViewById(R.id.quantity);
		quantityField.setOnFocusChangeListener(this);
		quantityField.setOnKeyListener(this);
		quantityField.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(3) });

		if (record.getType() == 3) {
			RecordFueling fueling = ((RecordFueling) record.getObject());
			if (fueling.getQuantity() > 0 && fueling.getPricePerUnit() > 0) {
				quantityField.setText(((RecordFueling) record.getObject()).getQuantity().toString());
			}
		}
	}

	public final void initTankValue() {
		if (record.getType() == 3) {
			RecordFueling event = (RecordFueling) record.getObject();
			EditText tankValue = (EditText) rootView.findViewById(R.id.fuelingValue);
			String value = "";
			// A full fueling has no tank value to show, so its row is hidden and the field is set
			// to an empty string.
			if (!event.isFull()) {
				value = event.getTankValue().toString();
			} else {
				((TableRow) rootView.findViewById(R.id.tableRowTankValue)).setVisibility(View.GONE);
			}
			tankValue.setText(value);
		}
	}

	public final void initTime() {
		// Shows the unshifted getTime value, formatted in the unit's timezone.
		int time = getTime();

		TextView timeView = (TextView) rootView.findViewById(R.id.time);
		String format = cz.solledor.nil.util.Formater.getFormat(getActivity(), Formater.DATE_TIME_SECOND);
		timeView.setText(cz.solledor.nil.util.Formater.time(time, format, unit.getSetting().timezone));
	}

	public final void initTotalPrice() {
		EditText priceTotal = (EditText) rootView.findViewById(R.id.total_price);
		priceTotal.setOnFocusChangeListener(this);
		priceTotal.setOnKeyListener(this);
		if (record.getType() == 3) {
			RecordFueling fueling = ((RecordFueling) record.getObject());
			if (fueling.getQuantity() > 0 && fueling.getPricePerUnit() > 0) {
				// The edited total is recomputed at two decimals, e.g. 40 × 1.499 = 59.96;
				// calculateTotalPrice uses three.
				priceTotal.setText(String.valueOf(Math.round(fueling.getQuantity() * fueling.getPricePerUnit() * 100) / 100.0));
			}
		}
		priceTotal.setOnKeyListener(this);
	}

	public final void initVat() {
		EditText vatInput = (EditText) rootView.findViewById(R.id.vat);
		// VAT falls back to "21" when no value has been stored.
		vatInput.setText(record.getType() == 3 ? ((RecordFueling) record.getObject()).getVat().toString() :
				Configuration.getString(getActivity(), "expense.activity.vat", "21"));
	}

	/**
	 * The launching intent must carry the "unit" and "day_record" parcelables.
	 */
	public final void load() {
		loadUnit();
		loadRecord();
	}

	public final void loadRecord() {
		Intent intent = getActivity().getIntent();
		Bundle bundle = intent.getExtras();

		record = bundle.getParcelable("day_record");
	}

	/**
	 * On first creation the bundle is null and the defaults stay.
	 */
	public final void loadSavedData(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			shownDialog = savedInstanceState.getBoolean("shownDialog");
			SerializableJSONArray array = (SerializableJSONArray) savedInstanceState
					.getSerializable("data");
			if (array != null) {
				data = array.getJSONArray();
			}
			showOdometerForm = savedInstanceState
					.getBoolean("showOdometerForm");
		}
	}

	public final void loadUnit() {
		Intent intent = getActivity().getIntent();
		Bundle bundle = intent.getExtras();

		unit = bundle.getParcelable("unit");
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Registered only on the only_tank_value checkbox. It toggles the table's first six rows
		// by position, separately from onlyFuelingTankValue, which toggles rows by id.
		TableLayout tableLayout = (TableLayout) rootView.findViewById(R.id.table);

		for (int row = 0; row < tableLayout.getChildCount(); row++) {
			// Rows at index 6 and above are never touched here.
			if (row < 6) {
				TableRow tableRow = (TableRow) tableLayout.getChildAt(row);
				if (isChecked) {
					tableRow.setVisibility(View.GONE);
				} else {
					tableRow.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state and intent extras are loaded here, before onCreateView needs them.
		loadSavedData(savedInstanceState);
		load();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_fueling, container, false);

		rootView.findViewById(R.id.saveBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				save();
			}
		});
		
		((CheckBox)rootView.findViewById(R.id.only_tank_value)).setOnCheckedChangeListener(this);
		
		CheckBox fullRefueled = (CheckBox) rootView
				.findViewById(R.id.full_refueled);
		// New fuelings start as full with the tank value row hidden; initFull and initTankValue
		// change this for edits.
		fullRefueled.setChecked(true);
		
		((CheckBox) rootView.findViewById(R.id.full_refueled)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onFullRefueled(view);
			}
		});
		
		rootView.findViewById(R.id.tableRowTankValue).setVisibility(View.GONE);
		
		((CheckBox)rootView.findViewById(R.id.only_tank_value)).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				onOnlyFuelingTankValue(v);
			}
			
		});						
		
		((CheckBox) rootView.findViewById(R.id.enter_odometer)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onEnableOdometer(view);
			}
		});

		// The adapter must be set before init, because initCurrencySpinner searches the spinner's
		// items.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,
				AppState.getActualGroup().getCurrencyCodeList());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		Spinner s = (Spinner) rootView.findViewById(R.id.currency);
		s.setAdapter(adapter);

		// The tank-only option is offered only when the unit's tankValue setting is positive.
		if (unit.getSetting().tankValue <= 0)
			rootView.findViewById(R.id.tableRowOnlyTankValue).setVisibility(View.GONE);

		init();
		return rootView;
	}

	@Override
	public void onDownloadDataListener(Object result, Response response,
			int requestId) {
		super.onDownloadDataListener(result, response, requestId);
		// The result is read as the list of validation errors.
		data = (JSONArray) result;
		
		if (!showErrors()) {
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		}
	}

	public void onEnableOdometer(View view) {
		CheckBox checkbox = (CheckBox) view;
		boolean checked = checkbox.isChecked();
		// Stored so the choice survives recreation through onSaveInstanceState.
		showOdometerForm = checked;
		if (checked) {
			showOdometerForm();			
		} else {
			hideOdometerForm();
		}		
	} //onEnableOdometer
	
	@Override
	public void onFocusChange(View view, boolean focus) {
		// Recalculates only when a field loses focus, not on every keystroke.
		if (!focus) {
			calculateTotalPrice(view);
		}
	}

	public void onFullRefueled(View view) {
		boolean isChecked = ((CheckBox) view).isChecked();
		if (isChecked) {
			rootView.findViewById(R.id.tableRowTankValue).setVisibility(View.GONE);
		} else {
			// Unchecking shows the tank value row only if the unit tracks tank value (tankValue
			// above zero).
			if (unit.getSetting().tankValue > 0)	
				rootView.findViewById(R.id.tableRowTankValue).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onKey(View view, int key, KeyEvent ev) {
		// Returning false leaves every key to the default handling.
		return false;
	}	

	public void onOnlyFuelingTankValue(View view) {
		onlyFuelingTankValue(((CheckBox) view).isChecked());	
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		try {
			outState.putBoolean("shownDialog", shownDialog);
			// The JSONException is only logged, and the superclass still saves its own state
			// afterwards.
			outState.putSerializable("data", new SerializableJSONArray(data));
			outState.putBoolean("showOdometerForm", showOdometerForm);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		super.onSaveInstanceState(outState);
	}

	public final void onlyFuelingTankValue(boolean checked) {
		// A checked box hides the quantity, price, total, currency and fuel type rows; unchecked
		// shows them.
		int visibility = View.VISIBLE;
		if (checked)
			visibility = View.GONE;
		
		rootView.findViewById(R.id.tableRowFuelingQuantity).setVisibility(visibility);
		rootView.findViewById(R.id.tableRowPricePer).setVisibility(visibility);
		rootView.findViewById(R.id.tableRowTotalPrice).setVisibility(visibility);
		rootView.findViewById(R.id.tableRowCurrency).setVisibility(visibility);
		rootView.findViewById(R.id.tableRowFuelingType).setVisibility(visibility);						
	}

	public void save() {

		List values = getFormValues();

		// Request id 1; the reply arrives in onDownloadDataListener.
		String url = RequestData.prepareUrl("/cnt/mobile/saveFueling", "https://");
		executeRequestAsyncJsonArray(url, values,
				1);
	}

	/**
	 * Returns true when errors are shown; onDownloadDataListener finishes the activity only on
	 * false.
	 */
	public final boolean showErrors() {
		boolean showed = false;
		if (data != null && data.length() > 0) {
			showed = true;
			rootView.findViewById(R.id.errors_box).setVisibility(View.VISIBLE);
			final TextView errors = (TextView) rootView.findViewById(R.id.errors);
			errors.setText("");

			ViewGroup.LayoutParams params = errors.getLayoutParams();
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			errors.setLayoutParams(params);

			for (int i = 0; i < data.length(); i++) {
				try {
					// Every message except the last is followed by two newlines, leaving a blank
					// line between messages.
					if (i == data.length() - 1) {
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
		}

		return showed;
	}

	public final void showOdometerForm() {
		((TableRow) rootView.findViewById(R.id.tableRowOdometerValue))
				.setVisibility(View.VISIBLE);
		// The validation and warning rows appear only when the unit has permission 131072.
		if (unit.hasPermission(131072)) {
			((TableRow) rootView.findViewById(R.id.tableRowValidation))
					.setVisibility(View.VISIBLE);
			((TableRow) rootView.findViewById(R.id.TableRowOdometerWarning))
					.setVisibility(View.VISIBLE);
		}
	}
	
} // konec fragmentu
