package eu.melrito.fragments;

import com.google.android.m4b.maps.model.BitmapDescriptorFactory;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.MarkerOptions;

import cz.solledor.nil.BaseMapFragment;

import eu.melrito.BaseNotice;
import eu.melrito.model.AlertNotification;
import eu.melrito.model.unit.Unit;
import eu.melrito.util.Formater;

import java.util.ArrayList;

/**
 * Shows the notices (trip list notices or alerts) passed in "notice.list" as markers with their icon, type, place and time, and
 * fits the map to them.
 */
public class NoticeMapFragment extends BaseMapFragment {

	@Override
	public void onMapLoad() {
		super.onMapLoad();

		ArrayList<BaseNotice> notices = getActivity().getIntent().getParcelableArrayListExtra("notice.list");
		// The unit is read only for notices that are not alerts, so an alert-only list may come
		// without it.
		Unit unit = getActivity().getIntent().getParcelableExtra("unit");
		String format = cz.solledor.nil.util.Formater.getFormat(getActivity(), Formater.DATE_TIME_SECOND);
		ArrayList<LatLng> points = new ArrayList<LatLng>();

		for (BaseNotice notice : notices) {
			// Alerts come from the notification list, which is not for one unit: they carry their unit's timezone.
			String timezone = notice instanceof AlertNotification ? ((AlertNotification) notice).getAssocObject().timezone : unit.getSetting().timezone;
			LatLng latLng = new LatLng(notice.getLat(), notice.getLng());
			// An anchor of 0.5, 0.5 centres the icon on the position instead of the default bottom
			// centre.
			gMapFrag.addMarker(new MarkerOptions().position(latLng)
					.title(notice.getTypeName(getActivity()))
					.snippet("<img src='ic_location'>" + notice.getPosition() + "<br><img src='ic_time'> "
							+ cz.solledor.nil.util.Formater.time(notice.getTime(), format, timezone))
					.anchor(0.5f, 0.5f)
					.icon(BitmapDescriptorFactory.fromResource(notice.getIcon())));
			points.add(latLng);
		}
		gMapFrag._centerMap(points);
	}
}
