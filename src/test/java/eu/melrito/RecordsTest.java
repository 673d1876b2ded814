/*
 * Robolectric tests that reach the fueling, expense and odometer screens the way a user does:
 * through a record's menu in the trip list or a unit's menu on the home list. The helpers open
 * those menus, find the wanted item by its tag among the menu's list rows and click it, then
 * follow the activity that starts. Each test fills the form, saves, and checks what Store holds
 * and which parameters reached StubServer. Trip list records are looked up only in the first day
 * group.
 */
package eu.melrito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import eu.melrito.activity.ExpenseActivity;
import eu.melrito.activity.ExpenseActivityTablet;
import eu.melrito.activity.FuelingActivity;
import eu.melrito.activity.FuelingActivityTablet;
import eu.melrito.activity.HomeActivity;
import eu.melrito.activity.OdometerActivity;
import eu.melrito.activity.OdometerActivityTablet;
import eu.melrito.activity.TripActivity;
import eu.melrito.fragments.HomeFragment;
import eu.melrito.fragments.TripFragment;
import eu.melrito.model.record.DayRecord;
import eu.melrito.model.record.RecordCarTrip;
import eu.melrito.model.unit.Unit;
import eu.melrito.stub.Store;
import eu.melrito.stub.StubServer;

import libs.org.json.JSONObject;

import nv.logistic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 7: fuelings and expenses from the trip list, the odometer from the unit menu. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
	@Before
	public void setUp() {
		// Each test starts from a reset app so Store contents do not carry over between tests.
		TestApp.fresh();
	}

	/** Taps the menu item with this id in a MenuDialog. */
	static void choose(DialogFragment menu, int item) {
		TestApp.await(() -> menu.getView() != null);
		// Rows are made by calling the adapter's getView for each position instead of reading
		// visible children, so items that would be off screen can still be found.
		ListView list = (ListView) find(menu.getView(), v -> v instanceof ListView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A row matches when its own tag or a tag in its views equals the item as an Integer;
			// any other tag type never matches.
			View hit = find(list.getAdapter().getView(i, null, list), v -> Integer.valueOf(item).equals(v.getTag()));
			if (hit != null) {
				hit.performClick();
				return;
			}
		}
		// Fails the test at once when the menu lacks the item, rather than going on with no screen
		// opened.
		throw new AssertionError("no menu item " + item);
	}

	/**
	 * Depth-first search returning the first view, the root included, that passes the test, or
	 * null; views that are not groups have no children to check.
	 */
	static View find(View view, java.util.function.Predicate<View> test) {
		if (test.test(view)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View hit = find(((ViewGroup) view).getChildAt(i), test);
			if (hit != null) {
				return hit;
			}
		}
		return null;
	}

	/** Signs in, opens the unit's menu on the home list and picks the item. */
	static HomeActivity unitMenu(int unitId, int item) {
		HomeActivity home = AuthHomeTest.home();
		HomeFragment list = (HomeFragment) home.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName());
		for (Object unit : list.unitList) {
			if (((Unit) unit).getId() == unitId) {
				// Every row whose unit has this id gets a click, which opens the unit menu, found
				// below as dialog 24.
				list.onRowClick(null, (Unit) unit);
			}
		}
		choose(TestApp.dialog(home, 24), item);
		return home;
	}

	/** Taps the first record of the type (a finished trip for type 1) in the trip list and picks the menu item. */
	static Activity tripMenu(TripActivity trips, int type, int item) {
		TripFragment fragment = (TripFragment) trips.getSupportFragmentManager().findFragmentByTag(TripFragment.class.getName());
		// Waits until the list holds a matching record; its index is looked up again for the click
		// because the list may have changed.
		TestApp.await(() -> record(fragment, type) >= 0);
		// The record is clicked as child c of group 0, with the fragment's own list view.
		fragment.onChildClick(fragment.listView, null, 0, record(fragment, type), 0);
		choose(TestApp.dialog(trips, 25), item);
		// The activity that the menu item started is returned.
		return TestApp.follow(trips);
	}

	static int record(TripFragment fragment, int type) {
		// Only group 0 is scanned; with no adapter or no groups the loop does not run and -1 is
		// returned.
		for (int c = 0; fragment.dayRecordAdapter != null && fragment.dayRecordAdapter.getGroupCount() > 0
				&& c < fragment.dayRecordAdapter.getChildrenCount(0); c++) {
			DayRecord record = (DayRecord) fragment.dayRecordAdapter.getChild(0, c);
			// A record of type 1 counts only when its trip is finished; other types match on type
			// alone.
			if (record.getType() == type && (type != 1 || ((RecordCarTrip) record.getObject()).isFinished())) {
				return c;
			}
		}
		return -1;
	}

	static TripActivity trips() {
		// Opens unit 101's trip list with a one-day interval.
		return TripsTest.open(101, TripActivity.class, new Intent().putExtra("interval", 86400));
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static String errors(Activity screen) {
		// The error text shown on the form, as the server returned it.
		return ((TextView) screen.findViewById(R.id.errors)).getText().toString();
	}

	@Test
	public void fuelingAddedToATripShowsInTheTripList() {
		// The user's VAT of 15 is set in Store before the screen opens, and the stored fueling
		// then carries 15.
		Store.user("driver").put("vat", 15);
		TripActivity trips = trips();
		// Menu item 3 on a finished trip opens FuelingActivity.
		Activity fueling = tripMenu(trips, 1, 3);
		assertTrue(fueling instanceof FuelingActivity);
		assertEquals("Petrol", ((Spinner) fueling.findViewById(R.id.type)).getSelectedItem());
		type(fueling, R.id.quantity, "40");
		type(fueling, R.id.price_per, "38.9");
		View price = fueling.findViewById(R.id.price_per);
		// The total is worked out when the price field loses focus, so the test calls its focus
		// listener by hand: 40 × 38.9 = 1556.0.
		price.getOnFocusChangeListener().onFocusChange(price, false);
		assertEquals("1556.0", ((TextView) fueling.findViewById(R.id.total_price)).getText().toString());
		((Spinner) fueling.findViewById(R.id.payment_method)).setSelection(1);
		fueling.findViewById(R.id.saveBtn).performClick();
		TestApp.await(fueling::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(fueling).getResultCode());

		JSONObject stored = Store.list("fuelings").getJSONObject(0);
		assertEquals(40.0, stored.getDouble("quantity"), 0);
		assertEquals(1, stored.getInt("paymentMethod"));
		assertEquals("CZK", stored.getString("currency"));
		assertEquals(15.0, stored.getDouble("vat"), 0);

		// The fueling's result is handed back to the trip list, which then loads the list again
		// and shows the 1556 total.
		shadowOf(trips).receiveResult(fueling.getIntent(), Activity.RESULT_OK, null);
		TestApp.await(() -> TestApp.screen(trips).contains("1556"));
	}

	@Test
	public void expenseAddedToATripIsStored() {
		Activity expense = tripMenu(trips(), 1, 1);
		assertTrue(expense instanceof ExpenseActivity);
		((Spinner) expense.findViewById(R.id.type)).setSelection(1);
		type(expense, R.id.price, "120");
		type(expense, R.id.spz, "D1 vignette");
		expense.findViewById(R.id.saveButton).performClick();
		TestApp.await(expense::isFinishing);

		JSONObject stored = Store.list("expenses").getJSONObject(0);
		assertEquals("toll", stored.getString("type"));
		assertEquals(120.0, stored.getDouble("price"), 0);
		assertEquals("D1 vignette", stored.getString("description"));
	}

	@Test
	public void odometerFromTheUnitMenuUpdatesTheUnit() {
		// Unit 102 with menu item 1027 opens OdometerActivity, which shows the service row.
		HomeActivity home = unitMenu(102, 1027);
		Activity odometer = TestApp.follow(home);
		assertTrue(odometer instanceof OdometerActivity);
		assertEquals(View.VISIBLE, odometer.findViewById(R.id.TableRowServis).getVisibility());
		type(odometer, R.id.odometerValue, "90000");
		odometer.findViewById(R.id.saveBtn).performClick();
		TestApp.await(odometer::isFinishing);
		assertEquals(90000, Store.byId("units", 102).getInt("totalDistance"));
		// The last request to StubServer carries an o_f parameter of "0".
		assertEquals("0", StubServer.requests().get(StubServer.requests().size() - 1).param("o_f"));
	}

	@Test
	public void emptyRequiredValuesShowTheServerErrorsAndSaveNothing() {
		Activity fueling = tripMenu(trips(), 1, 3);
		fueling.findViewById(R.id.saveBtn).performClick();
		TestApp.await(() -> errors(fueling).length() > 0);
		// The server's messages for each empty field are shown joined by blank lines, and the form
		// stays open.
		assertEquals("Enter the quantity.\n\nEnter the price per unit.\n\nEnter the total price.", errors(fueling));
		assertFalse(fueling.isFinishing());

		Activity expense = tripMenu(trips(), 1, 1);
		expense.findViewById(R.id.saveButton).performClick();
		TestApp.await(() -> errors(expense).length() > 0);
		assertEquals("Enter the price.", errors(expense));
		// Neither failed save added a fueling or an expense.
		assertEquals(0, Store.list("fuelings").length() + Store.list("expenses").length());
	}

	@Test
	public void movingUnitGetsTheEngineNoticeInsteadOfTheOdometer() {
		// For unit 101, the same item 1027 shows dialog 14 and starts no activity.
		HomeActivity home = unitMenu(101, 1027);
		TestApp.dialog(home, 14);
		assertEquals(null, shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void storedFuelingOpensForEditingAndOnlyTheTankStateHidesTheAmounts() {
		TripActivity trips = trips();
		Activity fueling = tripMenu(trips, 1, 3);
		// Characters are appended one at a time so the field's input filter runs on each, keeping
		// at most three decimals: 12.34567 becomes 12.345.
		for (char key : "12.34567".toCharArray()) {
			((EditText) fueling.findViewById(R.id.quantity)).getText().append(key);
		}
		assertEquals("12.345", ((TextView) fueling.findViewById(R.id.quantity)).getText().toString());
		type(fueling, R.id.price_per, "40");
		// The total matches 12.345 × 40 = 493.8.
		type(fueling, R.id.total_price, "493.8");
		fueling.findViewById(R.id.saveBtn).performClick();
		TestApp.await(fueling::isFinishing);
		// The result is handed back so the trip list loads the saved fueling as a record.
		shadowOf(trips).receiveResult(fueling.getIntent(), Activity.RESULT_OK, null);

		// The saved fueling is reopened through a type 3 record with item 3, and its quantity is
		// filled in.
		Activity edit = tripMenu(trips, 3, 3);
		assertEquals("12.345", ((TextView) edit.findViewById(R.id.quantity)).getText().toString());
		// Only tank value hides the quantity row; the save then stores a tank value of 35 and a
		// quantity of 0 on the same record, so no second fueling is added.
		edit.findViewById(R.id.only_tank_value).performClick();
		assertEquals(View.GONE, edit.findViewById(R.id.tableRowFuelingQuantity).getVisibility());
		((android.widget.CheckBox) edit.findViewById(R.id.full_refueled)).performClick();
		type(edit, R.id.fuelingValue, "35");
		edit.findViewById(R.id.saveBtn).performClick();
		TestApp.await(edit::isFinishing);
		assertEquals(1, Store.list("fuelings").length());
		assertEquals(35.0, Store.list("fuelings").getJSONObject(0).getDouble("tankValue"), 0);
		assertEquals(0.0, Store.list("fuelings").getJSONObject(0).getDouble("quantity"), 0);
	}

	@Test
	public void tabletScreensAreDialogsWithTheirTitle() {
		Activity fueling = tripMenu(trips(), 1, 3);
		// The tablet screens are started with the phone fueling screen's intent, so they get the
		// same extras.
		FragmentActivity tablet = TestApp.launch(FuelingActivityTablet.class, fueling.getIntent());
		assertEquals("Fueling", ((TextView) tablet.findViewById(R.id.title)).getText().toString());
		tablet.onBackPressed();
		// Back on the tablet dialog ends it with RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(tablet).getResultCode());
		assertTrue(tablet.isFinishing());
		Activity expense = TestApp.launch(ExpenseActivityTablet.class, fueling.getIntent());
		assertEquals("Expense", ((TextView) expense.findViewById(R.id.title)).getText().toString());

		// With unit_servis 0 the tablet odometer hides the service row, which was shown on the
		// phone screen for the same unit.
		Intent extras = new Intent().putExtra("last_position_time", 1722396400).putExtra("unit_servis", 0);
		Activity odometer = TripsTest.open(102, OdometerActivityTablet.class, extras);
		assertEquals("Odometer", ((TextView) odometer.findViewById(R.id.title)).getText().toString());
		assertEquals(View.GONE, odometer.findViewById(R.id.TableRowServis).getVisibility());
		odometer.findViewById(R.id.close_button).performClick();
		assertTrue(odometer.isFinishing());
	}
}
