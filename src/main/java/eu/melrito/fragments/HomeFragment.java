/*
 * Shows the current group's units in an expandable list grouped by branch, loads them from the
 * server, keeps their status current and opens actions for a chosen unit. downloadData requests
 * the full list (request code 2); ParseUnitList parses it in the background and then installs the
 * branches, units and a new adapter. refresh requests unit status (code 10); RefreshUnitList
 * merges that status into the existing Unit objects, and refreshDelay schedules the next refresh
 * about 60 s after the last one. onDownloadDataListener handles each response by its request code,
 * and dialogOnBtnClickListener handles each dialog by the key it was created with. unitList,
 * branchList, unitAdapter and the refresh flags are shared by the lifecycle callbacks, both tasks
 * and the timer.
 */
package eu.melrito.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import cz.solledor.nil.BaseFragment;
import cz.solledor.nil.BaseFragmentActivity;
import cz.solledor.nil.FragmentDownloader;
import cz.solledor.nil.widget.CheckBox;

import eu.melrito.activity.ActionButtonActivity;
import eu.melrito.activity.CalendarActivity;
import eu.melrito.activity.ContractsActivity;
import eu.melrito.activity.FileActivity;
import eu.melrito.activity.GroupListActivity;
import eu.melrito.activity.MapRealtimeActivity;
import eu.melrito.activity.NotificationActivity;
import eu.melrito.activity.OdometerActivity;
import eu.melrito.activity.RouteListActivity;
import eu.melrito.activity.ServiceActivity;
import eu.melrito.activity.SmsActivity;
import eu.melrito.activity.TripActivity;
import eu.melrito.activity.TripRequestActivity;
import eu.melrito.activity.UnitSettingsActivity;
import eu.melrito.activity.VideoActivity;
import eu.melrito.dialog.ConfirmDialog;
import eu.melrito.dialog.DatePickerDialog;
import eu.melrito.dialog.GroupDialog;
import eu.melrito.dialog.InfoDialog;
import eu.melrito.dialog.MenuDialog;
import eu.melrito.dialog.ProgressDialog;
import eu.melrito.dialog.SensorDataDialog;
import eu.melrito.manager.JourneyTypeManager;
import eu.melrito.model.Branch;
import eu.melrito.model.Group;
import eu.melrito.model.JourneyType;
import eu.melrito.model.unit.Info;
import eu.melrito.model.unit.MeasuringUnit;
import eu.melrito.model.unit.Option;
import eu.melrito.model.unit.SensorData;
import eu.melrito.model.unit.Setting;
import eu.melrito.model.unit.Unit;
import eu.melrito.util.AppState;
import eu.melrito.util.AppUtil;
import eu.melrito.util.Configuration;
import eu.melrito.util.Formater;
import eu.melrito.util.RequestData;
import eu.melrito.util.WearUtil;
import eu.melrito.widget.UnitItemAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import libs.org.json.JSONArray;
import libs.org.json.JSONException;
import libs.org.json.JSONObject;

import nv.logistic.R;

import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;

public class HomeFragment extends BaseFragment implements
		ExpandableListView.OnChildClickListener, UnitItemAdapter.UnitAdapterListener {

	/**
	 * Replaced as a whole by ParseUnitList.onPostExecute and updated in place by RefreshUnitList
	 * on a background thread. Iterators of a CopyOnWriteArrayList work on a snapshot, so a clear()
	 * on the UI thread cannot make such a loop throw ConcurrentModificationException.
	 */
	public CopyOnWriteArrayList unitList = new CopyOnWriteArrayList();
	public CopyOnWriteArrayList branchList = new CopyOnWriteArrayList();
	public EditText searchBox;
	public Unit selectedUnit = null;
	public TextView changeGroup;
	/**
	 * Static, so it outlives a single fragment instance. It is -1 until the first download and is
	 * compared with the stored set.groupId to tell whether the cached units belong to the current
	 * group.
	 */
	public static int lastGroupId = -1;
	public MenuItem realtimeMenuItem;
	public UnitItemAdapter unitAdapter;
	public ExpandableListView expListView = null;
	/**
	 * Expanded flags, one per group position. onDetach fills it, onResume replays it and
	 * downloadData clears it.
	 */
	public ArrayList listViewState = new ArrayList();
	/**
	 * While true, ParseUnitList expands every group after installing a list. It is set back to
	 * true after each install and restored from saved state.
	 */
	public boolean expandAll = true;
	/**
	 * Keeps refresh from starting a second status request. It is cleared by
	 * RefreshUnitList.onPostExecute, or by onFail for request code 10.
	 */
	public boolean refreshInProgress = false;
	/**
	 * Start of the last download or status request, in milliseconds. A value of 0 makes
	 * refreshDelay schedule nothing.
	 */
	public long lastRefreshTime = 0;
	public Handler timerHandler;
	public Runnable timerRunnable;
	/**
	 * True from onResume until onPause. refresh ignores every call, timer calls included, while it
	 * is false.
	 */
	public boolean canRefresh;
	public boolean isNavAppInstalled = false;
	public boolean hasAndroidWear = false;
	public int userRole;

	public HomeFragmentListener listener;

	/**
	 * Reads the six string fields of each object into a SensorData, keeping array order. An empty
	 * array gives an empty list. A missing key throws JSONException to the caller. It is static
	 * because ParseUnitList and RefreshUnitList both use it.
	 */
	public static ArrayList parseUnitSensorData(JSONArray json) throws JSONException {
		int i = 0;
		ArrayList result = new ArrayList();
		if (json.length() > 0) {
			for(i = 0; i < json.length(); i++){
				SensorData sensorData = new SensorData();
				JSONObject jsonData = json.getJSONObject(i);
				sensorData.setName(jsonData.getString("name"));
				sensorData.setValue(jsonData.getString("value"));
				sensorData.setUnit(jsonData.getString("unit"));
				sensorData.setIcon(jsonData.getString("icon"));
				sensorData.setColor(jsonData.getString("color"));
				sensorData.setTimeDiff(jsonData.getString("diff"));
				result.add(sensorData);
			}
		}

		return result;
	}

	/**
	 * Reapplies the adapter filter on every keystroke. Before an adapter exists, typing has no
	 * effect.
	 */
	public final TextWatcher filterTextWatcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (unitAdapter != null) {
				unitAdapter.getFilter().filter(s);
			}
		}
	};

	@Override
	public void dialogOnBtnClickListener(int key, DialogFragment dialog, int which) {
		switch (key) {
		case 12:
		case 14:
			break;
		case 24:
			// Stored before any action runs, so every activity started below can read the chosen
			// unit from AppState.
			AppState.setActualUnit(selectedUnit); 
			final Intent intent; 
			// which is the id of the menu entry as MenuDialog reports it, one of the entries built
			// by Option.getMenuList.
			switch (which) {

			case 1033: 
				intent = new Intent(getActivity(), CalendarActivity.class);
				AppState.startActivity(this, intent); 
				break; 

			case 1034:
				intent = new Intent(getActivity(), ContractsActivity.class);
				AppState.startActivity(this, intent);
				break;  


			case 1038: 
				intent = new Intent(getActivity(), FileActivity.class); 
				intent.putExtra("id", selectedUnit.getId());
				// Type 2 is paired with a unit id here. The add_file menu item sends type 1 with a
				// group id.
				intent.putExtra("type", 2); 
				AppState.startActivity(this, intent); 
				break; 

			case 1028:
				// SmsActivity opens only after this confirmation is accepted, in case 42 below.
				ConfirmDialog.newInstance(42, getString(R.string.confirm_sms_localization), this).show(getFragmentManager(), String.valueOf(42));
				break;

			case 1036: 
				intent = new Intent(getActivity(), ActionButtonActivity.class); 
				AppState.startActivity(this, intent); 
				break; 

			case 1027: 
				showOdometerForm(); 
				break; 

			case 1035: 
				navigateToUnit(selectedUnit); 
				break; 

			case 1031: 
				showService(); 
				break; 

			case 1040: 
				showTripRequestForm(); 
				break; 

			case 1039: 
				routePlan(selectedUnit); 
				break; 

			case 1041:
				SensorDataDialog.newInstance(48, selectedUnit).show(getFragmentManager(), String.valueOf(48));
				break; 

			case 1032: 
				showUnitInfo(); 
				break;  

			case 1026: 
				// Setting the flag keeps this unit in getSelectedUnitList, so it also counts for
				// the realtime menu item.
				selectedUnit.setSelected(true); 
				showDatePicker(); 
				break; 

			case 1025: 
				selectedUnit.setSelected(true); 
				showTrips(); 
				break; 
			case 1029: 
				showVideo(); 
				break;  
			case 1037: 
				WearUtil.toogleUnitNotification(getActivity(), selectedUnit);
				break; 
			case 1030: 
				selectedUnit.setSelected(true); 
				showRtForSelectedUnit(selectedUnit); 
				break; 
			}
			break;
		case 31:
			if (which == DialogInterface.BUTTON_NEUTRAL) {
				dialog.dismiss();
				AppState.startActivity(this, new Intent(getActivity(), GroupListActivity.class));
				return;
			} else if (which == DialogInterface.BUTTON_NEGATIVE) {
				// Turns the checked row into a group by stepping through getLast10Groups. This
				// relies on the entries coming back in the same order that showChangeGroupDialog
				// used to build the rows. For example, position 2 skips two entries and takes the
				// third.
				ListView listView = ((AlertDialog) dialog.getDialog()).getListView();
				Iterator<Entry<Integer, String>> it = Configuration.getLast10Groups(getActivity()).entrySet().iterator();
				for (int i = 0; i != listView.getCheckedItemPosition(); i++){
					it.next();
				}
				Entry<Integer, String> pairs = it.next();
				// Choosing the group that is already active changes nothing and only dismisses the
				// dialog.
				if (!pairs.getKey().equals(AppState.getActualGroup().getId())) {
					Group group = new Group();
					group.setId(pairs.getKey());
					group.setName(pairs.getValue());
					Configuration.rememberGroup(getActivity(), group);
					AppState.setActualGroup(group, true);
					// reload clears the cached units, so downloadData fetches the new group's
					// list.
					reload();
				}
			} else {
				return;
			}
			break;
		case 42:
			if (which == DialogInterface.BUTTON_POSITIVE) {
				AppState.startActivity(this, new Intent(getActivity(), SmsActivity.class));
				// Only the positive button is handled. Every path here returns and skips the
				// shared dismiss below.
				dialog.dismissAllowingStateLoss();
			}
			return;
		default:
			return;
		}
		// Reached by keys 12, 14 and 24, and by the negative button of key 31.
		dialog.dismiss();
	}

	@Override
	public void dialogOnDateSetListener(int key, DialogFragment dialog, int year, int month, int day) {
		// The chosen day is taken at midnight GMT and sent as epoch seconds, with an interval of
		// 86400 s, which is one day.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		calendar.set(year, month, day, 0, 0, 0);
		int goDateTime = (int) (calendar.getTimeInMillis()/1000);
		Bundle data = new Bundle();
		data.putInt("go_to_date", goDateTime);
		data.putInt("interval", 86400);
		Intent intent = new Intent(getActivity(), TripActivity.class);
		intent.putExtras(data);
		AppState.startActivity(this, intent);
	}

	/**
	 * Downloads only when no units are cached or the stored group differs from lastGroupId. In
	 * every other case it only clears listViewState. A stored group id that is not numeric makes
	 * parseInt throw NumberFormatException.
	 */
	public final void downloadData(){
		listViewState.clear();
		String groupId = cz.solledor.nil.util.Configuration.getString(getActivity(), "set.groupId", "0");
		if (unitList.size() == 0 || lastGroupId != Integer.parseInt(groupId)) {
			lastGroupId = Integer.parseInt(groupId);
			lastRefreshTime = Calendar.getInstance().getTimeInMillis();
			boolean showGpsHiddenUnit = false;
			// Only users with a role of 30 or more can ask for hidden-GPS units. Every other user
			// sends g=0.
			if (cz.solledor.nil.util.Configuration.getInt(getActivity(), "user.role", 10) >= 30) {
				showGpsHiddenUnit = cz.solledor.nil.util.Configuration.getBoolean(getActivity(), 
						"show_hidden_gps_unit", false);
			}
			String url = RequestData.prepareUrl("/cnt/mobile/unitList", "https://");
			List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
			parms.add(new BasicNameValuePair("c", groupId));
			parms.add(new BasicNameValuePair("g", showGpsHiddenUnit ? "1" : "0"));
			// The answer comes back in onDownloadDataListener under code 2 and is parsed by
			// ParseUnitList.
			executeRequestAsyncJsonArray(url, parms, 2, false);
			// Any progress dialog already tagged "1" is removed first, so only one is shown.
			myDismissDialog(String.valueOf(1));
			ProgressDialog.newInstance(this).show(getFragmentManager(), String.valueOf(1));
		}

	}

	/**
	 * Builds a new list on each call from a snapshot of unitList.
	 */
	public ArrayList getSelectedUnitList() {
		ArrayList selectedUnits = new ArrayList();
		Iterator<Unit> it = unitList.iterator();
		while (it.hasNext()) {
			Unit unit = it.next();
			if (unit.isSelected())
				selectedUnits.add(unit);
		}
		return selectedUnits;
	}

	/**
	 * Carries out one pending action stored in preferences. 2 navigates to the unit, 1 opens
	 * realtime for it and 3 opens notifications. Both keys are removed before acting, so the
	 * action runs once. Unit ids are compared as strings, and an id that matches no loaded unit
	 * does nothing. It runs after a list is installed and in onResume with a cached list, when
	 * units are present.
	 */
	public final void handleExternalActionIfAny() {
		if (getActivity() != null) {
			String unitId = cz.solledor.nil.util.Configuration.getString(getActivity(), "action_unit", null);
			int action = cz.solledor.nil.util.Configuration.getInt(getActivity(), "action_for_unit", 0);
			if (action != 0) {
				cz.solledor.nil.util.Configuration.remove(getActivity(), "action_unit");
				cz.solledor.nil.util.Configuration.remove(getActivity(), "action_for_unit");
				Iterator<Unit> it = unitList.iterator();
				if (action == 2){
					while (it.hasNext()) {
						Unit unit = it.next();
						if (unit.getId().toString().equals(unitId)) {
							navigateToUnit(unit);
							break;
						}
					}
				} else if (action == 1){
					while (it.hasNext()) {
						Unit unit = it.next();
						if (unit.getId().toString().equals(unitId)) {
							showRtForSelectedUnit(unit);
							break;
						}
					}
				} else if (action == 3) {
					final Intent intent = new Intent(getActivity(), NotificationActivity.class); 
					AppState.startActivity(this, intent); 
				}
			}
		}
	}

	public final void initNavigationDrawer() {
		((BaseFragmentActivity)getActivity()).setNavigationDrawerItemVisible(1,false);
	}

	public boolean isExpandAllItem() {
		return expandAll;
	}

	/**
	 * Restores the fields written by onSaveInstanceState. Without saved state the field defaults
	 * stay.
	 */
	public final void loadSavedData(Bundle savedState) {
		if (savedState != null) {
			myDismissDialog(24);
			myDismissDialog(2);
			lastGroupId = savedState.getInt("group_id", -1);
			selectedUnit = savedState.getParcelable("selectedUnit");
			expandAll = savedState.getBoolean("expandAll");
			// A saved pending refresh holds only while its request (call 10) is there to answer.
			refreshInProgress = savedState.getBoolean("refreshInProgress")
					&& getFragmentManager().findFragmentByTag(FragmentDownloader.class.getName() + 10) != null;
			lastRefreshTime = savedState.getLong("lastRefreshTime");
		}
	}

	/**
	 * Sends request code 11. Its answer is an array whose first element holds the latitude at
	 * index 1 and the longitude at index 2.
	 */
	public final void navigateToUnit(Unit unit) {
		String url = RequestData.prepareUrl("/cnt/mobile/unitInfo", "https://");
		List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
		parms.add(new BasicNameValuePair("d", unit.getId().toString()));
		parms.add(new BasicNameValuePair("l[]", String.valueOf(10)));
		executeRequestAsyncJsonArray(url, parms, 11);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 12 (service) and 13 (unit settings) clear unitList whatever the result code, so
		// the next onResume downloads the list again.
		if (requestCode == 12 || requestCode == 13) {
			unitList.clear();
		} 
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the activity does not implement the interface, listener stays null and
			// onQuickRealtimeClick does nothing.
			listener = (HomeFragmentListener) activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		try {
			// Any exception is logged. The click is always reported as handled.
			selectedUnit = (Unit) unitAdapter.getChild(groupPosition, childPosition);
			if (selectedUnit.getOption().getMenuList(getActivity(), selectedUnit, isNavAppInstalled) != null) {
				showUnitDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		loadSavedData(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.home, menu);
		realtimeMenuItem = menu.findItem(R.id.realtime);
		// Depends on unitList, so the item stays hidden until units with realtime permission are
		// loaded.
		setRealtimeMenuItemVisibility();
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		expListView = (ExpandableListView) view.findViewById(R.id.lvExp);
		// The adapter is kept when the view is recreated, so cached data is shown again without a
		// download.
		if (unitAdapter == null) {
			unitAdapter = new UnitItemAdapter(this, branchList, unitList);
		}
		expListView.setAdapter(unitAdapter);

		changeGroup = (TextView) view.findViewById(R.id.home_group_title);

		searchBox = (EditText) view.findViewById(R.id.searchbox);
		searchBox.addTextChangedListener(filterTextWatcher);
		searchBox.setFocusable(true);
		searchBox.setFocusableInTouchMode(true);

		view.findViewById(R.id.btnreload).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refresh(true);
			}
		});

		// Both results are passed into each unit's Option in parseUnit, so they must be set before
		// a list is parsed.
		isNavAppInstalled = AppUtil.isAppInstalled("com.google.android.apps.maps", getActivity());
		hasAndroidWear = AppUtil.isAppInstalled("com.google.android.wearable.app", getActivity());
		userRole = cz.solledor.nil.util.Configuration.getInt(getActivity(), "user.role", 10);
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Records which groups are expanded so that onResume can expand the same groups again.
		if (expListView != null && unitAdapter != null) {
			int groupCount = unitAdapter.getGroupCount();

			listViewState = new ArrayList();
			for (int p = 0; p < groupCount; p++) {
				Boolean expanded = expListView.isGroupExpanded(p);
				listViewState.add(expanded);
			}
		}
		listener = null;
	}

	@Override
	public void onDownloadDataListener(Object data, Response response,
			int requestCode) {
		super.onDownloadDataListener(data, response, requestCode);
		switch (requestCode) {
		case 2: 
			// download complete
			if (data != null) {
				new ParseUnitList(this, (JSONArray) data).execute();
				return;
			}
			break;
		case 10: 
			// RefreshUnitList handles a null object itself, so no check is needed here.
			new RefreshUnitList((JSONObject) data).execute();
			return;
		case 11: {
			try {
				// For example, [[x, 49.1, 16.6]] gives lat 49.1 and lng 16.6 and opens
				// "google.navigation:q=49.1,16.6". An empty inner array does nothing.
				JSONArray jsonLocations = ((JSONArray) data).getJSONArray(0);
				if (jsonLocations.length() > 0){
					Double lat = jsonLocations.getDouble(1);
					Double lng = jsonLocations.getDouble(2);

					Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
							Uri.parse("google.navigation:q=" + lat + "," + lng));
					startActivity(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return;
		}
		case 12: {
			try {
				int k = 0;
				JSONArray jsonWaypoints = (JSONArray) data;
				if (jsonWaypoints.length() > 0){
					StringBuilder routeUrl = new StringBuilder("https://www.google.com/maps/dir/?api=1");
					boolean waypoint = true;
					// The first point becomes the origin and the last the destination. Middle
					// points share one waypoints parameter joined by "|". For example, four points
					// a, b, c, d give origin=a&waypoints=b|c&destination=d. One point gives only
					// an origin, and two give an origin and a destination.
					for(k = 0; k < jsonWaypoints.length(); k++) {
						JSONArray point = jsonWaypoints.getJSONArray(k);
						Double lat = point.getDouble(0);
						Double lng = point.getDouble(1);
						if (k == 0){
							routeUrl.append("&").append("origin=");
						} else if (k == jsonWaypoints.length() - 1){
							routeUrl.append("&").append("destination=");
						} else if(waypoint){
							routeUrl.append("&").append("waypoints=");
							waypoint = false;
						} else {
							routeUrl.append("|");
						}
						routeUrl.append(lat).append(",").append(lng);
					}
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
							Uri.parse(routeUrl.toString()));
					startActivity(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return;
		}
		case 3:
			try {
				// A first element of 0 opens the odometer form with elements 1 and 2. Any other
				// value shows InfoDialog 14. A JSON error falls through to the progress dismiss.
				if (((JSONArray)data).getInt(0) == 0) {
					Bundle odometerData = new Bundle();
					odometerData.putInt("last_position_time", ((JSONArray)data).getInt(1));
					odometerData.putInt("unit_servis", ((JSONArray)data).getInt(2));
					Intent intent = new Intent(getActivity(), OdometerActivity.class);
					intent.putExtras(odometerData);
					AppState.startActivity(this, intent);
					return;
				} else {
					InfoDialog.newInstance(14, getString(R.string.odometer_engine_turned_off), this).show(getFragmentManager(), String.valueOf(14));
					return;
				}
			} catch (JSONException e) {
			}
			break;
		default:
			return;
		}
		// Reached only by code 2 with null data and by code 3 when parsing fails.
		myDismissDialog(String.valueOf(1));
	}

	@Override
	public boolean onFail(int requestCode) {
		myDismissDialog(String.valueOf(1));
		if (requestCode == 10){
			refreshInProgress = false;
		} else {
			return super.onFail(requestCode);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.add_file: {
			AppState.setActualUnit(null);
			Intent intent = new Intent(getActivity(), FileActivity.class);
			// A group-level file: type 1 with the group id, and the actual unit cleared.
			intent.putExtra("id", AppState.getActualGroup().getId());
			intent.putExtra("type", 1);
			AppState.startActivity(this, intent);
			return true;
		}
		case R.id.realtime:
			showRtForSelectedUnits();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		// Blocks refreshes and removes the pending timer. Nulling the handler makes onResume start
		// a new timer.
		canRefresh = false;
		if (timerHandler != null && timerRunnable != null){
			timerHandler.removeCallbacks(timerRunnable);
		}
		timerHandler = null;
		super.onPause();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		realtimeMenuItem = menu.findItem(R.id.realtime);
		// In fullscreen mode the realtime item always goes to the overflow menu.
		if (cz.solledor.nil.util.Configuration.getBoolean(getActivity(), "pref_fullscreen", false)){
			MenuItemCompat.setShowAsAction(realtimeMenuItem, MenuItemCompat.SHOW_AS_ACTION_NEVER);
		} else {
			MenuItemCompat.setShowAsAction(realtimeMenuItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
		}
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onQuickRealtimeClick(View view, Unit unit) {
		if (listener != null) {
			listener.onQuickRealtimeClick(view, unit, unitAdapter);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		canRefresh = true;
		String groupId = cz.solledor.nil.util.Configuration.getString(getActivity(), "set.groupId", "0");

		if (unitAdapter == null) {
			unitAdapter = new UnitItemAdapter(this, branchList, unitList);
		}

		setGroupSelectorVisibility();

		// A one-time flag that forces a new download. It is reset here before use.
		if (cz.solledor.nil.util.Configuration.getBoolean(getActivity(), "unit_list_need_refresh", false)) {
			cz.solledor.nil.util.Configuration.set(getActivity(), "unit_list_need_refresh", false);
            unitList.clear();
		}

		// The cached list is reused only when it is not empty and belongs to the stored group. The
		// adapter is set again, the expansion replayed and the current search text applied again.
		if (unitList.size() > 0 && lastGroupId == Integer.parseInt(groupId)){
			expListView.setAdapter(unitAdapter);
			if (!listViewState.isEmpty()) {
				int groupCount = listViewState.size();
				for (int p = 0; p < groupCount; p++) {
					Boolean expanded = (Boolean) listViewState.get(p);
					if (expanded) {
						expListView.expandGroup(p);
					}
				}
			}
			unitAdapter.getFilter().filter(searchBox.getText().toString());
			unitAdapter.setListener(this);

			// For example, if the last refresh was 70 s ago it refreshes now. At 30 s ago it
			// waits, and refreshDelay posts the remaining 30 s.
			if (Calendar.getInstance().getTimeInMillis() - lastRefreshTime >= 60000L){
				refresh(false);
			}
			handleExternalActionIfAny();
		} else {

			downloadData();
		}

		// onPause nulls the handler, so each resume starts exactly one timer.
		if (timerHandler == null){
			refreshDelay();
		}

		initNavigationDrawer();
	}

	@Override
	public void onRowClick(View view, Unit unit) {
		try {
			selectedUnit = unit;
			if (selectedUnit.getOption().getMenuList(getActivity(), selectedUnit, isNavAppInstalled) != null) {
				showUnitDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putInt("group_id", lastGroupId);
		savedInstanceState.putParcelable("selectedUnit", selectedUnit);
		savedInstanceState.putBoolean("expandAll", expandAll);
		savedInstanceState.putBoolean("refreshInProgress", refreshInProgress);
		savedInstanceState.putLong("lastRefreshTime", lastRefreshTime);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onSensorClick(View view, Unit unit) {
		Log.e("KOKOT", unit.getSensorData().toString());
	}

	@Override
	public void onTryAgain(int requestCode) {
		if (requestCode == 2) {
			reload();
		} else if (requestCode == 3) {
			showOdometerForm();
		}
		myDismissDialog(String.valueOf(1));
	}

	@Override
	public void onUnitClick(View view, Unit unit) {
		// The view is a CheckBox whose value holds the unit id. The matching unit takes the
		// checkbox state.
		CheckBox checkBox = (CheckBox) view;
		Integer unitId = Integer.valueOf(checkBox.getValue());

		Iterator<Unit> unitIt = unitList.iterator();
		Unit checkedUnit = null;
		while (checkedUnit == null && unitIt.hasNext()) {
			Unit u = unitIt.next();
			if (u.getId().intValue() == unitId.intValue()) {
				checkedUnit = u;
			}
		}
		if (checkedUnit != null) {
			checkedUnit.setSelected(checkBox.isChecked());
		}
		
		Iterator<Branch> branchIt = branchList.iterator();
		Branch branch = null;
		while (branch == null && branchIt.hasNext()) {
			Branch b= branchIt.next();
			// If the id matched no unit, no branch is found and only the adapter is notified.
			if (checkedUnit != null && checkedUnit.getBranchId().equals(b.getId())) {
				branch = b;
			}
		}
		
		// the branch stays marked while any of its units is still selected
		boolean selectAll = true;
		// For example, in a branch with units A and B both checked, unchecking A keeps the branch
		// marked because B is still selected. Unchecking B as well clears the mark.
		if (checkedUnit != null && !checkedUnit.isSelected() && branch != null) {
			selectAll = false;
			unitIt = unitList.iterator();
			while (!selectAll && unitIt.hasNext()) {
				Unit u = unitIt.next();
				if (u.getBranchId().equals(branch.getId()) && u.isSelected()) {
					selectAll = true;
				}
			}
		}
		
		if (branch != null) {
			branch.setSelectAll(selectAll);
		}
		
		unitAdapter.notifyDataSetChanged();
	}

	/**
	 * refreshInProgress and lastRefreshTime are set before the request, so the timer and onResume
	 * measure from the moment the request starts. The group defaults to "" here, unlike
	 * downloadData.
	 */
	public void refresh(boolean showProgressDialog) {
		if (!refreshInProgress && canRefresh) {
			refreshInProgress = true;
			lastRefreshTime = Calendar.getInstance().getTimeInMillis();
			String groupId = cz.solledor.nil.util.Configuration.getString(getActivity(), "set.groupId", "");
			boolean showGpsHiddenUnit = false;
			if (cz.solledor.nil.util.Configuration.getInt(getActivity(), "user.role", 10) >= 30) {
				showGpsHiddenUnit = cz.solledor.nil.util.Configuration.getBoolean(getActivity(), 
						"show_hidden_gps_unit", false);
			}
			String url = RequestData.prepareUrl("/cnt/mobile/unitsStatus", "https://");
			List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
			parms.add(new BasicNameValuePair("c", groupId));
			parms.add(new BasicNameValuePair("g", showGpsHiddenUnit ? "1" : "0"));
			executeRequestAsyncJsonObject(url, parms, 10);
			if (showProgressDialog) {
				// Shares tag "1" with the download progress dialog. It is dismissed in
				// RefreshUnitList.onPostExecute or onFail.
				ProgressDialog.newInstance(this).show(getFragmentManager(), String.valueOf(1));
			}
		}
	}

	/**
	 * Each call replaces the handler and runnable. If the last refresh is older than 60 s it
	 * refreshes now. Otherwise the runnable is posted for the remainder, so a refresh 45 s ago is
	 * posted after 15 s. With lastRefreshTime 0 nothing is scheduled. A runnable still posted is
	 * removed first, so only one timer runs.
	 */
	public final void refreshDelay() {
		if (timerHandler != null && timerRunnable != null) {
			timerHandler.removeCallbacks(timerRunnable);
		}
		timerHandler = new Handler();
		timerRunnable = new Runnable() {
			@Override
			public void run() {
				HomeFragment.this.refresh(false);
			}
		};

		if (lastRefreshTime != 0){
			long currentTime = Calendar.getInstance().getTimeInMillis();
			long diff = currentTime - lastRefreshTime;
			// At exactly 60000 ms the runnable is posted with zero delay.
			if (diff > 60000L){
				refresh(false);
			} else {
				timerHandler.postDelayed(timerRunnable, 60000L - diff);
			}
		}
	}

	/**
	 * Clearing the list gets downloadData past its guard even when the group has not changed.
	 */
	public void reload() {
		unitList.clear();		
		AppState.setActualUnit(null);
		downloadData();
	}

	public final void routePlan(Unit unit){
		// Needs at least one route plan. With more than one plan the list activity opens.
		// Otherwise the waypoints of the only plan are requested under code 12.
		if (unit.getRoutePlanList().size() > 1){
			AppState.startActivity(this, new Intent(getActivity(), RouteListActivity.class));
		} else {
			String url = RequestData.prepareUrl("/cnt/mobile/getRouteWaypoints", "https://");
			List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
			parms.add(new BasicNameValuePair("a_i", unit.getRoutePlanList().get(0).getId().toString()));
			executeRequestAsyncJsonArray(url, parms, 12);
		}
	}

	public final void setGroupSelectorVisibility() {
		int groupId = Integer.parseInt(cz.solledor.nil.util.Configuration.getString(getActivity(), "set.groupId", "0"));
		// A stored group of -1 leaves the selector as it is. Otherwise the selector is hidden
		// unless permission flag 1 is set and the preference is on.
		if (groupId != -1) {
			if (!cz.solledor.nil.util.Configuration.isFlagSet(getActivity(), "user.permision", 1)
					|| !cz.solledor.nil.util.Configuration.getBoolean(getActivity(), "pref_show_group_selector", true)) {
				changeGroup.setVisibility(View.GONE);
			} else {
				changeGroup.setText(AppState.getActualGroup().getName());
				changeGroup.setVisibility(View.VISIBLE);
				changeGroup.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showChangeGroupDialog();
					}
				});
			}
		}
	}

	/**
	 * The item is visible when any unit has permission 1, and the result is also saved as
	 * pref_permission_realtime. realtimeMenuItem must already exist, which onCreateOptionsMenu
	 * ensures.
	 */
	public final void setRealtimeMenuItemVisibility() {
		boolean hasPermission = false;
		Iterator<Unit> it = unitList.iterator();
		while (!hasPermission && it.hasNext()) {
			Unit unit = it.next();
			if (unit.hasPermission(1)) {
				hasPermission = true;
			}
		}
		realtimeMenuItem.setVisible(hasPermission);
		if (getActivity() != null) {
			cz.solledor.nil.util.Configuration.set(getActivity(), "pref_permission_realtime", Boolean.valueOf(hasPermission));
		}
	}

	public final void showChangeGroupDialog() {
		ArrayList<Group> groupList = new ArrayList<Group>();
		// The order of these rows is the order that case 31 of dialogOnBtnClickListener walks
		// again to find the chosen group.
		Iterator<Entry<Integer, String>> it = Configuration.getLast10Groups(getActivity()).entrySet().iterator();
		while (it.hasNext()) {
			Entry<Integer, String> pairs = it.next();
			Group group = new Group();
			group.setId(pairs.getKey());
			group.setName(pairs.getValue());
			groupList.add(group);
		}
		GroupDialog.newInstance(31, groupList, this).show(getFragmentManager(), String.valueOf(31));
	}

	public final void showDatePicker() {
		// The picker starts on today's date in GMT. The chosen date comes back in
		// dialogOnDateSetListener.
		final Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		c.setTimeInMillis(System.currentTimeMillis());
		DatePickerDialog.newInstance(8, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH), this).show(getFragmentManager(), String.valueOf(8)); 
	}

	public final void showDialogSelectAtLeastOneUnit() {
		InfoDialog.newInstance(12, getString(R.string.realtime_select_at_least_one), this).show(getFragmentManager(), String.valueOf(12));
	}

	/**
	 * Requests unit info entries 2, 4 and 3 under code 3. The answer is handled in case 3, and
	 * onTryAgain sends this request again.
	 */
	public final void showOdometerForm() {
		String url = RequestData.prepareUrl("/cnt/mobile/unitInfo", "https://");
		List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
		parms.add(new BasicNameValuePair("d", selectedUnit.getId().toString()));
		parms.add(new BasicNameValuePair("l[]", String.valueOf(2)));
		parms.add(new BasicNameValuePair("l[]", String.valueOf(4)));
		parms.add(new BasicNameValuePair("l[]", String.valueOf(3)));
		executeRequestAsyncJsonArray(url, parms, 3);
	}

	/**
	 * The parameter hides the field of the same name. Only the unit passed in is sent, as a list
	 * of one.
	 */
	public final void showRtForSelectedUnit(Unit selectedUnit) {
		ArrayList unitList = new ArrayList();
		unitList.add(selectedUnit);
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("unit_list", unitList);
		Intent intent = new Intent(getActivity(), MapRealtimeActivity.class);
		intent.putExtras(bundle);
		AppState.startActivity(this, intent);
	}

	public final void showRtForSelectedUnits() {
		ArrayList selectedUnits = getSelectedUnitList();
		if (selectedUnits.size() > 0) {
			// The actual unit is set only when exactly one unit is selected. For example, with
			// three selected it is null and all three are sent.
			AppState.setActualUnit((selectedUnits.size() == 1) ? (Unit) selectedUnits.get(0) : null);
			Intent intent = new Intent(getActivity(), MapRealtimeActivity.class);
			intent.putParcelableArrayListExtra("unit_list", getSelectedUnitList());  
			AppState.startActivity(this, intent);
		} else {
			showDialogSelectAtLeastOneUnit();
		}
	}

	public final void showService() {
		Intent intent = new Intent(getActivity(), ServiceActivity.class);
		// Result code 12 makes onActivityResult clear the list, so the units are downloaded again
		// on return.
		AppState.startActivityForResult(this, intent, 12);
	}

	public final void showTripRequestForm() {
		Intent intent = new Intent(getActivity(), TripRequestActivity.class);
		AppState.startActivity(this, intent);

	}

	public final void showTrips() {
		Bundle data = new Bundle();
		data.putInt("interval", 86400);
		Intent intent = new Intent(getActivity(), TripActivity.class);
		intent.putExtras(data);
		AppState.startActivity(this, intent); 
	}

	public final void showUnitDialog() {
		FragmentActivity activity = getActivity();
		// Nothing is shown for a unit with no options.
		if (selectedUnit != null && selectedUnit.getOption().size() > 0) {
			MenuDialog.newInstance(24, selectedUnit.getOption().
					getMenuList(activity, selectedUnit, isNavAppInstalled), this).show(getFragmentManager(), String.valueOf(24));
		}
	}

	public final void showUnitInfo() {
		AppState.startActivityForResult(this, new Intent(getActivity(), UnitSettingsActivity.class), 13);
	}

	public final void showVideo() {
		Intent intent = new Intent(getActivity(), VideoActivity.class);
		AppState.startActivity(this, intent);
	}

	/**
	 * Parses a download in the background. Index 1 holds journey types, 2 branches, 3 units per
	 * branch, 4 formats and 5 currencies, and onPostExecute reads document types from 6. The
	 * loaders run in order. A JSONException keeps the results read so far, and later fields keep
	 * their empty starting values. For example, a unit failure leaves the branches set and the
	 * units empty.
	 */
	public class ParseUnitList extends AsyncTask<Void, Void, Boolean> {

		public final HomeFragment fragment;
		public final JSONArray data;
		public UnitItemAdapter adapter = null;
		public CopyOnWriteArrayList branches = new CopyOnWriteArrayList();
		public CopyOnWriteArrayList units = new CopyOnWriteArrayList();
		public List formats = new ArrayList(3);
		public List journeyTypeList = new ArrayList();

		public ParseUnitList(HomeFragment fragment, JSONArray data) {
			this.fragment = fragment;
			this.data = data;
		}

		@Override
		public Boolean doInBackground(Void... params) {
			try {
				journeyTypeList = loadJourneyTypeList(data);
				branches = loadBranchList(data);
				units = loadUnitList(data, branches);
				formats = loadFormatUnits(data);
				// Runs on the background thread and writes straight into the actual group.
				loadCurrency(data);
			} catch (JSONException e) {
				Log.e("ERR_JSON", data.toString());
				e.printStackTrace();
			}
			return true;
		}

		public final Info parseInfo(Unit unit, JSONArray infoData) {
			Info info = new Info();
			// Only licensed trackers get values. Every other unit keeps a default Info. A null
			// battery level becomes -1.
			if (unit.isLicenseOk() && unit.isTracker()){
				info.sos = infoData.getInt(0);
				info.batteryLevel = infoData.isNull(1) ? -1 : infoData.getInt(1);
			}
			return info;
		}

		public final MeasuringUnit parseMeasuringUnit(JSONArray measuringUnitData) {
			MeasuringUnit measuringUnit = new MeasuringUnit();
			measuringUnit.distance = measuringUnitData.getString(0);
			measuringUnit.volume = measuringUnitData.getString(1);
			measuringUnit.speed = measuringUnitData.getString(2);
			measuringUnit.consumption = measuringUnitData.getString(3);

			return measuringUnit;
		}

		public final Setting parseSetting(JSONArray settingData) {
			Setting setting = new Setting();
			Integer lc = settingData.getInt(0);
			// Color.rgb rebuilds each colour with full alpha. For example, 0x80FF0000 becomes
			// 0xFFFF0000.
			setting.lineColor = Color.rgb(Color.red(lc), Color.green(lc), Color.blue(lc));
			Integer pdc = settingData.getInt(1);
			setting.pointDefColor = Color.rgb(Color.red(pdc), Color.green(pdc), Color.blue(pdc));
			Integer pndc = settingData.getInt(2);
			setting.pointNotDefColor = Color.rgb(Color.red(pndc), Color.green(pndc), Color.blue(pndc));
			setting.timezone = settingData.getString(3);
			setting.tankValue = settingData.getDouble(4);
			setting.currency = settingData.getString(5);
			setting.fuelType = settingData.getInt(6);
			setting.maxSpeed = settingData.getInt(7);
			// Only a value of 1 turns motoHours on.
			setting.motoHours = settingData.getInt(8) == 1;

			return setting;
		}

		/**
		 * Unit tuple layout: 0 id, 1 static values, 2 permission, 3 dynamic values, 4 setting, 5
		 * the value passed to Option, 6 info, 7 measuring units, 8 sensor data. Any missing part
		 * throws and ends the whole parse.
		 */
		public final Unit parseUnit(JSONArray unitData, Integer branchId) throws JSONException {
			Unit unit = new Unit(Integer.valueOf(unitData.getInt(0)), branchId);

			JSONArray staticData = unitData.getJSONArray(1);
			unit.setStaticValues(staticData);

			unit.setPermission(unitData.getInt(2));

			JSONArray dynamicData = unitData.getJSONArray(3);
			unit.setDynamicValues(dynamicData);

			JSONArray settingData = unitData.getJSONArray(4);
			unit.setSetting(parseSetting(settingData));

			JSONArray sensorDataJsonArray = unitData.getJSONArray(8);
			unit.setSensorData(parseUnitSensorData(sensorDataJsonArray));
			
			unit.setOption(new Option(unit, unitData.getInt(5), isNavAppInstalled, hasAndroidWear, userRole));

			JSONArray infoData = unitData.getJSONArray(6);
			unit.setInfo(parseInfo(unit, infoData));

			JSONArray measuringUnitData = unitData.getJSONArray(7);
			unit.setMeasuringUnit(parseMeasuringUnit(measuringUnitData));

			return unit;
		}

		public final CopyOnWriteArrayList loadBranchList(JSONArray jsonData) {
			CopyOnWriteArrayList<Branch> branches = new CopyOnWriteArrayList<Branch>();
			JSONArray jsonBranches = jsonData.getJSONArray(2);
			for (int k = 0, sz = jsonBranches.length(); k < sz; k++) {
				JSONArray jsonBranch = jsonBranches.getJSONArray(k);
				String name = jsonBranch.getString(0);
				// A branch's id is its index, and loadUnitList uses it to find that branch's units
				// at the same index. For example, the second branch gets id 1, and its units are
				// read from jsonUnits[1].
				branches.add(new Branch(Integer.valueOf(k), name));
			}
			return branches;
		}

		public final void loadCurrency(JSONArray jsonData) {
			JSONArray currencyData = jsonData.getJSONArray(5);
			AppState.getActualGroup().setCurrencyList(currencyData);
		}
		
		/**
		 * onPostExecute reads the first three entries: date, time and time with seconds.
		 */
		public final List loadFormatUnits(JSONArray jsonData){
			List formats = new ArrayList(3);
			JSONArray formatData = jsonData.getJSONArray(4);
			formats.add(formatData.getString(0));
			formats.add(formatData.getString(1));
			formats.add(formatData.getString(2));
			formats.add(formatData.getString(3));
		    return formats;
		}

		public final List loadJourneyTypeList(JSONArray jsonData) {
			JSONArray jsonJourneyTypes = jsonData.getJSONArray(1);
			List<JourneyType> list = new ArrayList<JourneyType>();
			for (int k = 0, sz = jsonJourneyTypes.length(); k < sz; k++) {
				JSONArray jsonJourneyType = jsonJourneyTypes.getJSONArray(k);
				// The last field is a flag that is true only when it equals 1.
				JourneyType journeyType = new JourneyType(jsonJourneyType.getInt(0),
						jsonJourneyType.getString(1),
						jsonJourneyType.getInt(2),
						jsonJourneyType.getInt(3),
						jsonJourneyType.getInt(4) == 1);
				list.add(journeyType);
			}
			return list;
		}

		public final CopyOnWriteArrayList loadUnitList(JSONArray unitsData,
				CopyOnWriteArrayList branches) throws JSONException {
			CopyOnWriteArrayList units = new CopyOnWriteArrayList();
			JSONArray jsonUnits = unitsData.getJSONArray(3);
			for (Branch branch : (CopyOnWriteArrayList<Branch>) branches) {
				JSONArray jsonBranchUnits = jsonUnits.getJSONArray(branch.getId());
				for (int k2 = 0, bs = jsonBranchUnits.length(); k2 < bs; k2++) {
					JSONArray unitData = jsonBranchUnits.getJSONArray(k2);
					units.add(parseUnit(unitData, branch.getId()));
				}
			}
			return units;
		}

		@Override
		public void onPostExecute(Boolean result) {
			// If the fragment is detached by then, the parsed results are dropped.
			if (fragment.getActivity() != null) {
				HomeFragment.this.branchList = branches;
				HomeFragment.this.unitList = units;
				WearUtil.updateUnitList(HomeFragment.this.unitList, getActivity());
				adapter = new UnitItemAdapter(fragment, branchList, unitList);
				JourneyTypeManager journeyTypeManager = AppState.getActualGroup().getJourneyTypeManager();
				Iterator<JourneyType> it = journeyTypeList.iterator();
				while (it.hasNext()) {
					// Types are added to the group's manager. Types already there are not removed
					// here.
					journeyTypeManager.add(it.next());

				}
				// Formats that could not be read leave the stored ones in place.
				if (!this.formats.isEmpty()) {
					cz.solledor.nil.util.Formater.setFormat(getActivity(), Formater.DATE, (String) this.formats.get(0));
					cz.solledor.nil.util.Formater.setFormat(getActivity(), Formater.TIME, (String) this.formats.get(1));
					cz.solledor.nil.util.Formater.setFormat(getActivity(), Formater.TIME_SECOND, (String) this.formats.get(2));
					// The combined formats join date and time with a space. For example,
					// "dd.MM.yyyy" and "HH:mm" give "dd.MM.yyyy HH:mm".
					cz.solledor.nil.util.Formater.setFormat(getActivity(), Formater.DATE_TIME,
							this.formats.get(0) + " " + this.formats.get(1));
					cz.solledor.nil.util.Formater.setFormat(getActivity(), Formater.DATE_TIME_SECOND,
							this.formats.get(0) + " " + this.formats.get(2));
				}

				if (adapter != null) {
					View empty = getActivity().findViewById(R.id.home_no_data_found);
					// The empty-state view is shown only when no units were loaded.
					if (unitList.size() == 0) {
						empty.setVisibility(View.VISIBLE);
					} else {
						empty.setVisibility(View.GONE);
					}

					unitAdapter = adapter;
					setGroupSelectorVisibility();
					expListView.setAdapter(unitAdapter);
					if (expandAll) {
						int groupCount = unitAdapter.getGroupCount();
						for (int p = 0; p < groupCount; p++) {
							expListView.expandGroup(p);
						}
					}
					expandAll = true;
					unitAdapter.setListener(HomeFragment.this);
				}

				// refresh document types
				try {
					cz.solledor.nil.util.Configuration.set(getActivity(), "doc.types", data.getJSONArray(6).toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}

				setRealtimeMenuItemVisibility();
				myDismissDialog(String.valueOf(1));

				// Any pending external action runs now that units exist.
				handleExternalActionIfAny();
			}
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Merges a status object, keyed by unit id strings, into the existing Unit objects on a
	 * background thread. No units are added or removed here. A null object asks for no reload.
	 */
	public class RefreshUnitList extends AsyncTask<Void, Void, Boolean> {

		public final JSONObject jsonObject;

		public RefreshUnitList(JSONObject jsonObject) {
			this.jsonObject = jsonObject;
		}

		@Override
		public Boolean doInBackground(Void... params) {
			int count = 0;
			Iterator<Unit> it = unitList.iterator();
			boolean needRefresh = false;

			if (jsonObject != null){
				while (it.hasNext()) {
					Unit unit = it.next();
					try {
						JSONArray unitData = jsonObject.getJSONArray(unit.getId().toString());
						unit.setLicense(unitData.getInt(0));
                        count++;

						JSONArray dynamicData = unitData.getJSONArray(1);
						unit.setDynamicValues(dynamicData);

						JSONArray sensorData = unitData.getJSONArray(3);
						unit.setSensorData(parseUnitSensorData(sensorData));

						if (unit.isTracker()) {
							JSONArray infoData = unitData.getJSONArray(2);
							unit.getInfo().sos = infoData.getInt(0);
							unit.getInfo().batteryLevel = infoData.getInt(1);
						}
					} catch (JSONException e) {
						// A unit absent from the response is counted and gets license 1. A unit
						// that is present but whose license cannot be read is not counted.
						if (!jsonObject.has(unit.getId().toString())){
							count++;
							unit.setLicense(1);
						}
					}
				}
				// more units in the response than known locally: the list must be reloaded
				if (count < jsonObject.length()){
					needRefresh = true;
				}
			}

			return needRefresh;
		}

		@Override
		public void onPostExecute(Boolean needRefresh) {
			// The flag is cleared first, so the reload or the next timer can start a refresh.
			refreshInProgress = false;
			myDismissDialog(String.valueOf(1));
			if (needRefresh){
				reload();
			} else {
				unitAdapter.notifyDataSetChanged();
				refreshDelay();
			}
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Implemented by the host activity, which is cast to it in onAttach.
	 */
	public interface HomeFragmentListener {
		public void onQuickRealtimeClick(View view, Unit unit, UnitItemAdapter unitAdapter);
	}
}
