/*
 * Drives the trip screens through Robolectric against the app's StubServer and checks what they
 * draw and what lands in Store. Tests reach each screen through shared helpers. open signs in,
 * picks the unit and launches a screen. trips waits for a loaded day list. tap, menu and view act
 * on rows, menus and tagged dialogs. follow and result pass screens and their results back and
 * forth. The static started field links follow to result, so a follow (or HomeTest.started) must
 * come before the result it feeds.
 */
package eu.melrito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import eu.melrito.activity.DriverListActivity;
import eu.melrito.activity.PreferencesTripActivity;
import eu.melrito.activity.PurposeActivity;
import eu.melrito.activity.TrackerEventActivity;
import eu.melrito.activity.TripActivity;
import eu.melrito.activity.TripDetailActivity;
import eu.melrito.activity.TripDetailActivityTablet;
import eu.melrito.fragments.HomeFragment;
import eu.melrito.fragments.TripFragment;
import eu.melrito.model.record.DayRecord;
import eu.melrito.model.record.DayRecordList;
import eu.melrito.model.unit.Unit;
import eu.melrito.stub.Store;
import eu.melrito.stub.StubServer;
import eu.melrito.util.AppState;

import java.util.List;

import libs.org.json.JSONArray;
import libs.org.json.JSONObject;

import nv.logistic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Issue 5: trip list, record delete, trip detail edits, purposes, tracker events, trip preferences. */
@RunWith(RobolectricTestRunner.class)
public class TripsTest {
	/** Local midnight of 31.07.2024 (Europe/Prague), the day the seed's trips are on. */
	static final long DAY = 1722376800;

	/**
	 * Runs before every test, so each test begins from TestApp.fresh() rather than from the Store
	 * edits, requests or AppState left by an earlier test.
	 */
	@Before
	public void setUp() {
		TestApp.fresh();
	}

	/** Signs in and starts a screen for the unit with the extras AppState.startActivity adds. */
	static <T extends Activity> T open(int unitId, Class<T> screen, Intent intent) {
		// A full sign-in on every call, so each helper call opens the home list anew even when a
		// test opens several lists.
		FragmentActivity home = (FragmentActivity) TestApp.follow(AuthHomeTest.signIn("driver", "secret"));
		// HomeFragment is found by its class name used as the fragment tag.
		HomeFragment list = (HomeFragment) home.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName());
		// Units load asynchronously; the loop below would see an empty list without this wait.
		TestApp.await(() -> list.unitList.size() > 0);
		// If no unit has the id, AppState keeps whatever actual unit it had before.
		for (Object unit : list.unitList) {
			if (((Unit) unit).getId() == unitId) {
				AppState.setActualUnit((Unit) unit);
			}
		}
		// A null intent is allowed and becomes an empty one, so callers only build an intent when
		// they add extras.
		intent = intent == null ? new Intent() : intent;
		intent.putExtra("group", AppState.getActualGroup()).putExtra("unit", AppState.getActualUnit());
		return TestApp.launch(screen, intent);
	}

	/** The unit's trip list on its current day (as HomeFragment.showTrips starts it), once loaded. */
	static TripActivity trips(int unitId) {
		// The interval is in seconds: 86400 is one day, as the home list starts it.
		TripActivity trips = open(unitId, TripActivity.class, new Intent().putExtra("interval", 86400));
		// Waits for both a finished load and at least one day group, so a unit whose list stays
		// empty never returns from here; such units go through open directly.
		TestApp.await(() -> fragment(trips).tripTask == null && fragment(trips).dayRecordAdapter.getGroupCount() > 0);
		return trips;
	}

	/** Picks an options menu item as the action bar does. */
	static void menu(Activity activity, int id) {
		activity.onMenuItemSelected(0, new RoboMenuItem(id));
	}

	/** The texts of every day and row of the list, as its adapter draws them. */
	static String rows(TripActivity trips) {
		TripFragment fragment = fragment(trips);
		java.util.List<String> texts = new java.util.ArrayList<>();
		// Group views come before their children, so the joined text follows the on-screen order:
		// day header, then its rows.
		for (int g = 0; g < fragment.dayRecordAdapter.getGroupCount(); g++) {
			// A null convertView makes the adapter build a fresh view each time, so the text
			// reflects current data.
			texts.addAll(TestApp.texts(fragment.dayRecordAdapter.getGroupView(g, true, null, fragment.listView)));
			for (int c = 0; c < fragment.dayRecordAdapter.getChildrenCount(g); c++) {
				texts.addAll(TestApp.texts(fragment.dayRecordAdapter.getChildView(g, c, false, null, fragment.listView)));
			}
		}
		// The " | " separator is what the tests' regexes escape as "\\|" to pin one row's time
		// next to its place.
		return String.join(" | ", texts);
	}

	static TripFragment fragment(TripActivity trips) {
		// Returns null until the fragment is attached under its class-name tag.
		return (TripFragment) trips.getSupportFragmentManager().findFragmentByTag(TripFragment.class.getName());
	}

	/** Taps the first row of the record type on the first day. */
	static void tap(TripActivity trips, int type) {
		TripFragment fragment = fragment(trips);
		// Only the first day (group 0) is searched.
		for (int c = 0; c < fragment.dayRecordAdapter.getChildrenCount(0); c++) {
			if (((DayRecord) fragment.dayRecordAdapter.getChild(0, c)).getType() == type) {
				// The packed child position is converted to the flat list position that
				// performItemClick expects.
				fragment.listView.performItemClick(null, fragment.listView.getFlatListPosition(
						android.widget.ExpandableListView.getPackedPositionForChild(0, c)), 0);
				return;
			}
		}
		// Fails the test at once instead of tapping nothing when no row of that type exists on the
		// first day.
		throw new AssertionError("no row of type " + type);
	}

	/** The intent of the last screen followed from a trip list or detail, to return its result. */
	static Intent started;

	/** Opens the detail of the first trip (501) from its row menu. */
	static TripDetailActivity detail(TripActivity trips) {
		// Type 1 rows are the trips here, and entry 5 of the row menu (dialog tagged 25) opens the
		// detail.
		tap(trips, 1);
		RecordsTest.choose(TestApp.dialog(trips, 25), 5);
		TripDetailActivity detail = (TripDetailActivity) follow(trips);
		// "Business" appears only once the detail has loaded the trip, so callers get a filled
		// screen.
		TestApp.await(() -> TestApp.screen(detail).contains("Business"));
		return detail;
	}

	static Activity follow(Activity from) {
		// The screen may start its next activity after a delay, so this polls instead of peeking
		// once.
		TestApp.await(() -> shadowOf(from).peekNextStartedActivity() != null);
		// Peeks without consuming, so TestApp.follow can still take the same intent, and keeps it
		// for a later result call.
		started = shadowOf(from).peekNextStartedActivity();
		return TestApp.follow(from);
	}

	/** Hands the finished screen's result back to the screen that started it. */
	static void result(Activity finished, Activity to) {
		// A screen that has not called finish has no final result yet, so this guards against
		// handing over a partial one.
		assertTrue(finished.isFinishing());
		// Uses the intent saved by follow, so the receiving screen matches the result to the
		// request it made.
		shadowOf(to).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	static JSONObject trip(int id) {
		// Reads the trip as Store holds it, which is how the tests see what the screens saved.
		return Store.byId("trips", id);
	}

	static StubServer.Recorded last() {
		// The most recent request the StubServer recorded.
		return StubServer.requests().get(StubServer.requests().size() - 1);
	}

	/** The view of the dialog with the tag once it shows (a dismissed one of that tag may linger). */
	static View view(FragmentActivity activity, int tag) {
		// The fragment is looked up again on every poll, because a lingering dismissed dialog of
		// the same tag can be replaced by the new one.
		java.util.function.Supplier<DialogFragment> dialog = () -> (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(tag));
		// Requiring a showing dialog and an inflated view skips a dismissed fragment that still
		// holds the tag.
		TestApp.await(() -> dialog.get() != null && dialog.get().getDialog() != null && dialog.get().getDialog().isShowing() && dialog.get().getView() != null);
		return dialog.get().getView();
	}

	/** Taps the purpose row and picks "edit": the purpose dialog. */
	static View editPurpose(TripDetailActivity detail) {
		((View) detail.findViewById(R.id.purpose).getParent()).performClick();
		// Entry 8 of the purpose row menu (dialog tagged 21) opens the edit dialog, tagged 17.
		RecordsTest.choose(TestApp.dialog(detail, 21), 8);
		return view(detail, 17);
	}

	@Test
	public void tripListShowsTheDaysRecordsAndLoadsOtherRanges() {
		// Unit 101's list for the seeded day.
		TripActivity trips = trips(101);
		String day = rows(trips);
		assertTrue(day, day.matches(".*31.07.2024.*05:10.*Depot Prague.*6.6 km.*Jan Novák.*05:50.*Prague 1, Národní.*Distance: 8.2.\\(8.2\\) km.*"));

		trips.findViewById(R.id.btnprevious).performClick();
		TestApp.await(() -> rows(trips).contains("30.07.2024"));
		String before = rows(trips);
		assertTrue(before, before.matches(".*Depot Prague.*Customer Ústí.*Hřensko \\(CZ → DE\\).*Dresden, Altmarkt.*142 km/h.*"));
		// The previous-day load sends e as DAY - 86400 + 7200; with DAY = 1722376800 that is
		// 1722290400 + 7200 = 1722297600.
		assertEquals(String.valueOf(DAY - 86400 + 7200), last().param("e"));

		menu(trips, R.id.changeDate);
		DialogFragment picker = TestApp.dialog(trips, 8);
		((android.app.DatePickerDialog) picker.getDialog()).updateDate(2024, 6, 29);
		TestApp.press(picker, DialogInterface.BUTTON_POSITIVE);
		// A day without records still has a group, whose text says "No data found".
		TestApp.await(() -> rows(trips).contains("No data found"));
		assertTrue(rows(trips).startsWith("29.07.2024"));

		// 604800 seconds is a week; go_to_date is DAY + 7200 - 6 * 86400 = 1721865600, six days
		// back. The unit is passed from AppState, set by the earlier open.
		TripActivity week = TestApp.launch(TripActivity.class, new Intent().putExtra("interval", 604800)
				.putExtra("go_to_date", (int) (DAY + 7200 - 6 * 86400)).putExtra("unit", AppState.getActualUnit()));
		// Only the two days with trips appear, newest first, followed by a summary over the week.
		TestApp.await(() -> rows(week).matches("31.07.2024.*30.07.2024.*Summary \\| Distance: 152.7.*"));
	}

	/**
	 * A list read back from a parcel (with a correction row added) shows the same rows, and a
	 * restored row's check box selects it.
	 */
	@Test
	public void listsReadBackFromAParcelShowTheSameRowsAndSelect() {
		TripActivity trips = trips(101);
		DayRecordList day = fragment(trips).list.get(0);
		// The new record goes before the day's last entry, so the entry that was last stays last.
		day.list.add(day.size() - 1, new DayRecord(new JSONArray("[9, [9, 1, 1, 1], [1722409200, \"Depot Prague\"], "
				+ "[1722410000, \"Depot Prague\"], [1.5, 800, 30, \"\", 9, 0, 0, 0], [], [], []]"), fragment(trips)));
		// Four differently built lists: this one, graph tabs 1 and 2, and the tracker unit's list.
		for (TripActivity list : List.of(trips, TripGraphsTest.tab(1), TripGraphsTest.tab(2), trips(103))) {
			TripFragment fragment = fragment(list);
			String before = rows(list);
			// Replaces the list with its parcelled copy, so the rows drawn next come from
			// read-back records.
			fragment.list = TestApp.parcel(fragment.list);
			// The adapter keeps its own reference, so it must be given the new list to draw from
			// it.
			fragment.dayRecordAdapter.setData(fragment.list);
			assertEquals(before, rows(list));
			// The first row's check box is the first CheckBox found in its freshly built view.
			RecordsTest.find(fragment.dayRecordAdapter.getChildView(0, 0, false, null, null), v -> v instanceof CheckBox).performClick();
			assertTrue(((DayRecord) fragment.dayRecordAdapter.getChild(0, 0)).isSelected());
		}
	}

	@Test
	public void tripsOfAUnitWithoutTheMapPermissionHaveNoCheckBox() {
		// Clears the 512 bit from the unit's permission mask before the list loads, so the list is
		// built without it.
		Store.byId("units", 101).put("permission", 107825815 & ~512);
		TripActivity trips = trips(101);
		View row = fragment(trips).dayRecordAdapter.getChildView(0, 0, false, null, null);
		// INVISIBLE rather than GONE, so the row keeps its layout while the box is hidden.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.tripid).getVisibility());
	}

	@Test
	public void trackerListShowsRidesParkingsAndEventsAndTogglesInvalidPositions() {
		TripActivity trips = trips(103);
		String day = rows(trips);
		assertTrue(day, day.matches(".*05:00.*Prague 2, Vinohrady.*4 / 1.*1.9 km.*Prague 3, Žižkov.*05:25.*05:30.*2.*05:40.*"));
		// The first load asks with g = 1.
		assertEquals("1", last().param("g"));

		menu(trips, R.id.showValid);
		// The toggle reloads with g = 0; the wait also needs the load finished and the longer
		// distance drawn, as the rows change only after the reload.
		TestApp.await(() -> "0".equals(last().param("g"))
				&& fragment(trips).tripTask == null && rows(trips).contains("3.3 km"));
		assertFalse(fragment(trips).valid);
	}

	@Test
	public void deletingAnExpenseFromItsRowMenuRemovesIt() {
		// The expense is timed 5 h 35 min (5 * 3600 + 2100 s) after DAY, so it falls on the listed
		// day.
		Store.list("expenses").put(new JSONObject().put("id", 7).put("unit", 101).put("time", DAY + 5 * 3600 + 2100)
				.put("type", "parking").put("price", 120.0).put("description", "").put("vat", 21.0)
				.put("paymentMethod", 0).put("currency", "CZK"));
		TripActivity trips = trips(101);
		assertTrue(rows(trips).contains("120.00 Kč"));
		tap(trips, 4);
		// Entry 2 of the row menu asks for confirmation in the dialog tagged 19.
		RecordsTest.choose(TestApp.dialog(trips, 25), 2);
		TestApp.press(TestApp.dialog(trips, 19), DialogInterface.BUTTON_POSITIVE);
		// Both the store and the drawn rows must lose the expense before the request is checked.
		TestApp.await(() -> Store.list("expenses").isEmpty() && !rows(trips).contains("120.00"));
		// Of all recorded requests, the first /delete one is checked.
		assertEquals("3", StubServer.requests().stream().filter(r -> r.path().endsWith("/delete")).findFirst().get().param("m"));
	}

	@Test
	public void tripDetailChangesTypeDefectAndPurpose() {
		TripDetailActivity detail = detail(trips(101));
		assertTrue(TestApp.screen(detail).contains("Delivery to customer"));

		detail.findViewById(R.id.trip_type).performClick();
		DialogFragment types = TestApp.dialog(detail, 26);
		((android.app.AlertDialog) types.getDialog()).getListView().performItemClick(null, 1, 1);
		TestApp.await(() -> trip(501).getInt("type") == 2 && TestApp.screen(detail).contains("Private"));

		((View) detail.findViewById(R.id.defect).getParent()).performClick();
		View defect = view(detail, 16);
		((Spinner) defect.findViewById(R.id.type)).setSelection(2);
		// Saving with an empty description is refused and the dialog shows a prompt instead of
		// closing.
		defect.findViewById(R.id.btn_save).performClick();
		TestApp.await(() -> TestApp.texts(defect).contains("Describe the defect."));
		((TextView) defect.findViewById(R.id.spz)).setText("Left mirror broken");
		defect.findViewById(R.id.btn_save).performClick();
		TestApp.await(() -> TestApp.screen(detail).contains("Left mirror broken"));
		// The spinner position (2) is stored together with the text.
		assertEquals("[2,\"Left mirror broken\"]", trip(501).getJSONArray("defect").toString());

		View purpose = editPurpose(detail);
		((TextView) purpose.findViewById(R.id.spz)).setText("Meeting in Brno ");
		purpose.findViewById(R.id.btn_save).performClick();
		TestApp.await(() -> trip(501).getString("purpose").equals("Meeting in Brno"));

		detail.onBackPressed();
		// Going back reports RESULT_OK, so the list knows to reload.
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void tabletDetailIsADialogScreenThatAsksTheListToReload() {
		TripActivity trips = trips(101);
		tap(trips, 1);
		RecordsTest.choose(TestApp.dialog(trips, 25), 5);
		TripDetailActivityTablet detail = (TripDetailActivityTablet) follow(trips);
		// (?s) lets .* cross the line breaks in the screen text.
		TestApp.await(() -> TestApp.screen(detail).matches("(?s)Trip detail.*Depot Prague.*Business.*"));
		detail.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
	}

	@Test
	public void driverIsPickedFromTheUnitsDrivers() {
		TripDetailActivity detail = detail(trips(101));
		detail.findViewById(R.id.driver).performClick();
		// HomeTest.started sets started itself, since this screen is built by hand rather than
		// followed.
		started = HomeTest.started(detail);
		// Built up to visible but not resumed, so OK is pressed before the driver list has loaded.
		ActivityController<DriverListActivity> early = Robolectric.buildActivity(DriverListActivity.class, shadowOf(detail).getNextStartedActivity()).create().start().postCreate(null).visible();
		early.get().findViewById(R.id.ok_button).performClick();
		// OK before the list loads does not close the screen.
		assertFalse(early.get().isFinishing());
		DriverListActivity drivers = early.resume().postResume().get();
		ListView list = drivers.findViewById(R.id.list);
		// The unit has three drivers.
		TestApp.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		((TextView) drivers.findViewById(R.id.searchbox)).setText("petra");
		TestApp.await(() -> list.getAdapter().getCount() == 1);
		// The row's selectable control is the view tagged with an Integer.
		RecordsTest.find(list.getAdapter().getView(0, null, list), v -> v.getTag() instanceof Integer).performClick();
		drivers.findViewById(R.id.ok_button).performClick();
		result(drivers, detail);
		TestApp.await(() -> "Petra Svobodová".equals(trip(501).getString("driver")));
		TestApp.await(() -> TestApp.screen(detail).contains("Petra Svobodová"));
	}

	@Test
	public void purposeIsPickedFromTheListOrScanned() {
		// Giving trip 500 a purpose puts it into the history group of the picker.
		trip(500).put("purpose", "Delivery to Dresden");
		TripDetailActivity detail = detail(trips(101));
		editPurpose(detail).findViewById(R.id.btn_list).performClick();
		started = HomeTest.started(detail);
		// Resumed and then paused at once, so the load runs while the screen is paused.
		ActivityController<PurposeActivity> paused = Robolectric.buildActivity(PurposeActivity.class, shadowOf(detail).getNextStartedActivity())
				.create().start().postCreate(null).resume().pause();
		TestApp.settle(500);
		PurposeActivity purposes = paused.resume().visible().get();
		android.widget.ExpandableListView list = purposes.findViewById(R.id.expandableListView);
		TestApp.await(() -> list.getExpandableListAdapter() != null);
		// Both groups must be expanded before their children are drawn into the screen text.
		list.expandGroup(0);
		list.expandGroup(1);
		TestApp.idleFor(10);
		String screen = TestApp.screen(purposes);
		assertTrue(screen, screen.matches(".*Predefined.*Delivery to customer.*Service visit.*Meeting.*History.*Delivery to customer.*Delivery to Dresden.*"));
		// Picks child 1 of group 1: the second history entry.
		purposes.onChildClick(list, list.getExpandableListAdapter().getChildView(1, 1, false, null, list), 1, 1, 1);
		result(purposes, detail);
		// The same purpose dialog comes back with the picked text filled in.
		View again = view(detail, 17);
		assertEquals("Delivery to Dresden", ((TextView) again.findViewById(R.id.spz)).getText().toString());
		again.findViewById(R.id.btn_save).performClick();
		TestApp.await(() -> trip(501).getString("purpose").equals("Delivery to Dresden"));

		// With a camera feature and permission the barcode button starts a scan screen instead of
		// stopping early.
		shadowOf(detail.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
		shadowOf(detail.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
		editPurpose(detail).findViewById(R.id.btn_barcode_reader).performClick();
		TestApp.idleFor(500);
		TestApp.await(() -> shadowOf(detail).peekNextStartedActivity() != null);
		// The scan comes back as a SCAN_RESULT extra, which the dialog shows for saving.
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "Order 4711"));
		view(detail, 17).findViewById(R.id.btn_save).performClick();
		TestApp.await(() -> trip(501).getString("purpose").equals("Order 4711"));
	}

	@Test
	public void endPlaceBecomesAUserPointShownInTheList() {
		TripActivity trips = trips(101);
		TripDetailActivity turned = detail(trips);
		turned.findViewById(R.id.to).performClick();
		view(turned, 28);
		// The screen turns while the dialog is open.
		ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(turned), "controller");
		controller.recreate();
		TripDetailActivity detail = (TripDetailActivity) controller.get();
		// The point dialog is shown again in the recreated screen.
		View point = view(detail, 28);
		((TextView) point.findViewById(R.id.dialog_user_point_name)).setText("Customer Národní");
		((Spinner) point.findViewById(R.id.dialog_user_point_poi)).setSelection(1);
		point.findViewById(R.id.btn_save).performClick();
		// One user point is seeded, so a second one means the save arrived.
		TestApp.await(() -> Store.list("userPoints").length() == 2);
		JSONObject saved = Store.list("userPoints").getJSONObject(1);
		assertEquals("Customer Národní 50.0819 2", saved.getString("name") + " " + saved.getDouble("lat") + " " + saved.getInt("poi"));
		detail.onBackPressed();
		result(detail, trips);
		// Both rows at that place take the new point's name once the list reloads.
		TestApp.await(() -> rows(trips).matches(".*05:40 \\| Customer Národní.*05:50 \\| Customer Národní.*"));
	}

	@Test
	public void userPointInACategoryOfAnotherGroupStartsOnTheFirstCategory() {
		// Rewrites the third field of the first category before the dialog opens; the assertion
		// expects the spinner to start on position 0.
		Store.list("poiCategories").getJSONArray(0).put(2, 6);
		TripDetailActivity detail = detail(trips(101));
		detail.findViewById(R.id.to).performClick();
		assertEquals(0, ((Spinner) view(detail, 28).findViewById(R.id.dialog_user_point_poi)).getSelectedItemPosition());
	}

	@Test
	public void loadWithoutTabsOrConnectionEndsItsProgress() {
		// Unit 105 has no tab: its list is empty.
		TripActivity none = open(105, TripActivity.class, new Intent().putExtra("interval", 86400));
		// Exactly one tab-list request, a finished load and no fragment tagged "1" left.
		TestApp.await(() -> StubServer.count("/cnt/mobile/tabList") == 1 && fragment(none).tripTask == null
				&& none.getSupportFragmentManager().findFragmentByTag("1") == null);
		assertEquals(0, fragment(none).dayRecordAdapter.getGroupCount());

		TripActivity trips = trips(101);
		// Port 9 on loopback makes every later request fail.
		AppState.serverAddresse = "127.0.0.1:9";
		trips.findViewById(R.id.btn_change_tab).performClick();
		// Entry 1 of the tab dialog (tagged 30) starts a load that fails.
		RecordsTest.choose(TestApp.dialog(trips, 30), 1);
		// The failure shows the dialog tagged 2.
		TestApp.dialog(trips, 2);
		TestApp.idleFor(10);
		// After the failure no fragment tagged "1" remains.
		assertNull(trips.getSupportFragmentManager().findFragmentByTag("1"));
	}

	@Test
	public void trackerEventsRowListsItsEvents() {
		TripActivity trips = trips(103);
		// Type 5 rows open the tracker events.
		tap(trips, 5);
		TrackerEventActivity events = (TrackerEventActivity) follow(trips);
		String screen = TestApp.screen(events);
		assertTrue(screen, screen.matches(".*SOS.*05:25.*Unknown event.*05:30.*"));
		ListView list = events.findViewById(R.id.eventList);
		assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.icon)).getDrawable());
		// The unknown event has no icon.
		assertNull(((ImageView) list.getChildAt(1).findViewById(R.id.icon)).getDrawable());
	}

	@Test
	public void tripPreferencesChangeHowDriverScoresShow() {
		TripActivity trips = trips(101);
		menu(trips, R.id.setting);
		PreferencesTripActivity preferences = (PreferencesTripActivity) follow(trips);
		ListView list = preferences.getListView();
		// Tapping the first preference opens its choice list.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		android.app.AlertDialog modes = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		modes.getListView().performItemClick(modes.getListView().getAdapter().getView(1, null, null), 1, 1);
		// On a device the pick also closes the dialog (posted on its window); here it is closed by hand.
		modes.dismiss();
		TestApp.idleFor(10);
		// The picked mode is stored under this key.
		assertEquals("progressbar", cz.solledor.nil.util.Configuration.getString(preferences, "trip.rider_score_icon_prorogress", ""));
		preferences.onBackPressed();
		// Handing the result back makes the list redraw its rows with the new mode.
		result(preferences, trips);
		TestApp.idleFor(10);
		// findViewById returns the first matching row's layout.
		View progress = fragment(trips).listView.findViewById(R.id.score_rider_linear_layout);
		assertEquals(View.VISIBLE, progress.getVisibility());
		// The icon layout is hidden while the progress layout shows.
		assertEquals(View.GONE, fragment(trips).listView.findViewById(R.id.score_rider_linear_layout_icon).getVisibility());
	}
}
