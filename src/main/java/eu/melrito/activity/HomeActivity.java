/*
 * Phone home screen that routes navigation drawer choices to other screens, keeps a wearable data
 * client connected between onStart and onStop, and logs the device position against a scanned QR
 * code. A scan started from drawer item 6 returns through onActivityResult to logPosition, which
 * waits for one location fix and posts it with sendPosition under request flag 1. The server reply
 * comes back in onDownloadDataListener. When sendPosition reports failure, qrCode and location
 * stay in fields and onResume sends them again. Each resume also pushes the ids of
 * notification-enabled units to the wearable and schedules the refresh alarm if none exists yet.
 */
package eu.melrito.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import cz.solledor.nil.BaseFragmentActivity;
import cz.solledor.nil.util.Configuration;
import cz.solledor.nil.util.Permission;
import cz.solledor.nil.util.PermissionCallback;

import eu.melrito.dialog.ConfirmDialog;
import eu.melrito.dialog.InfoDialog;
import eu.melrito.dialog.ProgressStatusDialog;
import eu.melrito.fragments.HomeFragment;
import eu.melrito.model.unit.Unit;
import eu.melrito.service.RefreshNotificationService;
import eu.melrito.util.AppState;
import eu.melrito.util.RequestData;
import eu.melrito.util.WearUtil;
import eu.melrito.widget.UnitItemAdapter;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.config.LocationParams;
import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesWithFallbackProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import libs.org.json.JSONArray;
import libs.org.json.JSONException;

import nv.logistic.R;

import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HomeActivity extends BaseFragmentActivity implements HomeFragment.HomeFragmentListener
{
	/**
	 * Copied from HomeFragment on each drawer selection; null until then, or when the fragment
	 * returns none.
	 */
	public ArrayList selectedUnitList;
	/**
	 * Built in onCreate, connected in onStart and disconnected in onStop; the worker thread in
	 * synchronizeNotification also uses it.
	 */
	public GoogleApiClient googleApiClient;
	/**
	 * Last scanned code, kept so onResume can resend it together with location after a failed
	 * send.
	 */
	public String qrCode;
	/**
	 * Set by the location callback when sendPosition returns false; onResume retries once and
	 * clears it.
	 */
	public boolean resendPosition = false;
	public Location location;
	/**
	 * Adapter from the last quick realtime click; onPause resets its quick realtime id.
	 */
	public UnitItemAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		setTitle(R.string.activity_home);

		// init GoogleApiClient
		googleApiClient = new GoogleApiClient.Builder(this)
				.addApi(Wearable.API)
				.build();

		// od 13 je nutné povolit notifikace
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			// areNotificationsEnabled decides, so the prompt comes back at every onCreate while
			// notifications stay off for the app; 167 is the request code the answer returns with.
			if (!isNotificationPermissionGranted())
			{
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 167);
			}
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Ties the wearable link to the visible lifetime; the background send in
		// synchronizeNotification blocks until connected instead of relying on this call having
		// finished.
		googleApiClient.connect();
	}
 
	@Override
	public void onStop()
	{
		// Disconnects before super.onStop, mirroring the connect after super.onStart.
		googleApiClient.disconnect();
		super.onStop();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();

		// Item 0 marks this screen active, and items 2 to 4 are hidden here.
		setNavigationDrawerItemActive(0);
		setNavigationDrawerItemVisible(2, false);
		setNavigationDrawerItemVisible(3, false);
		setNavigationDrawerItemVisible(4, false);

		// Item 6, the QR position scan, is shown only when flag 2 of user.permision is set.
		if(Configuration.isFlagSet(this, "user.permision", 2)) {
			setNavigationDrawerItemVisible(6, true);
		}

		// Runs on every resume; the alarm part only schedules when no matching PendingIntent
		// exists.
		initNotification();
		// Clearing the flag after the call means a second failure in the same resume is not
		// retried until resendPosition is set again.
		if(resendPosition){
			// Reuses the code and fix from the failed attempt instead of taking a new fix; the
			// result of this second send is not checked.
			sendPosition(qrCode, location);
			resendPosition = false;
		}
	}

	@Override
	public void permissionCallback()
	{
		super.permissionCallback();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// result of the QR code scan
		IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
		// A cancelled scan has null contents and logs nothing.
		if(result != null && result.getContents() != null) {
			logPosition(result.getContents());
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
	}

	@Override
	public void onBackPressed()
	{
		showDialogExit();
	}
	
	@Override
	public void onPause()
	{
		if(adapter != null){
			// Clears the quick realtime id to -1 and redraws the list before leaving the screen.
			adapter.setQuickRtId(-1);
			adapter.notifyDataSetChanged();
		}
		
		super.onPause();
	}

	@Override
	public void dialogOnBtnClickListener(int requestId, DialogFragment dialogFragment, int buttonResult)
	{
		switch (requestId)
		{
			// 11 comes from showDialogExit; only the positive button closes the activity.
			case 11:
			{
				dialogFragment.dismissAllowingStateLoss();
				if (buttonResult == DialogInterface.BUTTON_POSITIVE)
				{
					finish();
				}

				break;
			}
			// 12 comes from showDialogSelectAtLeastOneUnit and only needs dismissing.
			case 12:
			{
				dialogFragment.dismissAllowingStateLoss();
				break;
			}
			// Other ids, such as 33 from the logout confirmation, are left to the base class.
			default: super.dialogOnBtnClickListener(requestId, dialogFragment, buttonResult);
		}
	}

	@Override
	public void onDownloadDataListener(Object data, Response response, int requestFlag)
	{
		super.onDownloadDataListener(data, response, requestFlag);
		
		// Flag 1 is the one sendPosition passes, so this branch handles the reply to a position
		// log.
		if (requestFlag == 1)
		{
			// Closes the progress dialog that logPosition showed under tag 44, if it is still
			// open.
			myDismissDialog(44);
			// The reply is read as a JSON array of error messages; an empty array means the
			// position was logged.
			JSONArray errors = (JSONArray) data;
			if(errors.length() > 0) {
				String errorMessage = "";
				// Each readable entry is followed by a newline, so ["a", "b"] gives "a\nb\n"; an
				// entry that fails getString is printed and skipped.
				for(int i = 0; i < errors.length(); i++){
					try {
						errorMessage += errors.getString(i) + "\n";
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				// If every entry failed to read, the text stays empty and neither the error dialog
				// 45 nor the success toast appears.
				if(errorMessage.length() > 0) {
					InfoDialog.newInstance(45, getString(R.string.error_occured_title), errorMessage, this).show(getSupportFragmentManager(), String.valueOf(45));
				}	
			} else {
				Toast.makeText(this, R.string.position_logged_successfully, Toast.LENGTH_LONG).show();
			}
		}	
	}

	@Override
	public void onNavigationDrawerItemSelected(int position)
	{
		HomeFragment fragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName());
		if (fragment != null) {
			selectedUnitList = fragment.getSelectedUnitList();
			// The current unit is set only when exactly one unit is selected; with 0 or 2 selected
			// it becomes null.
			AppState.setActualUnit(selectedUnitList == null || selectedUnitList.size() != 1 ? null : (Unit) selectedUnitList.get(0));
		}

		Intent intent = null;
		Bundle bundle = null;

		switch (position)
		{
			case 1:
			{
				// Items 1 to 3 depend on the fragment's selection, so without the fragment nothing
				// happens.
				if(fragment == null) {
					return;
				}

				// A missing or empty selection shows info dialog 12 instead of opening a screen.
				if (selectedUnitList == null || selectedUnitList.size() < 1)
				{
					showDialogSelectAtLeastOneUnit();
				} else {
					bundle = new Bundle();
					// All selected units are handed to the realtime map under unit_list.
					bundle.putParcelableArrayList("unit_list", getSelectedUnitList());
					intent = new Intent(this, MapRealtimeActivity.class);
					intent.putExtras(bundle);
					AppState.startActivity(this, intent);
				}
				break;
			}
			case 2:
			{
				if(fragment == null) {
					return;
				}

				if (selectedUnitList == null || selectedUnitList.size() < 1)
				{
					showDialogSelectAtLeastOneUnit();
				} else {
					bundle = new Bundle();
					// The trip screen gets only the fixed interval 86400 in its extras, no unit
					// list.
					bundle.putInt("interval", 86400);
					intent = new Intent(this, TripActivity.class);
					intent.putExtras(bundle);
					AppState.startActivity(this, intent);
				}
				break;
			}
			case 3:
			{
				if(fragment == null) {
					return;
				}

				if (selectedUnitList == null || selectedUnitList.size() < 1)
				{
					showDialogSelectAtLeastOneUnit();
				} else {
					// Opened with no extras.
					intent = new Intent(this, CalendarActivity.class);
					AppState.startActivity(this, intent);
				}
				break;
			}
			case 5:
			{
				intent = new Intent(this, NotificationActivity.class);
				AppState.startActivity(this, intent);
				break;
			}
			// NAVIGATION_CHAT comes from the base class; it must differ from every other case
			// value or the switch does not compile.
			case NAVIGATION_CHAT:
			{
				intent = new Intent(this, ChatActivity.class);
				AppState.startActivity(this, intent);
				break;
			}
			case 6:
			{
				// Runs once the permission check lets it through and starts the scanner; the scan
				// result returns to onActivityResult.
				Permission permission = new Permission(new PermissionCallback() {
					@Override
					public Activity getActivity() {
						return HomeActivity.this;
					}

					@Override
					public void permissionCallback() {
						IntentIntegrator integrator = new IntentIntegrator(HomeActivity.this);
						integrator.setBeepEnabled(false);
						integrator.setOrientationLocked(false);
						integrator.initiateScan();
					}
				});

				permission.setRequired(false);
				// Fine location is asked for because logPosition needs a fix right after the scan.
				permission.addPermission(Manifest.permission.ACCESS_FINE_LOCATION, R.string.permission_location);
				permission.check();
				break;
			}
			case 7:
			{
				intent = new Intent(getApplicationContext(), SettingActivity.class);
				AppState.startActivity(this, intent);
				break;
			}
			case 8:
			{
				// Id 33 is not handled in dialogOnBtnClickListener here, so its buttons reach the
				// base class.
				ConfirmDialog.newInstance(33, getString(R.string.logout_title), getString(R.string.logout_confirm),this).show(getSupportFragmentManager(), String.valueOf(33));
				break;
			}
		}
	}

	@Override
	public void onNavigationDrawerClose()
	{
	}

	public final void showDialogExit()
	{
		// Id 11 sends the buttons to the exit branch of dialogOnBtnClickListener.
		ConfirmDialog.newInstance(11, getString(R.string.exit_title), getString(R.string.exit_confirm),this).show(getSupportFragmentManager(), String.valueOf(11));
	}

	public final void showDialogSelectAtLeastOneUnit()
	{
		InfoDialog.newInstance(12, getString(R.string.realtime_select_at_least_one), null).show(getSupportFragmentManager(), String.valueOf(12));
	}

	/**
	 * Returns the list as last copied in onNavigationDrawerItemSelected, not a fresh read from the
	 * fragment.
	 */
	public ArrayList getSelectedUnitList()
	{
		return selectedUnitList;
	}
	
	public final void initNotification() {		
		// Returns without waiting; the wearable send runs on its own thread.
		synchronizeNotification();
		
		Intent intent = new Intent(HomeActivity.this,RefreshNotificationService.class);
		// FLAG_NO_CREATE only looks up an existing PendingIntent, so an alarm already scheduled is
		// kept and a changed unitRefreshTime is not applied to it.
		PendingIntent intentExist = PendingIntent.getService(HomeActivity.this, 0, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
		if(intentExist == null) {
			PendingIntent pendingIntent = PendingIntent.getService(HomeActivity.this,0,intent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
			int minutesRepeat = Configuration.getInt(this, "unitRefreshTime", 20);
			AlarmManager alarm = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
			// The interval is in milliseconds: the default 20 minutes gives 20 * 60 * 1000 =
			// 1,200,000. The product is int arithmetic, so it stays correct up to 35791 minutes.
			alarm.setRepeating(AlarmManager.RTC_WAKEUP, 5000L, minutesRepeat * 60 * 1000, pendingIntent);
		}
	}

	public final void synchronizeNotification() {
		// Unit ids are read from key names in the default SharedPreferences, not from their
		// values.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		Map<String, ?> preferencesMap = preferences.getAll();
		final ArrayList<Integer> unitList = new ArrayList<>();
		for (Map.Entry<String, ?> entry : preferencesMap.entrySet()) {
			try	{
				String nick = AppState.getUserNick();
				// Keys have the form nick + "unit.has.notification" + unit id; with nick "ab", the
				// key "abunit.has.notification42" yields 42.
				if (entry.getKey().startsWith(nick + "unit.has.notification")) {
					// A suffix that is not an integer throws, is caught below, and only that key
					// is skipped.
					unitList.add(Integer.valueOf(entry.getKey().replace(nick + "unit.has.notification","")));
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		// With no matching keys nothing is sent to the wearable.
		if (!unitList.isEmpty()) {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					// blockingConnect may not run on the main thread, hence the worker thread; it
					// waits at most 30 seconds.
					googleApiClient.blockingConnect(30, TimeUnit.SECONDS);
					// If no connection is made in time, the list is dropped without a retry.
					if (googleApiClient.isConnected()) {
						// The ids go to the data path /rtUnitNotificationList under the key
						// unitIdList.
						PutDataMapRequest putDataMapRequest = WearUtil.getPutDataMapRequest("/rtUnitNotificationList", googleApiClient, true);
						DataMap dataMap = putDataMapRequest.getDataMap();
						dataMap.putIntegerArrayList("unitIdList", unitList);
						PutDataRequest request = putDataMapRequest.asPutDataRequest();
						Wearable.DataApi.putDataItem(googleApiClient, request);
					}
				}
			};
			new Thread(r).start();
		}
	}

	@Override
	public void onQuickRealtimeClick(View v, Unit unit, UnitItemAdapter adapter) {
		// Stored so onPause can reset this adapter's quick realtime id.
		this.adapter = adapter;
		
		// The map opens for the clicked unit alone, whatever is selected in the list.
		ArrayList list = new ArrayList<>();
		list.add(unit);
		
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("unit_list", list);
		Intent intent = new Intent(this, MapRealtimeActivity.class);
		intent.putExtras(bundle);
		AppState.startActivity(this, intent);
	}

	public final boolean sendPosition(String qrCode, Location location) {
		String url = RequestData.prepareUrl("/cnt/mobile/logLocationByCode", "https://");

		List<NameValuePair> data = new ArrayList<NameValuePair>();
		data.add(new BasicNameValuePair("ad", qrCode));
		data.add(new BasicNameValuePair("ac", "1"));
		data.add(new BasicNameValuePair("ah", "0"));
		// ag is the current Unix time in seconds, cast to int.
		data.add(new BasicNameValuePair("ag", String.valueOf((int) (System.currentTimeMillis() / 1000))));
		// Latitude and longitude are sent as Java's default double-to-string text.
		data.add(new BasicNameValuePair("ae", String.valueOf(location.getLatitude())));
		data.add(new BasicNameValuePair("af", String.valueOf(location.getLongitude())));

		// Request flag 1 routes the reply to onDownloadDataListener; the returned boolean is what
		// logPosition uses to decide on a resend.
		return executeRequestAsync(url, data, 1, true);
	}

	/**
	 * Returns false below Android 13 or when no NotificationManager is available, whatever the
	 * actual notification setting there.
	 */
	public final boolean isNotificationPermissionGranted() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
			return notificationManager.areNotificationsEnabled();
		} else {
			return false;
		}
	}

	public final void logPosition(String qrCode) {
		// Stored before the fix is requested so the callback and a later onResume retry use the
		// same code.
		this.qrCode = qrCode;

		// Tag 44 is the one myDismissDialog(44) closes in the fix callback and again in
		// onDownloadDataListener.
		ProgressStatusDialog.newInstance(getString(R.string.please_wait), getString(R.string.obtaining_position), this).show(getSupportFragmentManager(), String.valueOf(44));

		// Replies use the LocationParams.BEST_EFFORT settings through the Google Play Services
		// provider with fallback. One fix is logged per scan; the updates stop after it.
		SmartLocation.with(this)
				.location(new LocationGooglePlayServicesWithFallbackProvider(this))
				.config(LocationParams.BEST_EFFORT)
				.oneFix()
				.start(new OnLocationUpdatedListener() {
					@Override
					public void onLocationUpdated(Location location) {
						// The dialog closes as soon as the fix arrives, before the request goes
						// out.
						myDismissDialog(44);

						HomeActivity.this.location = location;

						// A false result flags a resend on the next onResume.
						resendPosition = !sendPosition(HomeActivity.this.qrCode, location);
					}
				});
	}
}
