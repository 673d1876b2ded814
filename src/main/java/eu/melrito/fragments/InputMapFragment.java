package eu.melrito.fragments;

import cz.solledor.nil.BaseMapFragment;

import eu.melrito.framework.MyGoogleMapFragment;
import eu.melrito.model.record.DayRecord;
import eu.melrito.model.record.RecordInput;
import eu.melrito.model.unit.Unit;
import eu.melrito.overlay.InputMapOverLay;
import eu.melrito.util.RequestData;

import java.util.ArrayList;
import java.util.List;

import libs.org.json.JSONArray;

import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;

/**
 * Shows the input records passed in "trips" on the map. Their tracks come from inputMap, one
 * [points, header] entry per record id sent as h[], each drawn by an InputMapOverLay.
 */
public class InputMapFragment extends BaseMapFragment {

	@Override
	public void onMapLoad() {
		super.onMapLoad();

		// Both extras must be set; a missing one throws below.
		ArrayList<DayRecord> records = getActivity().getIntent().getParcelableArrayListExtra("trips");
		Unit unit = getActivity().getIntent().getParcelableExtra("unit");
		List params = new ArrayList();
		params.add(new BasicNameValuePair("d", unit.getId().toString()));
		// Every record must wrap a RecordInput, or the cast throws.
		for (DayRecord record : records) {
			params.add(new BasicNameValuePair("h[]", ((RecordInput) record.getObject()).getId()));
		}
		// Request id 1; onTryAgain repeats it by rebuilding the parameters from the intent.
		executeRequestAsyncJsonArray(RequestData.prepareUrl("/cnt/mobile/inputMap", "https://"), params, 1);
	}

	@Override
	public void onDownloadDataListener(Object result, Response response, int id) {
		super.onDownloadDataListener(result, response, id);

		JSONArray data = (JSONArray) result;
		ArrayList<MyGoogleMapFragment.CenterAble> overlays = new ArrayList<MyGoogleMapFragment.CenterAble>();
		for (int i = 0; i < data.length(); i++) {
			// Every overlay is drawn, even an empty one; only overlays with points take part in
			// centring.
			InputMapOverLay overlay = new InputMapOverLay(data.getJSONArray(i));
			overlay.draw(gMapFrag, getActivity());
			if (!overlay.points.isEmpty()) {
				overlays.add(overlay);
			}
		}
		// Centring needs at least one point.
		if (!overlays.isEmpty()) {
			gMapFrag.centerMap(overlays);
		}
	}

	@Override
	public void onTryAgain(int id) {
		onMapLoad();
	}
}
