/*
 * Lets the user enter an odometer reading for a unit at a given moment and posts it to the server.
 * In onCreate, load reads the unit, the moment and the service flag from the host activity's
 * intent extras. onCreateView then builds the form through init. The save button runs save, which
 * gathers the form via getFormValues and sends it as request 1. onDownloadDataListener stores the
 * reply in data; showErrors either lists those messages or, when there are none, the activity is
 * finished with RESULT_OK. A dialog reported with code 15 or 2 retries save on its positive button
 * and finishes the activity on its negative one.
 */
package eu.melrito.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import cz.solledor.nil.BaseFragment;

import eu.melrito.model.unit.Unit;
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

/**
 * The Class OdometerFragment.
 */
public class OdometerFragment extends BaseFragment {

	/** The unit. */
	public Unit unit = null;

	/** The time. */
	public Integer time = null;

	/** The servis. */
	public boolean hasServis = false;

	/** The data. */
	public JSONArray data = null;

	/** The root_view. */
	public View rootView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// load must run here because init, getFormValues and the servis row in onCreateView all
		// read unit, time and hasServis.
		load();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_odometer, container,
				false);

		init();

		rootView.findViewById(R.id.saveBtn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						save();
					}
				});

		TableRow row = (TableRow) rootView.findViewById(R.id.TableRowServis);
		// The row is shown only when the intent flag was 1, and getFormValues sends o_f under the
		// same condition.
		if (hasServis) {
			row.setVisibility(View.VISIBLE);
		} else {
			row.setVisibility(View.GONE);
		}

		return rootView;
	}

	/**
	 * Gets the form values.
	 *
	 * @return the form values
	 */
	public final List getFormValues() {
		List result = new ArrayList();

		String unitId = unit.getId().toString();
		result.add(new BasicNameValuePair("o_b", unitId));

		// The sent time is the stored moment shifted into the unit's timezone plus one second.
		// getOffset takes milliseconds, hence time * 1000 as a long, and its millisecond result is
		// divided back to seconds. For time 1000 and an offset of 3600000 ms this gives 1000 + 1 +
		// 3600 = 4601.
		String endTime = String
				.valueOf((time + 1 + (TimeZone.getTimeZone(
						unit.getSetting().timezone).getOffset(time * 1000l)) / 1000));
		result.add(new BasicNameValuePair("o_e", endTime));

		String odometer_value = ((EditText) rootView
				.findViewById(R.id.odometerValue)).getText().toString();
		result.add(new BasicNameValuePair("o_c", odometer_value));

		CheckBox validating = (CheckBox) rootView.findViewById(R.id.validating);
		String validate;
		if (validating.isChecked()) {
			validate = "1";
		} else {
			validate = "0";
		}
		result.add(new BasicNameValuePair("o_d", validate));

		if (hasServis) {

			String servis = "0";
			if (((CheckBox) rootView.findViewById(R.id.servis)).isChecked()) {
				servis = "1";
			}
			result.add(new BasicNameValuePair("o_f", servis));
		}

		return result;
	}

	/**
	 * Initializes the views.
	 */
	public final void init() {
		// data is null on first creation, so this then only hides the error box; when the view is
		// rebuilt after a reply with messages, they are shown again.
		showErrors();

		TextView time_text_view = (TextView) rootView
				.findViewById(R.id.time);

		String time_formated = cz.solledor.nil.util.Formater.time(this.time,
				cz.solledor.nil.util.Formater.getFormat(getActivity(), Formater.DATE_TIME_SECOND),
				this.unit.getSetting().timezone);

		time_text_view.setText(time_formated);

		CheckBox servis_checkBox = ((CheckBox) rootView
				.findViewById(R.id.servis));

		if (hasServis) {
			servis_checkBox.setChecked(false);
		}

        // Without permission 131072 both rows are hidden, yet getFormValues still reads the
        // validating checkbox, so o_d carries whatever state that hidden box holds.
        if(!unit.hasPermission(131072)){
            ((TableRow) rootView.findViewById(R.id.tableRowValidation)).setVisibility(View.GONE);
            ((TableRow) rootView.findViewById(R.id.TableRowOdometerWarning)).setVisibility(View.GONE);
        }
	}

	/**
	 * Load.
	 */
	public final void load() {
		Bundle bundle = getActivity().getIntent().getExtras();
		this.unit = bundle.getParcelable("unit");
		// getInt yields 0 when a key is missing, so hasServis is true only for exactly 1.
		this.time = bundle.getInt("last_position_time");
		this.hasServis = (bundle.getInt("unit_servis") == 1) ? true : false;
	}

	/**
	 * Save.
	 */
	public void save() {

		List formValues = getFormValues();
        String url = RequestData.prepareUrl("/cnt/mobile/saveOdometer", "https://");
		this.executeRequestAsyncJsonArray(url, formValues, 1);
	}

	@Override
	public void onDownloadDataListener(Object result, Response response,
			int requestCode) {
		super.onDownloadDataListener(result, response, requestCode);
		this.data = (JSONArray) result;

		if (!showErrors()) {
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		}
	}

	/**
	 * Show errors.
	 *
	 * @return true, if errors exists
	 */
	public final boolean showErrors() {
		boolean exists = false;

		if ((data != null) && (data.length() > 0)) {
			rootView.findViewById(R.id.errors_box).setVisibility(View.VISIBLE);

			TextView errors_text_view = (TextView) rootView
					.findViewById(R.id.errors);
			errors_text_view.setText("");

			for (int i = 0; i < data.length(); i++) {

				try {
					// Messages are separated by a blank line (two newlines) and the last gets
					// none, so three messages read a, blank, b, blank, c; an element that cannot
					// be read is logged and skipped.
					if (i == data.length() - 1) {
						errors_text_view.append(data.getString(i));
					} else {
						errors_text_view.append(data.getString(i) + "\n");
						errors_text_view.append("\n");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			myDismissDialog(1);

			exists = true;
		} else {
			rootView.findViewById(R.id.errors_box).setVisibility(View.GONE);
		}

		return exists;
	}

	@Override
	public void dialogOnBtnClickListener(int code, DialogFragment fragment,
			int button) {

		switch (code) {
		case 15:
		case 2:

			if (button == Dialog.BUTTON_POSITIVE) {
				fragment.dismiss();
				save();

			} else if (button == Dialog.BUTTON_NEGATIVE) {

				getActivity().finish();
			}
			break;

		}
	}
}
