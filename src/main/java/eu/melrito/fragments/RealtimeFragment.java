/*
 * Shows units on a map and keeps their positions and recent tracks current by polling a server. A
 * 10-second Handler timer calls refresh, which posts each unit id with the time of its latest
 * known position. The JSON reply reaches onDownloadDataListener, and a RealtimeMapTask merges it
 * into the overlay list in the background. The task's onPostExecute re-arms the timer and calls
 * onTaskCompleted, which redraws markers, positions the camera and reports last positions to the
 * host activity. Units come from the host intent's "unit_list" extra and from addUnit and
 * removeUnit, which share unitList, unitTimeList and realtimeListOverlay under the fragment's
 * lock, and geofence areas are fetched separately and drawn as polygons when the "map.area"
 * setting is on.
 */
package eu.melrito.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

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
import cz.solledor.nil.util.Permission;
import cz.solledor.nil.util.PermissionCallback;
import cz.solledor.nil.widget.MapWrapperLayout;

import eu.melrito.dialog.CenterUnitDialog;
import eu.melrito.dialog.MapRealtimeDialog;
import eu.melrito.dialog.MenuDialog;
import eu.melrito.dialog.ProgressDialog;
import eu.melrito.model.LastPosition;
import eu.melrito.model.unit.Info;
import eu.melrito.model.unit.LastMeter;
import eu.melrito.model.unit.Unit;
import eu.melrito.overlay.MapPoint;
import eu.melrito.overlay.PolygonOverlay;
import eu.melrito.overlay.RealtimeListOverlay;
import eu.melrito.overlay.RealtimeOverlay;
import eu.melrito.util.AppState;
import eu.melrito.util.MapUtil;
import eu.melrito.util.RequestData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import libs.org.json.JSONArray;
import libs.org.json.JSONException;

import nv.logistic.R;

import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;

/**
 * <p>
 * Map for realtime unit tracking...
 * call addUnit to add units...
 * call setCenterUnitId to automatically center this unit in tracking
 */
public class RealtimeFragment extends BaseMapFragment implements GoogleMap.OnMyLocationChangeListener, PermissionCallback {
	/**
	 * Preference key for the tail length, read in onCreate with a default of 300 and written by
	 * the settings dialog after clamping to 0..3600.
	 */
	private static final String KEY_TAIL_LENGTH = "map.raltime.tail_length";

	/**
	 * Preference keys for the extra values chosen in the settings dialog; saveExtraSetting writes
	 * each one from the dialog's matching flag.
	 */
	protected static final String KEY_EXTRA_TIME = "map.extra.time";
	protected static final String KEY_EXTRA_SPEED = "map.extra.speed";
	protected static final String KEY_EXTRA_LOCATION = "map.extra.location";
	protected static final String KEY_EXTRA_BATTERY = "map.extra.battery";
	protected static final String KEY_EXTRA_ALTITUDE = "map.extra.altitude";
	protected static final String KEY_EXTRA_HUMIMIDITY = "map.extra.humidity";
	protected static final String KEY_EXTRA_LIGHT = "map.extra.light";
	protected static final String KEY_EXTRA_TEMPERATURE = "map.extra.temperature";
	protected static final String KEY_EXTRA_PT100 = "map.extra.pt100";
	protected static final String KEY_EXTRA_PRESSURE = "map.extra.pressure";

	/**
	 * Tags that pair each request or dialog with its answer; onDownloadDataListener, onTryAgain
	 * and dialogOnBtnClickListener switch on them, so the values must stay distinct.
	 */
	private static final int REQUEST_REALTIME = 6;
	private static final int REQUEST_CENTER = 9;
	private static final int REQUEST_OTHER = 23;
	protected static final int REQUEST_MAP_TYPE = 37;
	private static final int REQUEST_GEO_FENCE_LIST = 5;

	private static final int DIALOG_PROGRESS = 1;
	/**
	 * The timer is re-armed only after a reply has been processed, or directly when there are no
	 * units, so the 10 s count from the end of one cycle rather than from the request.
	 */
	private static final long DELAY_REFRESH_REALTIME = 10000L;

	public GoogleMap gMap;
	/**
	 * Units to track, keyed by unit id in insertion order; refresh sends one entry per unit, and
	 * reloadData skips reply data for ids not in this map.
	 */
	public LinkedHashMap unitList = new LinkedHashMap<> ();
	public RealtimeFragmentListener mListener;
	public RealtimeListOverlay realtimeListOverlay = new RealtimeListOverlay ();
	/**
	 * Zoom used when the first draw centers on a unit, loaded from "map.zoom".
	 */
	public float savedZoom = 15;
	/**
	 * Id of the unit the camera follows on each draw, where -1 means none; the first drawTrips
	 * call sets it itself, to -1 when several units are fitted into view or to the single unit's
	 * id.
	 */
	public Integer centerUnitId = -1;
	/**
	 * True until the first drawTrips call, the only draw that fits or centers the camera without a
	 * center unit being chosen.
	 */
	public Boolean initCenterZoom = true;
	public Integer tailLength;
	public Boolean autoShowLabel;

	/**
	 * Maps each row of the center-unit dialog to a unit id; row 0, the no-centering choice, maps
	 * to 0.
	 */
	public Map unitPicker;

	/**
	 * True until the first reply has been drawn; it makes that draw zoom to savedZoom and lets
	 * own-location updates center the map while no units are tracked.
	 */
	public boolean onCreate = true;
	/**
	 * Task merging the latest reply; while it is non-null further realtime replies are dropped,
	 * and onTaskCompleted or onPostExecute sets it back to null.
	 */
	public RealtimeMapTask realtimeMapTask;
	public ArrayList areaList = new ArrayList<> ();
	public MarkerOptions myLocationMarkerOptions = null;
	/**
	 * Unit id to the time of its latest received position, sent back as that unit's parameter in
	 * refresh; 0 when no position has arrived yet.
	 */
	public Map unitTimeList = new HashMap<> ();
	/**
	 * Title of the marker whose info window was open at the last refresh, so drawTrips can reopen
	 * it after redrawing; the string "null" is treated as none open.
	 */
	public String titleOfShowMarker = "null";
	/**
	 * Set by onCreate, the timer, addUnit and removeUnit, and cleared when a realtime reply
	 * arrives; refresh does nothing while it is false.
	 */
	public boolean needRefresh = false;
	public boolean geoLoaded = false;
	/**
	 * Only the first refresh with units shows the progress dialog; later polls run without one.
	 */
	public boolean showLoadingDialog = true;
	/**
	 * Set to null in onPause and recreated in onResume; a null handler is how the task's
	 * onPostExecute knows the fragment is paused.
	 */
	public Handler timerHandler = new Handler ();
	/**
	 * Each tick forces a refresh even when no unit was added or removed.
	 */
	public Runnable timerRunnable = new Runnable () {
		public void run() {
			needRefresh = true;
			refresh ();
		}
	};

	/**
	 * The host activity must implement RealtimeFragmentListener to receive positions; otherwise
	 * the cast fails, the error is only printed and mListener stays null.
	 */
	@Override
	public void onAttach (Context context) {
		super.onAttach (context);
		try {
			mListener = (RealtimeFragmentListener) context;

		} catch (ClassCastException e) {
			e.printStackTrace ();
		}
	}

	/**
	 * Loads tail length, label and zoom preferences; on recreation a settings dialog left from
	 * before is dismissed.
	 */
	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		Activity activity = getActivity ();
		tailLength = Configuration.getInt (activity, KEY_TAIL_LENGTH, 300);
		autoShowLabel = Configuration.getBoolean (activity, "map.realtime.auto_show_label", false);
		savedZoom = Configuration.getInt (activity, "map.zoom", 15);
		setHasOptionsMenu (true);
		needRefresh = true;
		if (savedInstanceState != null) {
			myDismissDialog (REQUEST_OTHER);
		}
	}

	/**
	 * load fills unitList from the intent and sends the first request before gMap is assigned;
	 * areas are downloaded at most once, guarded by geoLoaded.
	 */
	@Override
	public void onMapLoad () {
		super.onMapLoad ();
		load ();
		gMap = gMapFrag.getMap ();
		if (Configuration.getBoolean (getActivity (), "map.area", false) && !geoLoaded) {
			downloadAndDrawArea ();
		}
		initMyLocation ();
	}

	/**
	 * Waits 500 ms, then asks for fine location as an optional permission; once granted,
	 * permissionCallback enables the location layer and registers this fragment as listener.
	 */
	public final void initMyLocation () {
		Handler locationHandler = new Handler ();
		locationHandler.postDelayed (new Runnable () {
			@Override
			public void run () {
				Permission permission = new Permission (RealtimeFragment.this);
				permission.setRequired (false);
				permission.addPermission (android.Manifest.permission.ACCESS_FINE_LOCATION, R.string.permission_location);
				permission.check ();
			}
		}, 500);
	}

	public LinkedHashMap getUnitList () {
		return this.unitList;
	}

	/**
	 * Realtime replies start a RealtimeMapTask only when none is running; a reply arriving
	 * meanwhile is dropped and the running task re-arms the timer. Area replies set geoLoaded and
	 * are turned into polygons by an AreaDrawer.
	 */
	@Override
	public synchronized void onDownloadDataListener (Object result, Response response, int tag) {
		super.onDownloadDataListener (result, response, tag);
		if (tag == REQUEST_REALTIME) {
			needRefresh = false;
			if (this.realtimeMapTask == null) {
				realtimeMapTask = new RealtimeMapTask ((JSONArray) result, realtimeListOverlay);
				realtimeMapTask.execute ();
			}
		} else if (tag == REQUEST_GEO_FENCE_LIST) {
			geoLoaded = true;
			AreaDrawer areaDrawer = new AreaDrawer ((JSONArray) result, this);
			areaDrawer.execute ();
		}
	}

	/**
	 * Requests the geofence list for the current group; the reply comes back tagged
	 * REQUEST_GEO_FENCE_LIST.
	 */
	public final void downloadAndDrawArea () {
		List params = new ArrayList<> ();
		params.add (new BasicNameValuePair ("c", AppState.getActualGroup ().getId ().toString ()));
		params.add (new BasicNameValuePair ("u", Integer.toString (6)));
		executeRequestAsyncJsonArray (RequestData.prepareUrl ("/cnt/mobile/geoFenceList", "https://"), params, REQUEST_GEO_FENCE_LIST, false);
	}

	/**
	 * Removes the map-load and location listeners so they no longer call into this fragment after
	 * detaching.
	 */
	@Override
	public void onDetach () {
		if (gMapFrag != null) {
			gMapFrag.setMapLoadLister (null);
		}

		if (gMap != null) {
			gMap.setOnMyLocationChangeListener (null);
		}

		mListener = null;
		super.onDetach ();
	}

	/**
	 * Stops polling by cancelling a running task and dropping the handler, so a task finishing
	 * later skips re-arming the timer.
	 */
	@Override
	public void onPause () {

		if (realtimeMapTask != null) {
			realtimeMapTask.cancel (true);
			realtimeMapTask = null;
		}
		if (timerHandler != null && timerRunnable != null) {
			timerHandler.removeCallbacks (timerRunnable);
		}
		timerHandler = null;
		super.onPause ();
	}

	/**
	 * A handler exists from construction, so the first resume posts nothing and polling starts
	 * from load's refresh; after a pause the handler is null and the first tick is posted 10 s
	 * later.
	 */
	@Override
	public void onResume () {
		super.onResume ();
		gMap = gMapFrag.getMap ();

		if (timerHandler == null) {
			timerHandler = new Handler ();
			timerHandler.postDelayed (timerRunnable, DELAY_REFRESH_REALTIME);
		}
	}

	@Override
	public void onDestroy () {
		myDismissDialog (REQUEST_OTHER);
		super.onDestroy ();
	}

	/**
	 * Sends one request for all units with the group id, the tail length and an "e[id]" parameter
	 * per unit holding its latest position time. For units 7 and 12, where only 12 has a position
	 * at time 1500, this sends e[7]=0 and e[12]=1500.
	 */
	public synchronized void refresh () {
		if (unitList.size () != 0 && needRefresh) {
			// Read before the redraw replaces the markers, so drawTrips can reopen this info
			// window.
			titleOfShowMarker = gMapFrag.getMapWrapperLayout ().getTitleOfMarkerWithInfoWindowShown ();
			List params = new ArrayList ();
			params.add (new BasicNameValuePair ("c", AppState.getActualGroup ().getId ().toString ()));
			params.add (new BasicNameValuePair ("f", String.valueOf (tailLength)));
			Iterator<Map.Entry<Integer, Unit>> iterator = unitList.entrySet ().iterator ();
			while (iterator.hasNext ()) {
				Unit unit = iterator.next ().getValue ();
				// A unit without an entry gets 0, so after this loop unitTimeList covers every
				// tracked unit.
				Integer time = 0;
				if (unitTimeList.containsKey (unit.getId ())) {
					time = (Integer) unitTimeList.get (unit.getId ());
					unitTimeList.remove (unit.getId ());
				}
				unitTimeList.put (unit.getId (), time);
				params.add (new BasicNameValuePair ("e[" + unit.getId ().toString () + "]", time.toString ()));
			}
			String url = RequestData.prepareUrl ("/cnt/mobile/realtimeMap", "https://");
			if (showLoadingDialog == true) {
				ProgressDialog dialog = ProgressDialog.newInstance (this);
				dialog.show (getFragmentManager (), String.valueOf (DIALOG_PROGRESS));
				showLoadingDialog = false;
			}

			executeRequestAsyncJsonArray (url, params, REQUEST_REALTIME, false);

		} else if (needRefresh) {
			// With no units nothing will arrive to re-arm the timer, so the map is cleared and the
			// timer posted here.
			clearMap (gMap);
			timerHandler.postDelayed (timerRunnable, DELAY_REFRESH_REALTIME);
		}
	}

	/**
	 * A unit already present by equals is ignored; a new one is keyed by id and included from the
	 * next timer tick on.
	 */
	public synchronized void addUnit (Unit unit) {
		if (!unitList.containsValue (unit)) {
			unitList.put (unit.getId (), unit);
			needRefresh = true;
		}

	}

	/**
	 * The marker options are kept for drawTrips, which adds the marker on each redraw with a
	 * transparent icon so only its title and info window show. Before the first draw, if no units
	 * are tracked, the map centers on the user.
	 */
	@Override
	public void onMyLocationChange (Location location) {
		LatLng myLocation = new LatLng (location.getLatitude (), location.getLongitude ());
		if (!isDetached ()) {
			myLocationMarkerOptions = new MarkerOptions ()
					.position (myLocation)
					.title (this.getResources ().getString (R.string.my_location))
					.snippet ("")
					.icon (BitmapDescriptorFactory.fromResource (R.drawable.marker_transparent));

			if (onCreate == true && unitList.size () == 0) {
				gMapFrag.centerMap (myLocation);
			}
		}
	}

	/**
	 * Copies every extra-value flag of the settings dialog into preferences under the KEY_EXTRA
	 * keys.
	 */
	public final void saveExtraSetting (MapRealtimeDialog dialog) {
		Activity activity = getActivity ();
		Configuration.set (activity, KEY_EXTRA_TIME, dialog.isExtraTime ());
		Configuration.set (activity, KEY_EXTRA_LOCATION, dialog.isExtraLocation ());
		Configuration.set (activity, KEY_EXTRA_SPEED, dialog.isExtraSpeed ());
		Configuration.set (activity, KEY_EXTRA_ALTITUDE, dialog.isExtraAltitude ());
		Configuration.set (activity, KEY_EXTRA_TEMPERATURE, dialog.isExtraTemperature ());
		Configuration.set (activity, KEY_EXTRA_PT100, dialog.isExtraPt100 ());
		Configuration.set (activity, KEY_EXTRA_PRESSURE, dialog.isExtraPressure ());
		Configuration.set (activity, KEY_EXTRA_LIGHT, dialog.isExtraLight ());
		Configuration.set (activity, KEY_EXTRA_HUMIMIDITY, dialog.isExtraHumidity ());
		Configuration.set (activity, KEY_EXTRA_BATTERY, dialog.isExtraBattery ());
	}

	@Override
	public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
		inflater.inflate (R.menu.map_realtime, menu);
		super.onCreateOptionsMenu (menu, inflater);
	}

	/**
	 * Each menu entry opens a dialog that answers through dialogOnBtnClickListener with its own
	 * tag.
	 */
	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		switch (item.getItemId ()) {
			case R.id.centering:
				showCenterUnitPicker ();
				break;
			case R.id.other:
				MapRealtimeDialog dialog = MapRealtimeDialog.newInstance (tailLength, autoShowLabel, this);
				dialog.show (getFragmentManager (), String.valueOf (REQUEST_OTHER));
				break;
			case R.id.layer:
				MenuDialog mapTypeDialog = MenuDialog.newInstance (REQUEST_MAP_TYPE, MapUtil.getMapTypeMenuList (), this);
				mapTypeDialog.show (getFragmentManager (), String.valueOf (REQUEST_MAP_TYPE));
				break;
			default:
				return super.onOptionsItemSelected (item);
		}
		return true;
	}

	/**
	 * Called once location permission is granted; gMap has been assigned by onMapLoad or onResume
	 * by then.
	 */
	@Override
	public void permissionCallback () {
		gMap.setMyLocationEnabled (true);
		gMap.setOnMyLocationChangeListener (this);
	}

	/**
	 * Lists units sorted by their natural order in a TreeSet, with row 0 for no centering, and
	 * preselects the row of the current center unit. With units sorted as id 12 then id 7, rows 1
	 * and 2 map to 12 and 7 in unitPicker.
	 */
	public final void showCenterUnitPicker () {
		Set<Unit> tree = new TreeSet ();
		Iterator<Map.Entry<Integer, Unit>> iterator = unitList.entrySet ().iterator ();
		while (iterator.hasNext ()) {
			tree.add (iterator.next ().getValue ());
		}
		this.unitPicker = new HashMap<> ();
		CharSequence[] items = new CharSequence[tree.size () + 1];
		items[0] = getString (R.string.realtime_without_center);
		int index = 0;
		index += 1;
		unitPicker.put (index - 1, index - 1);
		int selectedItemId = this.centerUnitId == 0 ? index : 0;
		for (Unit unit : tree) {
			items[index] = unit.getTitle ();
			unitPicker.put (index, unit.getId ());

			if (unit.getId ().intValue () == this.centerUnitId.intValue ()) {
				selectedItemId = index;
			}
			index += 1;
		}
		CenterUnitDialog.newInstance (REQUEST_CENTER, items, selectedItemId, this).show (getFragmentManager (), String.valueOf (REQUEST_CENTER));
	}

	/**
	 * Handles the answers of the dialogs opened from the options menu.
	 */
	@Override
	public void dialogOnBtnClickListener (int requestCode, DialogFragment dialog, int idButton) {
		switch (requestCode) {
			case REQUEST_CENTER:
				// Row 0 or a negative button stops centering with -1; any other row centers on
				// that unit now if it has a position, and later draws keep following it.
				if (idButton >= 1) {
					this.centerUnitId = (Integer) unitPicker.get (idButton);
					RealtimeOverlay realtimeOverlay = (RealtimeOverlay) realtimeListOverlay.getRealtimeList ().get (centerUnitId);
					if (realtimeOverlay != null && realtimeOverlay.getLastPosition () != null) {
						gMapFrag.getMapWrapperLayout ().centerMapOnInfoWindow (realtimeOverlay.getMarker (), 15);
					}
				} else {
					this.centerUnitId = -1;
				}
				dialog.dismiss ();
				break;
			case REQUEST_OTHER:
				if (idButton == DialogInterface.BUTTON_POSITIVE) {
					MapRealtimeDialog realtimeDialog = (MapRealtimeDialog) dialog;
					// An empty field means 0, and the value is clamped to 0..3600, so "5000" is
					// stored as 3600 and "-5" as 0. A changed length clears unitTimeList, so the
					// next request sends 0 for every unit.
					String tailLength = realtimeDialog.getTailLength ();
					int length = 0;
					if (tailLength.trim ().length () > 0) {
						length = Integer.parseInt (tailLength);
					}
					if (length != this.tailLength) {
						this.unitTimeList = new HashMap<> ();
					}
					this.tailLength = length > 3600 ? 3600 : (length < 0 ? 0 : length);
					Configuration.set (getActivity (), KEY_TAIL_LENGTH, this.tailLength);

					autoShowLabel = realtimeDialog.showLabel ();

					Configuration.set (getActivity (), "map.realtime.auto_show_label", autoShowLabel);

					// Areas are downloaded when switched on and none are loaded; otherwise the
					// loaded polygons are only shown or hidden.
					boolean mapArea = realtimeDialog.showMapArea ();
					Configuration.set (getActivity (), "map.area", mapArea);
					if (mapArea && areaList.size () == 0) {
						downloadAndDrawArea ();
					} else if (mapArea ){
						showAreas (true);
					} else {
						showAreas (false);
					}
					saveExtraSetting (realtimeDialog);

					dialog.dismiss ();
					// Redraws with the new tail and label settings without re-fitting the camera.
					drawTrips (false);
				} else {
					dialog.dismiss ();
				}
				break;
			case REQUEST_MAP_TYPE:
				// The chosen row is used directly as the map type; positions are read per map
				// type, so everything is cleared and redrawn.
				dialog.dismiss ();
				Configuration.set (getActivity (), "map.type.new", idButton);
				gMap.setMapType (idButton);
				clearMap (gMap);
				drawTrips (false);
				drawAreas ();
				break;
		}

	}

	/**
	 * Toggles visibility of polygons already built, without drawing them again.
	 */
	public final void showAreas (boolean visible) {
		if (!areaList.isEmpty ()) {
			for (PolygonOverlay area : (ArrayList<PolygonOverlay>) areaList) {
				area.visibleArea (visible);
			}
		}
	}

	/**
	 * Draws loaded areas only while the "map.area" setting is on.
	 */
	public final void drawAreas () {
		if (Configuration.getBoolean (getActivity (), "map.area", false) && areaList.size () != 0) {
			for (PolygonOverlay area : (ArrayList<PolygonOverlay>) areaList) {
				area.draw (gMap);
			}
		}
	}

	/**
	 * Retries whichever request failed, matched by its tag.
	 */
	@Override
	public void onTryAgain (int request) {
		if (request == REQUEST_REALTIME) {
			refresh ();
		} else if (request == REQUEST_GEO_FENCE_LIST) {
			downloadAndDrawArea ();
		}
	}

	/**
	 * Runs on the UI thread when a RealtimeMapTask finishes: swaps in the merged overlay list,
	 * draws trips and areas, ends the first-draw state and sends each unit id with its last
	 * position, possibly null, to the listener. The progress dialog is closed and the task cleared
	 * in every case, which lets the next reply start a task.
	 */
	public final void onTaskCompleted (RealtimeListOverlay realtimeList) {
		if (realtimeList != null) {
			if (this.realtimeListOverlay != null) {
				this.realtimeListOverlay.clear ();
			}

			this.realtimeListOverlay = realtimeList;
			drawTrips (onCreate);
			drawAreas ();
			onCreate = false;

			if (mListener != null) {
				HashMap<Integer, LastPosition> map = new HashMap<> ();
				Iterator<Map.Entry<Integer, RealtimeOverlay>> iterator = realtimeList.getRealtimeList ().entrySet ().iterator ();
				while (iterator.hasNext ()) {
					Map.Entry<Integer, RealtimeOverlay> next = iterator.next ();
					map.put (next.getKey (), next.getValue ().getLastPosition ());
				}
				mListener.positionsChange (map);
			}
		}
		myDismissDialog (DIALOG_PROGRESS);
		realtimeMapTask = null;
	}

	/**
	 * Rebuilds all unit markers and tracks and positions the camera; fittedTrip is true only on
	 * the first draw and makes centering use savedZoom.
	 */
	public final synchronized void drawTrips (boolean fittedTrip) {
		MapWrapperLayout mapWrapperLayout = gMapFrag.getMapWrapperLayout ();
		// Info windows follow the one that was open; if none was, they open only on the first draw
		// with autoShowLabel on.
		boolean showInfoWindow = titleOfShowMarker.equals ("null") ? (fittedTrip && autoShowLabel ? true : false) : true;

		mapWrapperLayout.clearMarkerList ();

		Map realtimeList = realtimeListOverlay.getRealtimeList ();
		Iterator<Map.Entry<Integer, RealtimeOverlay>> iterator = realtimeList.entrySet ().iterator ();
		// With several units all markers are drawn without labels and a bounding box of last
		// positions is built in microdegrees; on the first draw the camera fits it with 20 px
		// padding. For latE6 values 50100000 and 50300000 the box spans 50.1 to 50.3 degrees.
		if (realtimeList.size () > 1) {

			int type = gMap.getMapType ();

			int maxLat = Integer.MIN_VALUE;
			int maxLng = Integer.MIN_VALUE;
			int minLat = Integer.MAX_VALUE;
			int minLng = Integer.MAX_VALUE;
			while (iterator.hasNext ()) {
				RealtimeOverlay overlay = iterator.next ().getValue ();
				overlay.setGMap (gMap);
				overlay.setContext (getActivity ());
				overlay.addMarker (false, type);

				overlay.draw (gMap);
				if (titleOfShowMarker.equals (overlay.getMarker ().getTitle ())) {
					overlay.getMarker ().showInfoWindow ();
				}
				mapWrapperLayout.addMarkerToMarkelList (overlay.getMarker ());
				LastPosition lastPosition = overlay.getLastPosition ();
				if (lastPosition != null) {
					minLat = Math.min (minLat, lastPosition.getLatE6 (type));
					maxLat = Math.max (maxLat, lastPosition.getLatE6 (type));
					minLng = Math.min (minLng, lastPosition.getLngE6 (type));
					maxLng = Math.max (maxLng, lastPosition.getLngE6 (type));
				}
			}

			LatLng ne = new LatLng (maxLat / 1E6, maxLng / 1E6);
			LatLng sw = new LatLng (minLat / 1E6, minLng / 1E6);
			if (initCenterZoom) {
				LatLngBounds bounds = new LatLngBounds (sw, ne);
				gMap.moveCamera (CameraUpdateFactory.newLatLngBounds (bounds, 20));
				centerUnitId = -1;
			}
		} else {
			// With one unit its label follows the first-draw rule and the first draw follows that
			// unit; with no units centering stops.
			if (iterator.hasNext ()) {
				Map.Entry<Integer, RealtimeOverlay> entry = iterator.next ();
				RealtimeOverlay overlay = entry.getValue ();
				overlay.setGMap (gMap);
				overlay.setContext (getActivity ());
				overlay.addMarker (fittedTrip && autoShowLabel ? true : false, gMap.getMapType ());

				overlay.draw (gMap);
				if (titleOfShowMarker.equals (overlay.getMarker ().getTitle ())) {
					overlay.getMarker ().showInfoWindow ();
				}

				mapWrapperLayout.addMarkerToMarkelList (overlay.getMarker ());

				if (initCenterZoom) {
					centerUnitId = entry.getKey ();
				}
			} else {
				centerUnitId = -1;
			}
		}

		// When following a unit with an info window to show, the map centers on its marker, at
		// savedZoom on the first draw; otherwise the camera animates over 500 ms to its last
		// position.
		if (centerUnitId > 0) {
			RealtimeOverlay realtimeOverlay = (RealtimeOverlay) realtimeList.get (centerUnitId);
			if (realtimeOverlay != null) {
				LastPosition lastPosition = realtimeOverlay.getLastPosition ();
				if (lastPosition != null) {
					if (showInfoWindow) {
						if (realtimeOverlay.getMarker () != null) {
							Marker marker = realtimeOverlay.getMarker ();

							if (fittedTrip) {
								mapWrapperLayout.centerMapOnInfoWindow (marker, savedZoom);
							} else {
								mapWrapperLayout.centerMapOnInfoWindow (marker);
							}
						}
					} else {
						int mapType = gMap.getMapType ();
						LatLng latLng = lastPosition.getLatLng (mapType);
						gMap.animateCamera (fittedTrip ?
								CameraUpdateFactory.newLatLngZoom (latLng, savedZoom) :
								CameraUpdateFactory.newLatLng (latLng), 500, null);
					}
				}
			}
		}

		// The own-location marker is added again on each draw and registered with the wrapper like
		// the unit markers.
		if (myLocationMarkerOptions != null) {
			Marker myLocationMarker = gMap.addMarker (myLocationMarkerOptions);
			if (titleOfShowMarker.equals (myLocationMarker.getTitle ())) {
				myLocationMarker.showInfoWindow ();
			}
			mapWrapperLayout.addMarkerToMarkelList (myLocationMarker);
		}
		// Later draws leave the camera where the user put it unless a center unit is set.
		initCenterZoom = false;
	}

	/**
	 * Reads units passed in the host intent under "unit_list" and sends the first request; without
	 * extras or that list it does nothing.
	 */
	public final void load () {
		if (getActivity () != null && getActivity ().getIntent ().getExtras () != null) {
			ArrayList<Unit> list = getActivity ().getIntent ().getExtras ().getParcelableArrayList ("unit_list");
			if (list != null) {
				for (Unit unit : list) {
					unitList.put (unit.getId (), unit);
				}
				refresh ();
			}
		}
	}

	/**
	 * Reads one unit's position array [id, lat, lng, values, info]; values holds a string at 0 and
	 * an int at 15 for the constructor, speed at 1, meter strings at 2 to 13 and the meter time at
	 * 14. An empty array returns null, so the unit keeps its previous position.
	 */
	public final LastPosition parseLastPosition (JSONArray json) {
		if (json.length () == 0) {
			return null;
		}
		Integer id = json.getInt (0);
		Double lat = json.getDouble (1);
		Double lng = json.getDouble (2);
		JSONArray pos = json.getJSONArray (3);
		LastPosition lastPosition = new LastPosition (id, lat, lng, pos.getString (0), pos.getInt (15));
		String speed = pos.getString (1);
		// An empty speed string becomes null instead of reaching parseInt.
		lastPosition.setSpeed (speed.equals ("") ? null : Integer.parseInt (speed));
		LastMeter meter = new LastMeter ();

		meter.altitude = pos.getString (2);
		meter.temperature = pos.getString (3);
		meter.temperaturePt100 = pos.getString (4);
		meter.pressure = pos.getString (5);

		meter.light = pos.getString (6);
		meter.humidity = pos.getString (7);

		meter.temperatureIn = pos.getString (8);
		meter.temperatureOut = pos.getString (9);
		meter.temperatureSet = pos.getString (10);

		meter.pressureIn = pos.getString (11);
		meter.pressureOut = pos.getString (12);

		meter.batteryVoltage = pos.getString (13);
		meter.time = pos.getInt (14);

		lastPosition.setLastMeter (meter);

		// Info needs two ints; if either is missing the exception is swallowed and no info is
		// attached, but the position is still returned.
		JSONArray infoArray = json.getJSONArray (4);
		Info info = new Info ();
		try {
			info.sos = infoArray.getInt (0);
			info.batteryLevel = infoArray.getInt (1);
			lastPosition.setInfo (info);
		} catch (JSONException e) {

		}
		return lastPosition;
	}

	/**
	 * Each point is [time, lat, lng] and takes the unit's line color; the unit must be in
	 * unitList, which reloadData checks before calling.
	 */
	public final ArrayList parsePoints (Integer id, JSONArray points) {
		ArrayList list = new ArrayList<> ();
		Integer color = ((Unit) unitList.get (id)).getSetting ().lineColor;
		int length = points.length ();
		for (int i = 0; i < length; i++) {
			JSONArray point = points.getJSONArray (i);
			Integer time = point.getInt (0);
			LatLng latLng = new LatLng (point.getDouble (1), point.getDouble (2));
			MapPoint mapPoint = new MapPoint (latLng, color);
			mapPoint.setTime (time);
			list.add (mapPoint);
		}
		return list;
	}

	/**
	 * Removes the unit from the id map, the overlay list and the time map, so neither the next
	 * request nor the next draw includes it.
	 */
	public synchronized void removeUnit (Unit unit) {
		if (unitList.containsValue (unit)) {
			needRefresh = true;
			unitList.remove (unit.getId ());
			if (realtimeListOverlay.get (unit.getId ()) != null) {
				realtimeListOverlay.getRealtimeList ().remove (unit.getId ());
			}
			if (unitTimeList.containsKey (unit.getId ())) {
				unitTimeList.remove (unit.getId ());
			}
		}
	}

	/**
	 * The first drawTrips call replaces this value, as described at centerUnitId.
	 */
	public void setCenterUnitId (Integer centerUnitId) {
		this.centerUnitId = centerUnitId;
	}

	/**
	 * Called by AreaDrawer on the UI thread with the polygons it built.
	 */
	public void onAreaTaskCompleted (ArrayList areaList) {
		this.areaList = areaList;
		drawAreas ();
	}

	/**
	 * Implemented by the host activity to receive each unit's latest position after every
	 * processed reply.
	 */
	public interface RealtimeFragmentListener {
		public void positionsChange (HashMap<Integer, LastPosition> map);
	}

	/**
	 * Merges one realtime reply into the overlay list in the background; the list object is shared
	 * with the fragment and handed back to onTaskCompleted.
	 */
	public class RealtimeMapTask extends AsyncTask<Void, Void, Boolean> {

		public RealtimeListOverlay realtimeListOverlay;
		public JSONArray data;

		public RealtimeMapTask (JSONArray data, RealtimeListOverlay realtimeListOverlay) {
			this.realtimeListOverlay = realtimeListOverlay;
			this.data = data;
		}

		@Override
		public Boolean doInBackground (Void... voids) {
			// Holds the fragment's lock, as the UI thread's drawTrips, refresh, addUnit and
			// removeUnit do, so the maps are never changed while the other thread reads them.
			synchronized (RealtimeFragment.this) {
				reloadData (data);
			}
			return true;
		}

		@Override
		public void onPostExecute (Boolean result) {
			// onPause sets timerHandler to null, so a task finishing after a pause neither
			// reschedules the timer nor redraws, and only closes the progress dialog and clears
			// the task. onResume then creates a new handler and starts the timer again.
			if (timerRunnable != null && timerHandler != null) {
				timerHandler.postDelayed (timerRunnable, DELAY_REFRESH_REALTIME);
				notifyActivityTaskCompleted ();
			} else {
				myDismissDialog (DIALOG_PROGRESS);
				realtimeMapTask = null;
			}

		}

		/**
		 * Skips onTaskCompleted when the fragment is no longer attached to an activity.
		 */
		public final void notifyActivityTaskCompleted () {
			if (RealtimeFragment.this.getActivity () != null) {
				RealtimeFragment.this.onTaskCompleted (realtimeListOverlay);
			}
		}

		/**
		 * The reply is [lt, units] with each unit as [id, position, points, state]. An existing
		 * overlay drops old points through removeOld(lt) before new ones are added, otherwise a
		 * new overlay is created, and it is stored only if the reply gave it a position or points.
		 * A received position time goes into unitTimeList for the next request.
		 */
		public final void reloadData (JSONArray json) {
			try {
				int index = 0;

				int lt = json.getInt (index++); // long time parametr
				int unitCount = json.getJSONArray (index).length ();
				if (unitCount > 0) {
					for (int u = 0; u < unitCount; u++) {
						JSONArray unitData = json.getJSONArray (1).getJSONArray (u);
						index = 0;
						Integer u_id = unitData.getInt (index++);
						Unit unit = (Unit) unitList.get (u_id);
						// A unit removed while its request was on the way is no longer shown.
						if (unit == null) {
							continue;
						}
						RealtimeOverlay realtime = realtimeListOverlay.get (u_id);
						if (realtime == null) {
							realtime = new RealtimeOverlay (gMap, unit, getActivity ());
						} else {
							realtime.removeOld (lt);
						}

						LastPosition position = parseLastPosition (unitData.getJSONArray (index++));
						if (position != null) {
							realtime.setLastPosition (position);
							unitTimeList.remove (u_id);
							unitTimeList.put (u_id, position.getTime ());
						}
						ArrayList points = parsePoints (u_id, unitData.getJSONArray (index++));
						for (MapPoint point : (ArrayList<MapPoint>) points) {
							realtime.addPoint (point);
						}
						unit.setState (unitData.getInt (index++));

						if (position != null || points.size () > 0) {
							realtimeListOverlay.set (u_id, realtime);
						}
					}
				} else {
					// With no units in the reply, each stored overlay is still trimmed by
					// removeOld(lt), and the list is replaced by a new map holding the trimmed
					// overlays.
					if (realtimeListOverlay != null) {
						Iterator<Map.Entry<Integer, RealtimeOverlay>> iterator = realtimeListOverlay.getRealtimeList ().entrySet ().iterator ();
						Map realtimeList = new HashMap<> ();
						while (iterator.hasNext ()) {
							Map.Entry<Integer, RealtimeOverlay> entry = iterator.next ();
							Integer key = entry.getKey ();
							RealtimeOverlay value = entry.getValue ();
							value.removeOld (lt);
							realtimeList.put (key, value);
						}
						realtimeListOverlay.getRealtimeList ().clear ();

						realtimeListOverlay.setRealtimeList (realtimeList);
					}
				}

			} catch (JSONException e) {
				// A malformed reply stops processing at that point; units handled before it keep
				// their updates.
				e.printStackTrace ();
			}
		}
	}

	/**
	 * Turns the geofence reply into polygon overlays in the background and passes them to the
	 * fragment.
	 */
	public class AreaDrawer extends AsyncTask<Void, Void, Boolean> {
		public ArrayList areaList = new ArrayList<> ();
		public JSONArray requestData;
		public RealtimeFragment fragment;

		public AreaDrawer (JSONArray result, RealtimeFragment fragment) {
			this.requestData = result;
			this.fragment = fragment;
		}

		/**
		 * Each fence is [int, int, string, polygons], and every polygon becomes its own
		 * PolygonOverlay carrying the fence's first three fields. A malformed fence stops parsing,
		 * and the polygons built so far are still delivered.
		 */
		@Override
		public Boolean doInBackground (Void... params) {
			try {
				int length = requestData.length ();
				for (int i = 0; i < length; i++) {
					JSONArray fence = requestData.getJSONArray (i);
					JSONArray polygons = fence.getJSONArray (3);
					int polyLength = polygons.length ();
					for (int j = 0; j < polyLength; j++) {
						PolygonOverlay area = new PolygonOverlay (fence.getInt (0), fence.getInt (1), fence.getString (2), polygons.getJSONArray (j));
						areaList.add (area);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace ();
			}
			return true;
		}

		@Override
		public void onPostExecute (Boolean aBoolean) {
			notifyActivityTaskCompleted ();
		}

		/**
		 * Delivers nothing if the fragment is missing or has no activity.
		 */
		public final void notifyActivityTaskCompleted () {
			if (this.fragment != null && this.fragment.getActivity () != null) {
				this.fragment.onAreaTaskCompleted (areaList);
			}
		}
	}
}
