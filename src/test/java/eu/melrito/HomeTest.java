/*
 * Robolectric tests drive the home screen of a signed-in driver against the stub server, covering
 * the unit menu, group switching, drawer navigation, QR position logging, route plans, sensor
 * rows, settings screens, error reports and the exit prompt. Most tests start from
 * AuthHomeTest.home and inspect what the app shows or starts. The static helpers work as a chain:
 * started waits for the next started intent and only peeks at it, next consumes it and returns its
 * class name or data string, and open consumes it to build a fully resumed activity. Server
 * effects are checked through StubServer's request log and Store lists.
 */
package eu.melrito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import cz.solledor.nil.lang.ExceptionLogger;
import cz.solledor.nil.util.Configuration;

import eu.melrito.activity.CalendarActivity;
import eu.melrito.activity.ChatActivity;
import eu.melrito.activity.DormancyActivity;
import eu.melrito.activity.GroupListActivity;
import eu.melrito.activity.HomeActivity;
import eu.melrito.activity.MapRealtimeActivity;
import eu.melrito.activity.NotificationActivity;
import eu.melrito.activity.PreferencesGlobalActivity;
import eu.melrito.activity.PreferencesHomeActivity;
import eu.melrito.activity.PreferencesTripActivity;
import eu.melrito.activity.RouteListActivity;
import eu.melrito.activity.SettingActivity;
import eu.melrito.activity.TripActivity;
import eu.melrito.dialog.MenuDialog;
import eu.melrito.fragments.HomeFragment;
import eu.melrito.model.unit.Unit;
import eu.melrito.stub.Store;
import eu.melrito.stub.StubServer;
import eu.melrito.util.AppState;
import eu.melrito.util.Debug;
import eu.melrito.widget.UnitItemAdapter;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import libs.org.json.JSONObject;

import nv.logistic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Issue 3: unit menu, groups, drawer, QR log, navigation and route plans, settings, sensor data, error reports. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * JUnit calls this before every test method; each test relies on TestApp.fresh for its
	 * starting app and stub data.
	 */
	@Before
	public void setUp() {
		TestApp.fresh();
	}

	/** Follows the next started screen as TestApp.follow does, keeping its controller for pause and resume. */
	static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
		// Checks the class through started, which waits but only peeks, so a wrong screen fails
		// here with both class names before anything is built from that intent.
		assertEquals(type.getName(), started(from).getComponent().getClassName());
		// getNextStartedActivity consumes the intent. The lifecycle chain brings the activity to
		// the resumed state, and the controller is returned so a test can later pause and resume
		// it, as the group test does with home.
		return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).create().start().postCreate(null).visible().resume().postResume();
	}

	/** The next screen or link the activity starts, left in place for open. */
	static Intent started(Activity from) {
		// Screens are often started from background work, hence the wait; peeking leaves the
		// intent queued so a following next or open reads the same one.
		TestApp.await(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).peekNextStartedActivity();
	}

	/**
	 * Consumes the next started intent. Explicit intents give their target class name and implicit
	 * ones such as map links give their data URI; with nothing started the intent is null and this
	 * throws, so late starts go through startedName.
	 */
	static String next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
	}

	/**
	 * The intent returned by started is ignored; started is called only for its wait, after which
	 * next reads and consumes the same intent.
	 */
	static String startedName(Activity from) {
		started(from);
		return next(from);
	}

	/** Taps the unit's row and returns the unit menu it opens. */
	static DialogFragment menu(HomeActivity home, String title) {
		// Waits until an earlier unit menu tagged "24" is gone, so TestApp.dialog cannot return
		// the old fragment when tests open the menu several times in a row.
		TestApp.await(() -> home.getSupportFragmentManager().findFragmentByTag("24") == null);
		ViewGroup list = home.findViewById(R.id.lvExp);
		// Clicks every visible row whose texts contain the title; if no row matches, nothing is
		// clicked and no menu opens.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (TestApp.texts(list.getChildAt(i)).contains(title)) {
				list.getChildAt(i).performClick();
			}
		}
		// The unit menu is the dialog fragment tagged 24, the same tag passed to the listener in
		// choose.
		return TestApp.dialog(home, 24);
	}

	static View window(DialogFragment dialog) {
		// getDialog stays null until the fragment has built its dialog, so both it and isShowing
		// are awaited before the decor view, whose texts and tagged items tests read, is taken.
		TestApp.await(() -> dialog.getDialog() != null && dialog.getDialog().isShowing());
		return dialog.getDialog().getWindow().getDecorView();
	}

	/** What a menu item does when Option offers it (licences 2 and 3, never reported by the stand-in). */
	static void choose(DialogFragment menu, int item) {
		((MenuDialog) menu).getListener().dialogOnBtnClickListener(24, menu, item);
	}

	/**
	 * Drawer rows used in these tests: 5 alerts, 6 QR scan, 7 settings, 9 chat, as the assertions
	 * below show.
	 */
	static void drawer(Activity activity, int row) {
		ListView drawer = activity.findViewById(R.id.navigation_drawer);
		// Builds the row's view from the adapter and passes the row as both position and id, so
		// the drawer listener sees the same number either way.
		drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
	}

	@Test
	public void unitMenuOffersWhatTheLicenceAllowsAndStartsIt() {
		HomeActivity home = AuthHomeTest.home();
		// The menu items are read as the shown texts of the dialog's window.
		View menu = window(menu(home, "Truck 1"));
		List<String> items = TestApp.texts(menu);
		// items.toString() is the failure message, listing every text that was found.
		assertTrue(items.toString(), items.containsAll(List.of("Calendar", "Odometer", "Unit settings")));
		// Licence 4 (frozen): Option offers no realtime, trip list or navigation.
		assertFalse(items.contains("Realtime"));
		assertFalse(items.contains("Trip list"));
		assertFalse(items.contains("Navigate"));
		// The item tagged 1033 is Calendar, per the assertion that follows; clicking it sets the
		// actual unit in AppState before the calendar screen starts.
		menu.findViewWithTag(1033).performClick();
		assertEquals(CalendarActivity.class.getName(), startedName(home));
		// 101 is Truck 1's id in the Store, the same record the sensor test extends.
		assertEquals(101, AppState.getActualUnit().getId().intValue());
		// hasService is read from the copy TestApp.parcel makes of the actual unit.
		assertTrue(TestApp.parcel(AppState.getActualUnit()).hasService());
	}

	@Test
	public void groupSwitchesThroughTheAllGroupsListAndTheRecentGroups() {
		// Signs in directly and opens home with open so its controller is kept for the pause and
		// resume further down.
		ActivityController<HomeActivity> controller = open(AuthHomeTest.signIn("driver", "secret"), HomeActivity.class);
		HomeActivity home = controller.get();
		TestApp.await(() -> TestApp.screen(home).contains("Truck 1"));
		home.findViewById(R.id.home_group_title).performClick();
		// In the group dialog tagged 31 the neutral button leads to the full GroupListActivity.
		TestApp.press(TestApp.dialog(home, 31), DialogInterface.BUTTON_NEUTRAL);

		Activity groups = open(home, GroupListActivity.class).get();
		TestApp.await(() -> TestApp.screen(groups).contains("South depot"));
		((EditText) groups.findViewById(R.id.searchbox)).setText("south");
		// Filtering runs asynchronously; waiting until Main group disappears ensures row 0 is
		// South depot when it is clicked.
		TestApp.await(() -> !TestApp.screen(groups).contains("Main group"));
		((ListView) groups.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.checkedTextView).performClick();
		// A null query lists every group again.
		((Filterable) ((ListView) groups.findViewById(R.id.list)).getAdapter()).getFilter().filter(null);
		// The reset filter must bring back every group before OK, so the check made on South depot
		// has to survive refiltering.
		TestApp.await(() -> TestApp.screen(groups).contains("Main group"));
		groups.findViewById(R.id.ok_button).performClick();
		// OK finishes the group list; home picks up the choice only after its own pause and
		// resume.
		assertTrue(groups.isFinishing());

		controller.pause().resume();
		TestApp.await(() -> TestApp.screen(home).contains("Van South"));
		// The newest request carries c=6, South depot's group id, the same value the preference
		// saves later.
		assertEquals("6", StubServer.requests().get(StubServer.requests().size() - 1).param("c"));

		// The recent groups now list South depot first; OK on Main group switches back.
		home.findViewById(R.id.home_group_title).performClick();
		DialogFragment recent = TestApp.dialog(home, 31);
		window(recent);
		ListView list = ((AlertDialog) recent.getDialog()).getListView();
		// Two recent groups, with South depot first, so row 1 is Main group.
		assertEquals(2, list.getCount());
		list.setItemChecked(1, true);
		// The negative button confirms the checked row in this dialog.
		TestApp.press(recent, DialogInterface.BUTTON_NEGATIVE);
		TestApp.await(() -> TestApp.screen(home).contains("Truck 1"));
		// c=5 is Main group's id, matching the "Main group (5)" that error reports carry.
		assertEquals("5", StubServer.requests().get(StubServer.requests().size() - 1).param("c"));

		PreferencesHomeActivity prefs = TestApp.launch(PreferencesHomeActivity.class, null);
		ListPreference group = (ListPreference) prefs.findPreference("set.groupId");
		// The entries are the recent groups plus a More groups… entry.
		assertEquals("[Main group, South depot, More groups…]", List.of(group.getEntries()).toString());
		// Calling the listener directly checks both the saved preference and AppState's actual
		// group.
		assertTrue(group.getOnPreferenceChangeListener().onPreferenceChange(group, "6"));
		assertEquals("6", Configuration.getString(prefs, "set.groupId", ""));
		assertEquals("South depot", AppState.getActualGroup().getName());
		// The More groups… value -1 is refused: the listener returns false, starts
		// GroupListActivity and finishes the preference screen.
		assertFalse(group.getOnPreferenceChangeListener().onPreferenceChange(group, "-1"));
		assertEquals(GroupListActivity.class.getName(), startedName(prefs));
		assertTrue(prefs.isFinishing());
	}

	@Test
	public void drawerItemsStartTheirScreens() {
		HomeActivity home = AuthHomeTest.home();
		// With no unit selected, items 1 to 3 each show only the dialog tagged 12. Waiting for its
		// removal lets the next item show a fresh dialog, and afterwards no screen has been
		// started.
		for (int item = 1; item <= 3; item++) {
			home.onNavigationDrawerItemSelected(item);
			TestApp.press(TestApp.dialog(home, 12), DialogInterface.BUTTON_NEUTRAL);
			TestApp.await(() -> home.getSupportFragmentManager().findFragmentByTag("12") == null);
		}
		assertNull(shadowOf(home).getNextStartedActivity());

		HomeFragment fragment = (HomeFragment) home.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName());
		((Unit) fragment.unitList.get(0)).setSelected(true);
		home.onNavigationDrawerItemSelected(1);
		// unit_list carries only the selected units, one here.
		assertEquals(1, started(home).getParcelableArrayListExtra("unit_list").size());
		assertEquals(MapRealtimeActivity.class.getName(), next(home));
		// Item 2 opens the trip list, followed with open so its own drawer can be used.
		home.onNavigationDrawerItemSelected(2);
		// The trip list's own row 1 opens the realtime map of its unit.
		Activity trips = open(home, TripActivity.class).get();
		// Row 1 of the trip screen's own drawer.
		drawer(trips, 1);
		assertEquals("Truck 1", ((Unit) started(trips).getParcelableArrayListExtra("unit_list").get(0)).getTitle());
		assertEquals(MapRealtimeActivity.class.getName(), next(trips));
		home.onNavigationDrawerItemSelected(3);
		assertEquals(CalendarActivity.class.getName(), startedName(home));
		// The remaining home drawer rows each start one screen; startedName consumes each intent
		// so the next check sees only its own.
		drawer(home, 5);
		assertEquals(NotificationActivity.class.getName(), startedName(home));
		drawer(home, 7);
		assertEquals(SettingActivity.class.getName(), startedName(home));
		drawer(home, 9);
		assertEquals(ChatActivity.class.getName(), startedName(home));
	}

	@Test
	public void qrCodeLogsThePositionOrShowsTheServersErrors() {
		// Fine location is granted before home opens so the QR flow can listen for a location.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		HomeActivity home = AuthHomeTest.home();
		LocationManager locations = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
		// Two scans: a code the server accepts and one it rejects.
		for (String code : new String[]{"GATE-1", "NO-SUCH"}) {
			drawer(home, 6);
			// The scanner is started for a result; receiveResult hands back SCAN_RESULT as a
			// scanning app would.
			TestApp.await(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
			Intent scan = shadowOf(home).getNextStartedActivityForResult().intent;
			shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(50.08);
			fix.setLongitude(14.42);
			shadowOf(locations).simulateLocation(fix);
			// The simulated GPS location leads to the upload; the count of the endpoint is checked
			// again at the end.
			TestApp.await(() -> StubServer.count("/cnt/mobile/logLocationByCode") > 0);
		}
		// The success toast belongs to GATE-1; the rejected code produces the dialog tagged 45
		// instead, and Store keeps only the accepted position.
		assertEquals("The position was logged successfully", ShadowToast.getTextOfLatestToast());
		JSONObject logged = Store.list("codePositions").getJSONObject(0);
		assertEquals("GATE-1", logged.getString("code"));
		assertEquals(50.08, logged.getDouble("lat"), 1e-9);
		assertEquals(1, Store.list("codePositions").length());
		assertTrue(TestApp.texts(window(TestApp.dialog(home, 45))).toString().contains("Unknown code: NO-SUCH"));
		// each scan logs one fix: a later fix of the moving device logs nothing more
		Location later = new Location(LocationManager.GPS_PROVIDER);
		later.setTime(System.currentTimeMillis());
		// 600_000_000_000 ns is 600 s of elapsed realtime, so this location is newer than the ones
		// used for the scans.
		later.setElapsedRealtimeNanos(600_000_000_000L);
		shadowOf(locations).simulateLocation(later);
		TestApp.settle(300);
		// After 300 ms of settling the endpoint count is still 2, one per scan.
		assertEquals(2, StubServer.count("/cnt/mobile/logLocationByCode"));
	}

	@Test
	public void navigationRoutePlansAndSensorDataFromTheUnitMenu() {
		PackageInfo maps = new PackageInfo();
		maps.packageName = "com.google.android.apps.maps";
		// The Maps package is registered before home starts, as the directions and navigation
		// links below are asserted against it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(maps);
		HomeActivity home = AuthHomeTest.home();
		// Item 1039 on Truck 1 starts a directions URL straight away, listing origin, waypoints
		// and destination.
		window(menu(home, "Truck 1")).findViewWithTag(1039).performClick();
		assertEquals("https://www.google.com/maps/dir/?api=1&origin=50.0819,14.4177&waypoints=50.1034,14.4505"
				+ "&destination=50.0755,14.4378", startedName(home));

		// Navigate (1035) is not shown for this licence, so choose calls the listener directly;
		// the result is a navigation URI to the unit's coordinates.
		choose(menu(home, "Truck 1"), 1035);
		assertEquals("google.navigation:q=50.0819,14.4177", startedName(home));

		choose(menu(home, "Truck 1"), 1041);
		// Item 1041 opens the sensor dialog tagged 48; its texts load asynchronously, hence the
		// wait.
		View sensors = window(TestApp.dialog(home, 48));
		TestApp.await(() -> TestApp.texts(sensors).containsAll(List.of("Temp", "21.5 °C", "2 min")));
		TestApp.dialog(home, 48).dismiss();

		// Two plans: the list screen, where a tapped plan opens its route.
		window(menu(home, "Van 2")).findViewWithTag(1039).performClick();
		// Van 2 has two plans, so item 1039 opens RouteListActivity instead of a link.
		Activity plans = open(home, RouteListActivity.class).get();
		ListView list = plans.findViewById(R.id.list);
		assertEquals("[Depot loop, Airport run]", TestApp.texts(list).toString());
		// Row 1 is Airport run; its route becomes the directions URL checked next.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("https://www.google.com/maps/dir/?api=1&origin=50.0468,14.4911&waypoints=50.08,14.35"
				+ "&destination=50.1008,14.26", startedName(plans));
	}

	@Test
	public void recycledSensorRowsShowTheirOwnIconUntinted() {
		// Truck 1 gets a second sensor with no icon and no colour.
		Store.byId("units", 101).getJSONArray("sensors").put(new JSONObject().put("name", "Door").put("value", "1")
				.put("unit", "").put("icon", "").put("color", "").put("diff", "1 min"));
		HomeActivity home = AuthHomeTest.home();
		ExpandableListView list = home.findViewById(R.id.lvExp);
		// The fragment's adapter for the expandable unit list; getChildView(0, 0) below builds the
		// child row holding Truck 1's sensor list.
		UnitItemAdapter units = ((HomeFragment) home.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName())).unitAdapter;

		// The first sensor's row bound again to the second shows the unknown icon, untinted: in the
		// sensor dialog and in the unit's row.
		choose(menu(home, "Truck 1"), 1041);
		DialogFragment sensorDialog = TestApp.dialog(home, 48);
		window(sensorDialog);
		RecyclerView dialog = (RecyclerView) sensorDialog.getView();
		// Both sensor adapters get the same check: one holder created once and bound first to
		// sensor 0, then to sensor 1, as a recycled row would be.
		for (RecyclerView.Adapter sensors : List.of(dialog.getAdapter(),
				((UnitItemAdapter.UnitViewHolder) units.getChildView(0, 0, false, null, list).getTag()).sensorData.getAdapter())) {
			RecyclerView.ViewHolder row = sensors.onCreateViewHolder(dialog, 0);
			sensors.onBindViewHolder(row, 0);
			sensors.onBindViewHolder(row, 1);
			ImageView icon = row.itemView.findViewById(R.id.sensor_icon);
			// The second sensor has an empty icon, so the unknown-sensor drawable must replace
			// whatever the first binding set.
			assertEquals(R.drawable.ic_sensor_es_unknown, shadowOf(icon.getDrawable()).getCreatedFromResId());
			// An empty colour must also clear any tint left by the first binding.
			assertNull(icon.getColorFilter());
		}
	}

	@Test
	public void settingsOpenEachScreenAndSaveTheirValues() {
		HomeActivity home = AuthHomeTest.home();
		drawer(home, 7);
		Activity setting = open(home, SettingActivity.class).get();
		// The four entries are the texts of the global row's parent, that is of all setting rows
		// together.
		assertEquals("[Global settings, Home screen, Trips, Watch dormancy]",
				TestApp.texts((View) setting.findViewById(R.id.home_setting_global).getParent()).toString());

		setting.findViewById(R.id.home_setting_global).performClick();
		PreferenceActivity global = open(setting, PreferencesGlobalActivity.class).get();
		ListView prefs = global.getListView();
		// Row 0 of the global preferences toggles keep-screen-on; both the saved value and the
		// window flag are checked.
		prefs.performItemClick(prefs.getAdapter().getView(0, null, prefs), 0, 0);
		assertTrue(Configuration.getBoolean(global, "pref_keep_screen_on", false));
		assertTrue((global.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

		setting.findViewById(R.id.home_setting_home).performClick();
		// startedName consumes each intent so the later open sees only the dormancy screen.
		assertEquals(PreferencesHomeActivity.class.getName(), startedName(setting));
		setting.findViewById(R.id.home_setting_trips).performClick();
		assertEquals(PreferencesTripActivity.class.getName(), startedName(setting));

		setting.findViewById(R.id.home_setting_dormancy).performClick();
		ActivityController<DormancyActivity> dormancy = open(setting, DormancyActivity.class);
		// Keep-screen-on, set above, holds on a screen opened afterwards.
		assertTrue((dormancy.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		TimePicker from = dormancy.get().findViewById(R.id.timeFrom);
		from.setHour(22);
		from.setMinute(30);
		// Pausing saves the pickers as minutes after midnight: 22:30 gives 22*60+30 = 1350, and
		// the untouched end picker is 360, which is 06:00.
		dormancy.pause();
		assertEquals(1350, Configuration.getInt(setting, "dormancy.time.from", 0).intValue());
		assertEquals(360, Configuration.getInt(setting, "dormancy.time.to", 0).intValue());
	}

	@Test
	public void errorReportsGoToTheServerOrToAFileWhenOffline() throws Exception {
		// Signs in first so reports can carry the user name and group.
		AuthHomeTest.home();
		Context app = RuntimeEnvironment.getApplication();
		// Every report sends the version; without one the upload thread fails and reports itself again.
		assertNotNull("the manifest needs android:versionName", app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName);
		// After sign-in the default uncaught-exception handler is an ExceptionLogger.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionLogger);
		Debug.log(new IllegalStateException("boom"));
		// Online, the report reaches the Store's errorReports list.
		JSONObject report = Store.list("errorReports").getJSONObject(0);
		assertEquals("java.lang.IllegalStateException: boom", report.getString("exception_type"));
		assertEquals("driver", report.getString("user"));
		assertEquals("Main group (5)", report.getString("group"));

		// A null active network marks the device offline; mounting external storage gives the
		// report somewhere to be written.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Debug.log(new IllegalStateException("offline"));
		// Still one server report, so the offline report was not sent.
		assertEquals(1, Store.list("errorReports").length());
		// Offline reports land under a subfolder of nv.logistic on external storage; the first
		// file of the first subfolder is read.
		File[] days = new File(Environment.getExternalStorageDirectory(), "nv.logistic").listFiles();
		String text = new String(Files.readAllBytes(days[0].listFiles()[0].toPath()));
		assertTrue(text.contains("Exception type: java.lang.IllegalStateException: offline"));
	}

	@Test
	public void backOnHomeAsksToExit() {
		HomeActivity home = AuthHomeTest.home();
		home.onBackPressed();
		// Back on home shows the exit dialog tagged 11; its positive button finishes the activity.
		TestApp.press(TestApp.dialog(home, 11), DialogInterface.BUTTON_POSITIVE);
		assertTrue(home.isFinishing());
	}
}
