/*
 * Shows a unit's chosen trips on a map, with optional geofence areas on top. onCreate reads the
 * unit and its day records from the activity's intent extras. onMapLoad starts MapTripTask, which
 * posts the trip identifiers to the server and parses the JSON reply into a TripListOverlay;
 * onTaskCompleted then draws polylines and markers and fits the camera. AreaDownloader runs
 * alongside when the "map.area" preference is on. Dialogs report back through
 * dialogOnBtnClickListener by integer id: 2 is retry, 29 is map settings and 37 is map type.
 * onPause cancels both tasks and detaches them via setActivity(null).
 */
package eu.melrito.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.CheckBox;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.m4b.maps.CameraUpdateFactory;
import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.BitmapDescriptorFactory;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.LatLngBounds;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.MarkerOptions;

import cz.solledor.nil.BaseMapFragment;
import cz.solledor.nil.util.Configuration;
import cz.solledor.nil.widget.MapWrapperLayout;

import eu.melrito.activity.MapRealtimeActivity;
import eu.melrito.dialog.ConfirmDialog;
import eu.melrito.dialog.InfoDialog;
import eu.melrito.dialog.MapDialog;
import eu.melrito.dialog.MenuDialog;
import eu.melrito.dialog.ProgressDialog;
import eu.melrito.manager.JourneyTypeManager;
import eu.melrito.model.Border;
import eu.melrito.model.Work;
import eu.melrito.model.record.DayRecord;
import eu.melrito.model.record.RecordCarTrip;
import eu.melrito.model.record.RecordTrackerTrip;
import eu.melrito.model.unit.Unit;
import eu.melrito.overlay.MapPoint;
import eu.melrito.overlay.PolygonOverlay;
import eu.melrito.overlay.TripListOverlay;
import eu.melrito.overlay.TripOverlay;
import eu.melrito.util.AppState;
import eu.melrito.util.Formater;
import eu.melrito.util.MapUtil;
import eu.melrito.util.RequestData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import libs.org.json.JSONArray;
import libs.org.json.JSONException;

import nv.logistic.R;

import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;

public class MapTripFragment extends BaseMapFragment {

	/**
	 * Set while a trip download runs and cleared in onTaskCompleted; onPause cancels and detaches
	 * it.
	 */
	public MapTripTask task;
	/**
	 * Set while a geofence download runs and cleared in onAreaTaskCompleted.
	 */
	public AreaDownloader areaTask;

	public Unit unit;
	public JourneyTypeManager journeyTypeManager;
    /**
     * Raw list of DayRecord from the "trips" extra; it drives both the request parameters and the
     * border and work markers.
     */
    public ArrayList dayRecordlist;
	/**
	 * Parsed server reply; while it is null, onMapLoad starts a fresh download instead of
	 * redrawing.
	 */
	public JSONArray data = null;

	public MapWrapperLayout mapWrapperLayout;
	public TripListOverlay tripListOverlay = null;
	/**
	 * PolygonOverlay items; replaced wholesale by the downloader's result.
	 */
	public ArrayList areaList = new ArrayList();
	public boolean showArea;
	/**
	 * Every marker drawn so far, handed to the wrapper layout; it must be cleared before a full
	 * redraw or old markers would pile up.
	 */
	public ArrayList markerList = new ArrayList();

	public GoogleMap gMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only the initial download uses this cached value; showAreas re-reads the preference each
		// time.
		showArea = Configuration.getBoolean(getActivity(), "map.area", false);
		setUnitJourneyTypeManagerDayRecordList();
		setHasOptionsMenu(true);
	}

	@Override
	public void onMapLoad() {
		super.onMapLoad();		
		this.gMap = this.gMapFrag.getMap();
		this.mapWrapperLayout = this.gMapFrag.getMapWrapperLayout();
		
		// No reply yet, so fetch; with data already present, trips are redrawn only when the
		// base-class _onSaved flag is set.
		if (data == null) {
			loadAndDisplayDataFromServer(showArea);
		} else {
			if (_onSaved) {
				drawTrips();
				centerMap();
			}
		}
	}

	
	public final void centerMap() {
		// Runs at most once per true _onCreate flag, because the flag is cleared at the end.
		if (!_onCreate)
			return;
		
		// Requires tripListOverlay to be set, so it may only be called after a successful
		// download.
		ArrayList tlist = tripListOverlay.getTripList();

		if (tlist.size() > 0) {
			// The map type is passed because the TripOverlay extents are asked for per map type.
			int map_type = gMap.getMapType();
			int min_lat = Integer.MAX_VALUE;
			int min_lon = Integer.MAX_VALUE;
			int max_lat = Integer.MIN_VALUE;
			int max_lon = Integer.MIN_VALUE;

			for (Iterator iterator = tlist.iterator(); iterator.hasNext();) {
				TripOverlay item = (TripOverlay) iterator.next();

				min_lat = Math.min(min_lat, item.getMinLat(map_type));
				max_lat = Math.max(max_lat, item.getMaxLat(map_type));
				min_lon = Math.min(min_lon, item.getMinLng(map_type));
				max_lon = Math.max(max_lon, item.getMaxLng(map_type));
			}

			// Extents are integer microdegrees, so dividing by 1E6 gives degrees, e.g. 50123456
			// becomes 50.123456.
			LatLng southwest = new LatLng(min_lat / 1E6, min_lon / 1E6);
			LatLng northeast = new LatLng(max_lat / 1E6, max_lon / 1E6);
			LatLngBounds bounds = new LatLngBounds(southwest, northeast);

			// The padding of 40 keeps the edge trips from touching the map border.
			gMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 40));
		} else {
			// An empty trip list shows the no-data info dialog (id 36) instead of moving the
			// camera.
			InfoDialog.newInstance(36, getString(R.string.maptrip_dialog_no_data_title), getString(R.string.maptrip_dialog_no_data_text), this).show(getFragmentManager(), String.valueOf(36));
		}

		_onCreate = false;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.map_trips, menu);
		
		// The realtime item is visible only with the realtime permission preference; in fullscreen
		// it moves to the overflow menu.
		MenuItem miReal = menu.findItem(R.id.realtime).setVisible(
				Configuration.getBoolean(getActivity(), "pref_permission_realtime", false));
		if (Configuration.getBoolean(getActivity(), "pref_fullscreen", false))
			MenuItemCompat.setShowAsAction(miReal, MenuItemCompat.SHOW_AS_ACTION_NEVER);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch(id) {
			case R.id.other:
				showMapSettingDialog();
				break;
			case R.id.realtime:
		        // MapRealtimeActivity expects a list under "unit_list", so the single unit is
		        // wrapped in one.
		        ArrayList<Unit> list = new ArrayList<Unit>();
		        list.add(unit);
		        Bundle bundle = new Bundle();
		    	bundle.putParcelableArrayList("unit_list", list);
		    	Intent intent = new Intent(getActivity(), MapRealtimeActivity.class);
				intent.putExtras(bundle);
				AppState.startActivity(this, intent);
				break;
			case R.id.layer:
				// Map-type menu; the chosen index comes back as btnIdx for dialog 37.
				MenuDialog.newInstance(37, MapUtil.getMapTypeMenuList(), this).show(getFragmentManager(), String.valueOf(37));
	            break;
			default:
				return super.onOptionsItemSelected(item);
		}

		return true;
	}

	public final void setUnitJourneyTypeManagerDayRecordList() {
		// Needs the "unit" and "trips" extras and an attached activity.
		Bundle bd = getActivity().getIntent().getExtras();
		this.unit = bd.getParcelable("unit");
		this.journeyTypeManager = AppState.getActualGroup().getJourneyTypeManager();
		this.dayRecordlist = bd.getParcelableArrayList("trips");
	}

	/**
	 * Expects data as an array of trips, each holding [points, info]. Every point is [lat, lng,
	 * colorCode], and info holds the start name, end name, start time and end time.
	 */
	public final TripListOverlay getTripListOverlay() {
		TripListOverlay tlist = new TripListOverlay();

		for (int i = 0, il = data.length(); i < il; i++) {
			JSONArray trip_data = data.getJSONArray(i).getJSONArray(0);
			TripOverlay trip = new TripOverlay(getActivity());

			for (int j = 0, jl = trip_data.length(); j < jl; j++) {
				JSONArray point_data = trip_data.getJSONArray(j);

				Integer color;

				// Negative codes select fixed colours: -1 yellow, -2 red, -3 the unit's line
				// colour, -4 and -5 the tracker ride and parking colours. Any other code is a
				// journey type id, so [50.1, 14.4, 3] takes journey type 3's trip colour.
				if (point_data.getInt(2) == -1) {
					color = Color.rgb(255, 255, 0);
				} else if (point_data.getInt(2) == -2) {
					color = Color.rgb(255, 0, 0);
				} else if (point_data.getInt(2) == -3) {
					color = unit.getSetting().lineColor;
				} else if (point_data.getInt(2) == -4) {
					color = RecordTrackerTrip.TRACKER_TRIP_RIDE_COLOR;
				} else if (point_data.getInt(2) == -5) {
					color = RecordTrackerTrip.TRACKER_TRIP_PARKING_COLOR;
				} else {
					color = this.journeyTypeManager.getJourneyType(point_data.getInt(2)).getTripColor();
				}
				MapPoint point;

				// The first point gets the start name and time as an HTML label, and the last
				// point gets the end name and time. In a one-point trip, j is both 0 and jl - 1,
				// so this first branch wins and it shows the start.
				if (j == 0) {
					JSONArray info = data.getJSONArray(i).getJSONArray(1);

					String name = info.getString(0);
					String time = cz.solledor.nil.util.Formater.time(info.getInt(2), cz.solledor.nil.util.Formater.getFormat(this.getActivity(), Formater.DATE_TIME_SECOND), unit.getSetting().timezone);

					point = new MapPoint(new LatLng(point_data.getDouble(0), point_data.getDouble(1)), color);
					point.setName("<img src='ic_location'>" + name + "<br><img src='ic_time'> " + time);
				} else if (j == jl - 1) {
					JSONArray info = data.getJSONArray(i).getJSONArray(1);

					String name = info.getString(1);
					String time = cz.solledor.nil.util.Formater.time(info.getInt(3), cz.solledor.nil.util.Formater.getFormat(this.getActivity(), Formater.DATE_TIME_SECOND), unit.getSetting().timezone);

					point = new MapPoint(new LatLng(point_data.getDouble(0), point_data.getDouble(1)), color);
					point.setName("<img src='ic_location'>" + name + "<br><img src='ic_time'> " + time);
				} else {
					point = new MapPoint(new LatLng(point_data.getDouble(0), point_data.getDouble(1)), color);
				}

				trip.addPoint(point);
			}

			// Trips without points are dropped, so centerMap sees only drawable trips.
			if (trip.count() > 0)
				tlist.addTrip(trip);
		}

		return tlist;
	}

	/**
	 * Called from MapTripTask.doInBackground, so the blocking post below runs off the UI thread.
	 */
	public final TripListOverlay getTrips() throws IOException, JSONException {
		List params = null;
		Response response;

		String url;
		if (unit.isTracker())
			url = RequestData.prepareUrl("/cnt/mobile/trackerTripMap", "https://");
		else
			url = RequestData.prepareUrl("/cnt/mobile/carTripMap", "https://");
		
		Bundle bundle = getActivity().getIntent().getExtras();
		// Sent as "g" only for tracker units; a missing flag reads as false and sends "0".
		boolean valid_position = bundle.getBoolean("valid_position");
		bundle.remove("valid_position");

		params = new ArrayList();
		params.add(new BasicNameValuePair("d", unit.getId().toString()));

		if (unit.isTracker())
			params.add(new BasicNameValuePair("g", valid_position ? "1" : "0"));

        BasicNameValuePair param;
		// Type 2 is a tracker trip, sent as i[fromTime] = "toTime,color", so from 1000 to 2000
		// with colour 5 gives i[1000]=2000,5. Types 1 and 8 are car trips and send their id under
		// h[]. The continue skips any other type, so param is never added stale.
		for (DayRecord day : (ArrayList<DayRecord>)dayRecordlist) {
	        switch (day.getType()) {
		        case 2:
					// tracker trip
					RecordTrackerTrip tracker_trip = (RecordTrackerTrip) day.getObject();
					param = new BasicNameValuePair("i["
						+ tracker_trip.getPositionFrom().time.toString()
						+ "]", (tracker_trip.getPositionTo().time.toString()
							+ "," + tracker_trip.getColor().toString()));
					break;
		        case 1:
		        case 8:
					// car trip
					RecordCarTrip car_trip = (RecordCarTrip) day.getObject();
					param = new BasicNameValuePair("h[]", car_trip.getId());
					break;
				default:
					continue;
	        }

			params.add(param);
		}


		// The reply body is parsed into data, then converted into overlays.
		response = RequestData.getInstance().post(url, params);
		this.data = new JSONArray(response.body().string());

		return getTripListOverlay();
	}

	public final void drawBordersMarker() {
		// Declared outside the day loop, so duplicate detection also spans consecutive days.
		Border last_border = null;

		for(DayRecord day : (ArrayList<DayRecord>)dayRecordlist) {
			ArrayList<Border> list;
			Border border;

			switch(day.getType()) {
				case 2:
					RecordTrackerTrip trip_tracker = (RecordTrackerTrip)day.getObject();
					list = trip_tracker.getBorderList();

					for (int i = 0, il = list.size(); i < il; i++) {
						border = list.get(i);
						// The snippet is the crossing time in the unit's timezone, then a new line
						// with "from → to".
						String snippet = cz.solledor.nil.util.Formater.time(border.position.time,
												cz.solledor.nil.util.Formater.getFormat(getActivity(), Formater.DATE_TIME_SECOND),
												unit.getSetting().timezone)
									   + "\n" + border.from + " " + Html.fromHtml("&rarr;").toString() + " " + border.to;
						
						// Type 1 crossings always get a marker. A type 2 crossing is skipped when
						// its time equals the previous border's time, so back-to-back entries at
						// the same moment yield one marker.
						switch (border.type) {
							case 1:
									Marker mrk = gMap.addMarker(new MarkerOptions().position(border.getLatLng())
											.title(border.position.name)
											.anchor(0.5f, 0.5f)
											.snippet(snippet)
											.icon(BitmapDescriptorFactory.fromResource(R.drawable.ico_clo_1)));
									markerList.add(mrk);
								break;
							case 2:
									if (last_border == null || last_border.position.time.intValue() != border.position.time.intValue()) {
										mrk = gMap.addMarker(new MarkerOptions().position(border.getLatLng())
											.title(border.position.name)
											.anchor(0.5f, 0.5f)
											.snippet(snippet)
											.icon(BitmapDescriptorFactory.fromResource(R.drawable.ico_clo_2)));
										markerList.add(mrk);
									}
								break;
						}
						
						last_border = border;
					}
					break;
				case 1:
				case 8:
					// Car trips repeat the tracker branch exactly, sharing last_border.
					RecordCarTrip trip_car = (RecordCarTrip)day.getObject();
					list = trip_car.getBorderList();
					
					for (int i = 0, il = list.size(); i < il; i++) {
						border = list.get(i);
						String snippet = cz.solledor.nil.util.Formater.time(border.position.time,
								cz.solledor.nil.util.Formater.getFormat(getActivity(), Formater.DATE_TIME_SECOND),
								unit.getSetting().timezone)
							   + "\n" + border.from + " " + Html.fromHtml("&rarr;").toString() + " " + border.to;

						switch (border.type) {
							case 1:
									Marker mrk = gMap.addMarker(new MarkerOptions().position(border.getLatLng())
											.title(border.position.name)
											.anchor(0.5f, 0.5f)
											.snippet(snippet)
											.icon(BitmapDescriptorFactory.fromResource(R.drawable.ico_clo_1)));
									markerList.add(mrk);
									break;
							case 2:
									if (last_border == null || last_border.position.time.intValue() != border.position.time.intValue()) {
										mrk = gMap.addMarker(new MarkerOptions().position(border.getLatLng())
												.title(border.position.name)
												.anchor(0.5f, 0.5f)
												.snippet(snippet)
												.icon(BitmapDescriptorFactory.fromResource(R.drawable.ico_clo_2)));
										markerList.add(mrk);
									}
									break;
						}
						
						last_border = border;
					}
					break;
			}
		}
	}

	/**
	 * Only car trips (types 1 and 8) carry work stops; each becomes a stop-icon marker with its
	 * time as the snippet.
	 */
	public final void drawWorksMarker() {
		for(DayRecord day : (ArrayList<DayRecord>)dayRecordlist) {
			switch(day.getType()) {
				case 1:
				case 8:
					RecordCarTrip trip = (RecordCarTrip)day.getObject();
					List<Work> list = trip.getWorkList();

					for (Iterator iterator = list.iterator(); iterator.hasNext();) {
						Work work = (Work) iterator.next();
						Marker mrk = gMap.addMarker(new MarkerOptions().position(work.getLatLng())
								.title(work.position.name)
								.anchor(0.5f, 0.5f)
								.snippet(cz.solledor.nil.util.Formater.time(work.position.time,
									cz.solledor.nil.util.Formater.getFormat(getActivity(), Formater.DATE_TIME_SECOND),
									unit.getSetting().timezone))
								.icon(BitmapDescriptorFactory.fromResource(R.drawable.ico_stop)));
						markerList.add(mrk);
					}
					break;
			}
		}
	}

	/**
	 * Needs gMap and tripListOverlay. Polylines come first, then end-point, border and work
	 * markers, all added to markerList before it is handed to the wrapper.
	 */
	public void drawTrips() {
		tripListOverlay.draw(gMap);
		tripListOverlay.drawEndPointsMarker(gMap, markerList);
		drawBordersMarker();
		drawWorksMarker();
		mapWrapperLayout.setMarkerList(markerList);
	}

	public final void loadAndDisplayDataFromServer(boolean showArea) {
		task = new MapTripTask(this);
		// The progress dialog uses tag 1, which onTaskCompleted dismisses by that id.
		showLoadingDialog();
		task.execute();

		if (showArea) {
			areaTask = new AreaDownloader(this);
			areaTask.execute();
		}
	}

	public final void showTryAgainDialog() {
		ConfirmDialog.newInstance(2, getString(R.string.error_occured_loading_title), getString(R.string.error_msg), this).show(getFragmentManager(), String.valueOf(2));
	}
	
	@Override
	public void dialogOnBtnClickListener(int dialogId, DialogFragment dialog, int btnIdx) {
		switch (dialogId) {
			case 29:
				if (btnIdx == Dialog.BUTTON_POSITIVE) {
					CheckBox chAreas = (CheckBox) dialog.getDialog().findViewById(R.id.map_area);
					boolean checked = chAreas.isChecked();
					Configuration.set(getActivity(), "map.area",checked);

					// Areas are downloaded on first enable and drawn by onAreaTaskCompleted; after
					// that, the checkbox only toggles the existing polygons' visibility.
					if (checked && areaList.size() == 0) {
						areaTask = new AreaDownloader(this);
						areaTask.execute();
					} else {
						if (checked) {
							if (!areaList.isEmpty()) {
								for (PolygonOverlay item : (ArrayList<PolygonOverlay>)areaList) {
									item.visibleArea(true);
								}
							}
						} else {
							if (!areaList.isEmpty()) {
								for (PolygonOverlay item : (ArrayList<PolygonOverlay>)areaList) {
									item.visibleArea(false);
								}
							}
						}
					}

				}
				dialog.dismiss();
				break;
			// A map-type change clears the map and redraws trips, markers and areas, because
			// clearMap removes every overlay.
			case 37:
				dialog.dismiss();
	    		Configuration.set(getActivity(), "map.type.new", btnIdx);
	    		gMapFrag.getMap().setMapType(btnIdx);
	    		clearMap(this.gMap);
	    		markerList.clear();
	    		drawTrips();
	    		showAreas();
				break;
			// Retry restarts only the trip download; cancelling finishes the activity.
			case 2:
				if (btnIdx == Dialog.BUTTON_POSITIVE) {
					task = new MapTripTask(this);
					showLoadingDialog();
					task.execute();
				} else if (btnIdx == Dialog.BUTTON_NEGATIVE) {
					this.getActivity().finish();
				}
		}
	}

	public final void showLoadingDialog() {
		ProgressDialog.newInstance(this).show(getFragmentManager(), String.valueOf(1));
	}
	
	public final void showMapSettingDialog() {
		MapDialog.newInstance(this).show(getFragmentManager(), String.valueOf(29));
	}

	@Override
	public void onPause() {
		// Detaching keeps a finishing task from calling back into a paused fragment.
		if (task != null) {
			task.cancel(true);
			task.setActivity(null);
		}

		if (areaTask != null) {
			areaTask.cancel(true);
			areaTask.setActivity(null);
		}

		super.onPause();
	}

	/**
	 * A null result shows the retry dialog instead of drawing.
	 */
	public final void onTaskCompleted(TripListOverlay data) {
		this.tripListOverlay = data;
		task = null;

		if (data != null) {
			drawTrips();
			centerMap();
			myDismissDialog(1);
		} else {
			showTryAgainDialog();
		}
	}

	public void onAreaTaskCompleted(ArrayList areaList) {
		this.areaList = areaList;
		areaTask = null;
		showAreas();
	}

	public final void showAreas() {
		// Draws only when the preference is on and areas are present, so it is a no-op until the
		// download finishes.
		if (Configuration.getBoolean(getActivity(), "map.area", false) && areaList.size() != 0) {
			for (PolygonOverlay item : (ArrayList<PolygonOverlay>)areaList) {
				item.draw(gMap);
			}
		}
	}

	/**
	 * Fetches the current group's geofences and returns them as PolygonOverlay items via
	 * onAreaTaskCompleted.
	 */
	public class AreaDownloader extends AsyncTask<Void, Void, Boolean> {

		public boolean completed = false;
		public ArrayList areaList = new ArrayList();

		public MapTripFragment fragment;

		public AreaDownloader(MapTripFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public Boolean doInBackground(Void... voids) {
			List params = new ArrayList();
			params.add(new BasicNameValuePair("c", AppState.getActualGroup().getId().toString()));
			params.add(new BasicNameValuePair("u", Integer.toString(6)));
			String url = RequestData.prepareUrl("/cnt/mobile/geoFenceList", "https://");
			Response response;
			JSONArray data;

			try {
				response = RequestData.getInstance().post(url, params);
				data = new JSONArray(response.body().string());

				for (int i = 0, il = data.length(); i < il; i++) {
					JSONArray area_data = data.getJSONArray(i);
					JSONArray poly_data = area_data.getJSONArray(3);

					// Element 3 holds several polygons; each becomes its own overlay carrying
					// elements 0 to 2, so an area with three polygons yields three overlays.
					for (int j = 0, jl = poly_data.length(); j < jl; j++) {
						PolygonOverlay poly = new PolygonOverlay(area_data.getInt(0), area_data.getInt(1), area_data.getString(2), poly_data.getJSONArray(j));
						areaList.add(poly);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Errors are only printed, so whatever was parsed before the failure is still
			// delivered.
			return true;
		}

		public final void notifyActivityTaskCompleted() {
			if (null != fragment) {
				// Delivers only to an attached fragment.
				if (fragment.getActivity() != null) {
					fragment.onAreaTaskCompleted(areaList);
				}
			}
		}

		@Override
		public void onPostExecute(Boolean result) {
			completed = true;
			notifyActivityTaskCompleted();
		}

		/**
		 * Reattaching after completion delivers the result at once; passing null just detaches.
		 */
		public final void setActivity(MapTripFragment fragment) {
			this.fragment = fragment;

			if (completed)
				notifyActivityTaskCompleted();
		}
	}

	/**
	 * Downloads and parses the trips in the background and hands the TripListOverlay to
	 * onTaskCompleted.
	 */
	public class MapTripTask extends AsyncTask<Void, Void, Boolean> {

		public boolean completed = false;
		public TripListOverlay data = null;

		public MapTripFragment fragment;

		public MapTripTask(MapTripFragment fragment) {
			this.fragment = fragment;
		}

		/**
		 * Each failure, including a detached fragment, becomes false, so onPostExecute shows the
		 * retry dialog.
		 */
		@Override
		public Boolean doInBackground(Void... params) {
			try {
				data = getTrips();
			} catch (IOException e) {
				return false;
			} catch (JSONException e) {
				return false;
			} catch (NullPointerException e) {
				// The fragment was detached meanwhile, so getActivity() returned null.
				return false;
			}

			return true;
		}

		public final void notifyActivityTaskCompleted() {
			if (null != fragment) {
				fragment.onTaskCompleted(data);
			}
		}

		@Override
		public void onPostExecute(final Boolean result) {
			// Results for a detached fragment are dropped; a later setActivity cannot deliver
			// them, because completed stays false.
			if (fragment == null || fragment.getActivity() == null) {
				return;
			}

			if (result) {
				completed = true;
				notifyActivityTaskCompleted();
			} else {
				showTryAgainDialog();
			}
		}

		/**
		 * With completed set, reattaching replays the stored overlay to the new fragment.
		 */
		public final void setActivity(MapTripFragment fragment) {
			this.fragment = fragment;

			if (completed)
				notifyActivityTaskCompleted();
		}
	}

	@Override
	public void onTryAgain(int dialogId) {		
	}
}
