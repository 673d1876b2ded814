/*
 * Shows and edits the settings of the unit passed in the activity's intent extras. onCreate reads
 * the unit, and onCreateView binds the views and loads the integer code arrays behind the three
 * spinners. onResume calls load, which fetches the settings unless the inherited dataLoaded flag
 * is already set. The reply with callback id 1 is copied into fields and pushed to the views by
 * fillInfo. save sends the edited values with callback id 2; that reply is an error list, and an
 * empty list updates the unit's title and plate before the activity closes with RESULT_OK.
 */
package eu.melrito.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import cz.solledor.nil.BaseFragment;

import eu.melrito.model.unit.Unit;
import eu.melrito.util.RequestData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import libs.org.json.JSONArray;
import libs.org.json.JSONException;

import nv.logistic.R;

import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UnitSettingsFragment extends BaseFragment
{
	/**
	 * Consumption code from the server; fillInfo turns it into a spinner position through
	 * consumptionTypeValues.
	 */
	public int consumptionFuelType;
	public Spinner consumption;
	/**
	 * Parallel to the consumption spinner's items: position i stands for code
	 * consumptionTypeValues[i].
	 */
	public int[] consumptionTypeValues;

	public String shortTitle;
	public TextView shortTitleView;

	/**
	 * Fuel codes for the two fuel spinners, both mapped through fueltypeValues.
	 */
	public int fuelType1;
	public int fuelType2;
	public Spinner fuel1;
	public Spinner fuel2;

	/**
	 * modul and firewall are shown together in modelView as "modul (firewall)".
	 */
	public String modul;
	public TextView modelView;
	public String firewall;

	public boolean gprs;
	public SwitchCompat gprsView;

	public String imei;
	public TextView imeiView;

	public String phoneNumber;
	public TextView phoneNumberView;

	public int[] fueltypeValues;
	
	public View rootView;
	
	public TextView licencePlateView;
	
	public TextView titleView;
	
	public Unit unit;
	


	/**
	 * Needs both the views from onCreateView and a completed reply, which is why onCreateView
	 * calls it only when dataLoaded is set and onDownloadDataListener calls it otherwise.
	 */
	public final void fillInfo()
	{
		modelView.setText(modul + " (" + firewall + ")");
		gprsView.setChecked(gprs);
		
		imeiView.setText(imei);
		phoneNumberView.setText(phoneNumber);
		
		titleView.setText(unit.getTitle());
		shortTitleView.setText(shortTitle);
		
		licencePlateView.setText(unit.getLicensePlate());
		
		// Positions are found by reverse lookup: with codes {1, 3, 5} and fuelType1 3, position 1
		// is selected, and with no match the spinner keeps its current selection. The loop relies
		// on the code array having at least as many entries as the spinner has items.
		for (int i = 0; i < fuel1.getCount(); i++)
		{
			if (fueltypeValues[i] == fuelType1)
			{
				fuel1.setSelection(i);
				break;
			}
		}
		
		for (int i = 0; i < fuel2.getCount(); i++)
		{
			if (fueltypeValues[i] == fuelType2)
			{
				fuel2.setSelection(i);
				break;
			}
		}
		
		for (int i = 0; i < consumption.getCount(); i++)
		{
			if (consumptionTypeValues[i] == consumptionFuelType)
			{
				consumption.setSelection(i);
				break;
			}
		}
	}
	
	/**
	 * Reads every value back from the views rather than from the downloaded fields, so user edits
	 * are sent, and turns spinner positions back into codes through the same arrays fillInfo used.
	 */
	public final NameValuePair[] getFormValues()
	{
		// Reloaded from the same resource as the field, which it hides within this method.
		int[] fueltypeValues = getResources().getIntArray(R.array.fueltype_values);
		
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("gu_a", unit.getId().toString()));
		
		// The switch state is sent as the string 1 or 0.
		values.add(new BasicNameValuePair("gu_b", gprsView.isChecked() ? "1" : "0"));
		
		values.add(new BasicNameValuePair("gu_c", imeiView.getText().toString()));
		values.add(new BasicNameValuePair("gu_d", phoneNumberView.getText().toString()));
		values.add(new BasicNameValuePair("gu_e", titleView.getText().toString()));
		values.add(new BasicNameValuePair("gu_f", shortTitleView.getText().toString()));
		values.add(new BasicNameValuePair("gu_g", licencePlateView.getText().toString()));
		values.add(new BasicNameValuePair("gu_h", "" + fueltypeValues[fuel1.getSelectedItemPosition()]));
		values.add(new BasicNameValuePair("gu_i", "" + fueltypeValues[fuel2.getSelectedItemPosition()]));
		values.add(new BasicNameValuePair("gu_j", "" + consumptionTypeValues[consumption.getSelectedItemPosition()]));
		
		return values.toArray(new NameValuePair[values.size()]);
	}
	
	/**
	 * Fetches only while dataLoaded is false, so onResume and onTryAgain can call it repeatedly
	 * without refetching after a successful load.
	 */
	public final void load()
	{
		if(!dataLoaded)
		{
			String url = RequestData.prepareUrl("/cnt/mobile/unitInfo", "https://");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("d", unit.getId().toString()));
			// ids of the unit properties to fetch
			params.add(new BasicNameValuePair("l[]", String.valueOf(7)));
			params.add(new BasicNameValuePair("l[]", String.valueOf(6)));
			params.add(new BasicNameValuePair("l[]", String.valueOf(8)));
			params.add(new BasicNameValuePair("l[]", String.valueOf(9)));
			params.add(new BasicNameValuePair("l[]", String.valueOf(11)));
			params.add(new BasicNameValuePair("l[]", String.valueOf(12)));
			params.add(new BasicNameValuePair("l[]", String.valueOf(13)));
			params.add(new BasicNameValuePair("l[]", String.valueOf(14)));
			params.add(new BasicNameValuePair("l[]", String.valueOf(15)));

			// Callback id 1 routes the reply to the field-copying branch of
			// onDownloadDataListener.
			executeRequestAsyncJsonArray(url, params, 1, Boolean.TRUE);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// load, onCreateView and getFormValues all read this unit, so the intent extras must carry
		// it.
		unit = getActivity().getIntent().getExtras().getParcelable("unit");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.unit_settings_fragment, null);
		
		modelView = (TextView) rootView.findViewById(R.id.modul);
		
		gprsView = (SwitchCompat) rootView.findViewById(R.id.gprs);
		imeiView = (TextView) rootView.findViewById(R.id.imei);
		phoneNumberView = (TextView) rootView.findViewById(R.id.phone_number);
		
		titleView = (TextView) rootView.findViewById(R.id.title);
		shortTitleView = (TextView) rootView.findViewById(R.id.short_title);
		
		licencePlateView = (TextView) rootView.findViewById(R.id.licence_plate);
		
		fuel1 = (Spinner) rootView.findViewById(R.id.fuel1);
		fuel2 = (Spinner) rootView.findViewById(R.id.fuel2);
		consumption = (Spinner) rootView.findViewById(R.id.consumption);
		
		// Both code arrays are loaded here, before fillInfo below can index them.
		consumptionTypeValues = getResources().getIntArray(R.array.consumption_type_values);
		fueltypeValues = getResources().getIntArray(R.array.fueltype_values);
		
		rootView.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				save();
			}
		});
		
		// Hiding these rows leaves their spinners bound, so fillInfo and getFormValues still read
		// and set them for trackers.
		if(unit.isTracker())
		{
			rootView.findViewById(R.id.licensePlateRow).setVisibility(View.GONE);
			rootView.findViewById(R.id.tableRowFuelingType1).setVisibility(View.GONE);
			rootView.findViewById(R.id.tableRowFuelingType2).setVisibility(View.GONE);
			rootView.findViewById(R.id.tableRowFuelingConsumption).setVisibility(View.GONE);
		}
		
		// When the view is recreated after a successful fetch, no new reply will arrive, so the
		// views are filled here.
		if(dataLoaded)
		{
			fillInfo();
		}
		
		return rootView;
	};
	
	/**
	 * A JSONException from a missing or mistyped entry is logged, and the rest of that branch is
	 * skipped.
	 */
	@Override
	public void onDownloadDataListener(Object result, Response response, int callbackId)
	{
		super.onDownloadDataListener(result, response, callbackId);
		try
		{
			if (callbackId == 1)
			{
				// Reply positions are fixed: 0 firewall, 1 modul, 2 imei, 3 phone number, 4 gprs
				// (true only for 1), 5 short title, 6 and 7 the fuel codes, 8 the consumption
				// code.
				firewall = ((JSONArray) result).getString(0);
				modul = ((JSONArray) result).getString(1);
				imei = ((JSONArray) result).getString(2);
				phoneNumber = ((JSONArray) result).getString(3);
				gprs = ((JSONArray) result).getInt(4) == 1;
				shortTitle = ((JSONArray) result).getString(5);
				fuelType1 = ((JSONArray) result).getInt(6);
				fuelType2 = ((JSONArray) result).getInt(7);
				consumptionFuelType = ((JSONArray) result).getInt(8);

				fillInfo();
			}
			else if (callbackId == 2)
			{
				if (!showErrors( (JSONArray) result ))
				{
					// Title and plate are copied into the unit only after the server reports no
					// errors, so a rejected save leaves the unit unchanged.
					unit.setTitle(titleView.getText().toString());
					unit.setLicensePlate(licencePlateView.getText().toString());
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		load();
	}
	
	@Override
	public void onTryAgain(int requestCode)
	{
		load();
	};
	
	/**
	 * The array from getFormValues is copied into an ArrayList because the request method is given
	 * a list.
	 */
	public final void save()
	{
		String url = RequestData.prepareUrl("/cnt/mobile/saveGpsUnit", "https://");
		NameValuePair[] params = getFormValues();
		
		ArrayList<NameValuePair> myValues = new ArrayList<NameValuePair>();
		Collections.addAll(myValues, params);
		
		executeRequestAsyncJsonArray(url, myValues, 2, Boolean.TRUE);
	}
	
	/**
	 * Returns true when errorsArray holds at least one message, listing them separated by blank
	 * lines; null or empty hides the box and returns false, which the save branch takes as
	 * success.
	 */
	public final boolean showErrors(JSONArray errorsArray)
	{
		boolean retValue = false;
		TextView error = (TextView) rootView.findViewById(R.id.errors);

		if (errorsArray != null && errorsArray.length() > 0)
		{
			error.setText("");
			rootView.findViewById(R.id.errors_box).setVisibility(View.VISIBLE);
			for (int i = 0; i < errorsArray.length(); i++)
			{
				try
				{
					if (i == errorsArray.length() - 1) // if the end of the list,
														// not put another "\n",
														// don't need one more
														// empty line
					{
						error.append(errorsArray.getString(i));
					}
					else
					{
						error.append(errorsArray.getString(i) + "\n");
						error.append("\n");
					}
				}
				catch (JSONException e)
				{
					// An unreadable entry is logged and skipped; the others are still listed.
					e.printStackTrace();
				}
			}
			retValue = true;
		}
		else
		{
			rootView.findViewById(R.id.errors_box).setVisibility(View.GONE);
			retValue = false;
		}

		return retValue;
	}
}
