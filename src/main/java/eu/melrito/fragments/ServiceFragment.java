/*
 * Shows the unit's service records and lets the user add or delete one through the server. One
 * endpoint serves all three requests: init fetches the list (code 1), confirmService records a
 * service with s_a 0 (code 2) and deleteService removes one with s_a 1 (code 3).
 * onDownloadDataListener treats every reply as the full new list and rebuilds serviceList and the
 * adapter. showEditDialog remembers the chosen row and opens a ServiceDialog, whose button returns
 * to dialogOnBtnClickListener to parse the entered number and confirm. selectedService and
 * currentServiceValue keep the last request's arguments so onTryAgain can resend it.
 */
package eu.melrito.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import cz.solledor.nil.BaseFragment;

import eu.melrito.dialog.ServiceDialog;
import eu.melrito.model.Service;
import eu.melrito.model.ServiceList;
import eu.melrito.model.unit.Unit;
import eu.melrito.util.RequestData;
import eu.melrito.widget.ServiceAdapter;

import java.util.ArrayList;
import java.util.List;

import libs.org.json.JSONArray;
import libs.org.json.JSONException;

import nv.logistic.R;

import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;

public class ServiceFragment extends BaseFragment {

	public Unit unit = null;

	public ListView serviceListView;

	public ServiceList serviceList;

	public Service selectedService;
	
	public int selectedServiceIndex;
	
	public int currentServiceValue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// loadUnit reads the intent only while unit is null, so with the instance retained the
		// first unit is kept.
		loadUnit();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		setRetainInstance(true);

		View rootView = inflater.inflate(R.layout.fragment_service, container,
				false);

		serviceListView = (ListView) rootView.findViewById(R.id.service_listView);

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();

		// _onCreate decides between fetching a fresh list and rebinding the serviceList already
		// held.
		if (_onCreate) {
			init();
		} else {
			showService();
		}
	}

	public final void loadUnit() {
		if (unit == null) {
			unit = getActivity().getIntent().getExtras()
					.getParcelable("unit");
		}
	}

	public final void showService() {
		ServiceAdapter adapter = new ServiceAdapter(this,
				R.id.service_listView, serviceList);
		serviceListView.setAdapter(adapter);

	}

	public final void init() {

		// A new ServiceList is made before each fetch, since onDownloadDataListener clears and
		// fills whatever list this field holds.
		serviceList = new ServiceList(getActivity(), unit);

		String url = RequestData.prepareUrl("/cnt/mobile/serviceList","https://");
		
		List params = new ArrayList();

		params.add(new BasicNameValuePair("d", unit.getId().toString()));

		executeRequestAsyncJsonArray(url, params, 1);
	}

	

	public void showEditDialog(int which) {
		selectedServiceIndex = which;

		// The dialog opens with the unit's last total distance as its text and is shown under tag
		// "32".
		ServiceDialog dialog = ServiceDialog.newInstance(unit.getLastMeter().totalDistance.toString(),this);
		dialog.show(getFragmentManager(), String.valueOf(32));

	}
	
	public void confirmService(Service service, Integer value){
		
		selectedService = service;
		currentServiceValue = value;
		
		String url = RequestData.prepareUrl("/cnt/mobile/serviceList","https://");
		
		List params = new ArrayList();

		params.add(new BasicNameValuePair("d", unit.getId().toString()));
		params.add(new BasicNameValuePair("s_b", service.getId().toString()));
		params.add(new BasicNameValuePair("s_a", "0"));
		
		// s_c carries the entered value only for services of type 0; other types send no value.
		if(service.getType() == 0){
			params.add(new BasicNameValuePair("s_c", value.toString()));
		}
		
		executeRequestAsyncJsonArray(url, params, 2);
	}

	@Override
	public void dialogOnBtnClickListener(int code, DialogFragment dialog,
			int button) {
		EditText edit_text = (EditText) dialog.getDialog().findViewById(R.id.service_entered_odometer_value);
		String value = edit_text.getText().toString();
		// Integer.valueOf throws NumberFormatException on text that is no int, such as a number too
		// big for one; the dialog then stays open with its error box, as for an empty field.
		try {
			// selectedServiceIndex was set by showEditDialog, so the value is applied to the row
			// whose dialog was opened.
			confirmService(serviceList.getService(selectedServiceIndex), Integer.valueOf(value));
		} catch (NumberFormatException e) {
			((ServiceDialog) dialog).error.setVisibility(View.VISIBLE);
			return;
		}
		dialog.dismiss();
	}

	public void deleteService(Service service) {
		
		selectedService = service;
		
		String url = RequestData.prepareUrl("/cnt/mobile/serviceList","https://");
		
		List params = new ArrayList();

		params.add(new BasicNameValuePair("d", unit.getId().toString()));
		params.add(new BasicNameValuePair("s_b", service.getId().toString()));
		params.add(new BasicNameValuePair("s_a", "1"));
		executeRequestAsyncJsonArray(url, params, 3);
	}
	

	@Override
	public void onDownloadDataListener(Object result, Response response, int requestCode) {
		super.onDownloadDataListener(result, response, requestCode);

		serviceList.clear();

		// A malformed entry ends the loop, so the list keeps the entries before it and drops the
		// rest.
		for (int i = 0, size = ((JSONArray) result).length(); i < size; i++) {
			try {
				JSONArray service = ((JSONArray) result).getJSONArray(i);
				serviceList.addService(new Service(service));
			} catch (JSONException e) {
				e.printStackTrace();
				break;
			}
		}

		showService();
	}
		
	@Override
	public void onTryAgain(int requestCode) {
		switch(requestCode){
        case 1:
        	init();
            break;
		case 2:
			// The stored arguments let a failed request be resent unchanged.
			confirmService(selectedService, currentServiceValue);
            break;
        case 3:
            deleteService(selectedService);
            break;
        }
	}

}
