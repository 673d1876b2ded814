/*
 * Builds and submits a trip request for the unit passed in the activity's intent extras. onCreate
 * calls load, which reads the unit, sets departure to the current time and leaves arrival unset as
 * 0. onCreateView then inflates the layout, and init wires the pickers and the clear button. Each
 * picker chains a date dialog into a time dialog, writes epoch milliseconds into fromDateTime or
 * toDateTime, and then calls showDateAndTime. save sends getFormValues to the server, and
 * onDownloadDataListener reads a non-empty JSON array reply as error messages and anything else as
 * success.
 */
package eu.melrito.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import cz.solledor.nil.BaseFragment;

import eu.melrito.component.picker.date.DatePickerDialog;
import eu.melrito.component.picker.date.OnDateSetListener;
import eu.melrito.component.picker.time.OnTimeSetListener;
import eu.melrito.component.picker.time.TimePickerDialog;
import eu.melrito.model.unit.Unit;
import eu.melrito.util.EsDateUtil;
import eu.melrito.util.RequestData;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import libs.org.json.JSONArray;
import libs.org.json.JSONException;

import nv.logistic.R;

import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TripRequestFragment extends BaseFragment
{
	/**
	 * Last reply from the save request, read by showErrors; it is null until the first reply
	 * arrives.
	 */
	public JSONArray data;
	/**
	 * Departure time in epoch milliseconds, set to the current time by load and changed only by
	 * the departure pickers.
	 */
	public long fromDateTime;
	public View rootView;
	/**
	 * Arrival time in epoch milliseconds; 0 means no arrival was chosen, and getFormValues and
	 * showDateAndTime both skip it then.
	 */
	public long toDateTime;
	public Button fromPicker;
	public Button toPicker;
	public Unit unit;

	/**
	 * Acts only on dialogs raised with request codes 2 or 15: the positive button dismisses the
	 * dialog and submits the form again through save, the negative button closes the whole
	 * activity, and other buttons do nothing.
	 */
	@Override
	public void dialogOnBtnClickListener(int requestCode, DialogFragment dialog, int which)
	{
		if (requestCode == 2 || requestCode == 15)
		{
			if (which == Dialog.BUTTON_POSITIVE)
			{
				dialog.dismiss();
				save();
			}
			else if (which == Dialog.BUTTON_NEGATIVE)
			{
				getActivity().finish();
			}
		}
	}

	/**
	 * Collects the parameters in a fixed order (unit id, departure, optional arrival, then the
	 * four text fields), reading the text at call time, so rootView must already be inflated.
	 */
	public final List<NameValuePair> getFormValues()
	{
		List<NameValuePair> values = new ArrayList<NameValuePair>();

		values.add(new BasicNameValuePair("tr_g", unit.getId().toString()));

		// Each time goes through EsDateUtil.gmtToTime with the device's default zone, then integer
		// division by 1000 drops the sub-second part, so a converted value of 1700000000999 is
		// sent as 1700000000.
		long fromGmtTime = EsDateUtil.gmtToTime(fromDateTime, TimeZone.getDefault());
		values.add(new BasicNameValuePair("tr_b", String.valueOf(fromGmtTime / 1000)));
		
		// With no arrival set, tr_c is left out entirely rather than sent empty.
		if(toDateTime != 0)
		{
			long toGmtTime = EsDateUtil.gmtToTime(toDateTime, TimeZone.getDefault());
			values.add(new BasicNameValuePair("tr_c", String.valueOf(toGmtTime / 1000)));
			
		}
	
		EditText crew = (EditText) rootView.findViewById(R.id.trip_request_crew);
		values.add(new BasicNameValuePair("tr_h", crew.getText().toString()));

		EditText origin = (EditText) rootView.findViewById(R.id.trip_request_origin);
		values.add(new BasicNameValuePair("tr_d", origin.getText().toString()));

		EditText destination = (EditText) rootView.findViewById(R.id.trip_request_destination);
		values.add(new BasicNameValuePair("tr_e", destination.getText().toString()));

		EditText reson = (EditText) rootView.findViewById(R.id.trip_request_reason);
		values.add(new BasicNameValuePair("tr_i", reson.getText().toString()));

		return values;
	}

	/**
	 * Runs after load because showDateAndTime formats fromDateTime; the first showErrors call
	 * hides the error box, since data is still null.
	 */
	public final void init()
	{
		showErrors();

		fromPicker = (Button) rootView.findViewById(R.id.trip_request_departure_time);
		toPicker = (Button) rootView.findViewById(R.id.trip_request_arrival_time);
		
		ImageButton clearTo = (ImageButton) rootView.findViewById(R.id.trip_request_arrival_time_clear);
		clearTo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The text is cleared here because showDateAndTime leaves the arrival button
				// untouched when toDateTime is 0.
				toDateTime = 0;
				toPicker.setText("");
			}
		});
		
		showDateAndTime();

		fromPicker.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				
				final DatePickerDialog dateDialog = DatePickerDialog.getInstance(fromDateTime);
				dateDialog.show(getFragmentManager(), "dateDialog");
				dateDialog.setOnDateSetListener(new OnDateSetListener()
				{
					@Override
					public void onDateSet(int year, int month, int day)
					{
						// Starting from fromDateTime keeps its time of day, down to seconds and
						// milliseconds, while only the date changes.
						final Calendar c = Calendar.getInstance();
						c.setTimeInMillis(fromDateTime);
						c.set(Calendar.YEAR, year);
						c.set(Calendar.MONTH, month);
						c.set(Calendar.DAY_OF_MONTH, day);

						// The date is stored before the time dialog opens, so cancelling the time
						// dialog keeps the new date, though the button text is refreshed only
						// after a time is set.
						fromDateTime = c.getTimeInMillis();
						TimePickerDialog timeDialog = TimePickerDialog.getInstance(fromDateTime);
						timeDialog.show(getFragmentManager(), "timeDialog");
						timeDialog.setOnTimeSetListener(new OnTimeSetListener()
						{
							@Override
							public void onTimeSet(int hour, int minute)
							{
								// Only hour and minute are replaced, so seconds carried over from
								// the earlier value survive: a value picked as 09:00 may be stored
								// as 09:00:37.
								c.setTimeInMillis(fromDateTime);
								c.set(Calendar.HOUR_OF_DAY, hour);
								c.set(Calendar.MINUTE, minute);
								fromDateTime = c.getTimeInMillis();
								showDateAndTime();
							}
						});
					}
				});
			}
		});

		toPicker.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Opening the arrival picker always starts from the current time. toDateTime is
				// set only once a date is picked, so cancelling the dialog leaves it as it was.
				final long now = System.currentTimeMillis();
				final DatePickerDialog dateDialog = DatePickerDialog.getInstance(now);
				dateDialog.show(getFragmentManager(), "dateDialog");
				dateDialog.setOnDateSetListener(new OnDateSetListener()
				{
					@Override
					public void onDateSet(int year, int month, int day)
					{
						// Unlike the departure picker, this date is laid over the time captured
						// when the button was pressed, so the arrival starts with the current hour
						// and minute.
						final Calendar c = Calendar.getInstance(Locale.getDefault());
						c.setTimeInMillis(now);
						c.set(Calendar.YEAR, year);
						c.set(Calendar.MONTH, month);
						c.set(Calendar.DAY_OF_MONTH, day);

						toDateTime = c.getTimeInMillis();
						TimePickerDialog timeDialog = TimePickerDialog.getInstance(toDateTime);
						timeDialog.show(getFragmentManager(), "timeDialog");
						timeDialog.setOnTimeSetListener(new OnTimeSetListener()
						{
							@Override
							public void onTimeSet(int hour, int minute)
							{
								c.setTimeInMillis(toDateTime);
								c.set(Calendar.HOUR_OF_DAY, hour);
								c.set(Calendar.MINUTE, minute);
								toDateTime = c.getTimeInMillis();
								showDateAndTime();
							}
						});
					}
				});
			}
		});
	}

	/**
	 * Runs from onCreate, before onCreateView, so init and getFormValues find the unit and a
	 * departure time already set.
	 */
	public final void load()
	{
		unit = getActivity().getIntent().getExtras().getParcelable("unit");
		fromDateTime = System.currentTimeMillis();
		toDateTime = 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		load();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_trip_request, container, false);
		init();

		rootView.findViewById(R.id.saveBtn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				save();
			}
		});

		return rootView;
	}

	/**
	 * A non-empty reply keeps the screen open with its messages shown, while a null or empty reply
	 * sets RESULT_OK and closes the activity.
	 */
	@Override
	public void onDownloadDataListener(Object result, Response response, int callbackId)
	{
		super.onDownloadDataListener(result, response, callbackId);
		data = (JSONArray) result;

		if (!showErrors())
		{
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		}
	}

	public void save()
	{
		List<NameValuePair> params = getFormValues();
		executeRequestAsyncJsonArray(RequestData.prepareUrl("/cnt/mobile/saveTripRequest", "https://"), params, 1);
	}

	/**
	 * Both times use a 24-hour, minute-precision pattern, so stored seconds do not show; the
	 * arrival button keeps its old text when toDateTime is 0.
	 */
	public final void showDateAndTime()
	{
		Format formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
		
		String fromStr = formatter.format(fromDateTime);
		fromPicker.setText(fromStr);
		
		if(toDateTime != 0)
		{
			String toStr = formatter.format(toDateTime);
			toPicker.setText(toStr);
		}
	}

	/**
	 * Returns true when data holds at least one message; with null or an empty array it hides the
	 * box and returns false, which onDownloadDataListener takes as success.
	 */
	public final boolean showErrors()
	{
		boolean retValue = false;

		if (data != null && data.length() > 0)
		{
			rootView.findViewById(R.id.errors_box).setVisibility(View.VISIBLE);

			TextView error = (TextView) rootView.findViewById(R.id.errors);
			error.setText("");

			// Every entry but the last gets its own newline plus one more, so ["A","B"] shows as
			// A, an empty line, then B.
			for (int i = 0; i < data.length(); i++)
			{
				try
				{
					if (i == data.length() - 1) // if the end of the list, not
												// put another "\n", don't need
												// one more empty line
					{
						error.append(data.getString(i));
					}
					else
					{
						error.append(data.getString(i) + "\n");
						error.append("\n");
					}
				}
				catch (JSONException e)
				{
					// An entry that cannot be read as a string is logged and skipped, and the rest
					// are still shown.
					e.printStackTrace();
				}
			}

			myDismissDialog(1);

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
