/*
 * Robolectric tests that drive sign-in, the conditions screen, the home unit list with its search
 * and reload, logout, and the login preferences menu against a stub server. setUp resets the state
 * before each test. signIn fills in the login form and clicks the button; home signs in the
 * default driver and waits until the list shows a unit. Assertions read both the texts on screen
 * and StubServer's request counts, so a test can check that an action sent exactly the expected
 * number of calls.
 */
package eu.melrito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import eu.melrito.activity.AuthActivity;
import eu.melrito.activity.ConditionActivity;
import eu.melrito.activity.HomeActivity;
import eu.melrito.activity.PreferencesAuthActivity;
import eu.melrito.model.Branch;
import eu.melrito.model.unit.Unit;
import eu.melrito.stub.Store;
import eu.melrito.stub.StubServer;

import libs.org.json.JSONArray;

import nv.logistic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 2: sign-in, conditions, the home unit list, its search and reload, logout. */
@RunWith(RobolectricTestRunner.class)
public class AuthHomeTest {
	@Before
	public void setUp() {
		TestApp.fresh();
	}

	static FragmentActivity signIn(String user, String password) {
		FragmentActivity auth = TestApp.launch(AuthActivity.class, null);
		((TextView) auth.findViewById(R.id.user)).setText(user);
		((TextView) auth.findViewById(R.id.pass)).setText(password);
		// Returns the sign-in activity without waiting; callers either follow it or check its
		// dialog.
		auth.findViewById(R.id.btnlogin).performClick();
		return auth;
	}

	static HomeActivity home() {
		HomeActivity home = (HomeActivity) TestApp.follow(signIn("driver", "secret"));
		// Waiting for a unit title makes sure the unit list has loaded before any test looks at
		// it.
		TestApp.await(() -> TestApp.texts(home.getWindow().getDecorView()).contains("Truck 1"));
		return home;
	}

	@Test
	public void signInListsTheUnitsByBranch() {
		HomeActivity home = home();
		ExpandableListView list = home.findViewById(R.id.lvExp);
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		assertEquals("Brno", ((Branch) list.getExpandableListAdapter().getGroup(1)).getName());
		assertEquals("Truck 4", ((Unit) list.getExpandableListAdapter().getChild(1, 0)).getTitle());
		String screen = TestApp.screen(home);
		// The regular expression checks the order in which the names appear on screen, not only
		// that they are present.
		assertTrue(screen, screen.matches(".*Main group.*Prague.*Truck 1.*Van 2.*"));
	}

	@Test
	public void wrongPasswordOrEmptyUserShowsSignInFailed() {
		FragmentActivity auth = signIn("driver", "wrong");
		TestApp.dialog(auth, 5);
		assertEquals(1, StubServer.count(StubServer.LOGIN));

		auth = signIn("", "secret");
		TestApp.dialog(auth, 5);
		// The count is still one, so an empty user name shows the failure without sending a login
		// request.
		assertEquals(1, StubServer.count(StubServer.LOGIN));
		assertNull(shadowOf(auth).getNextStartedActivity());
	}

	@Test
	public void conditionsAreAgreedOnce() {
		Activity condition = TestApp.follow(signIn("newuser", "secret2"));
		assertTrue(condition instanceof ConditionActivity);
		condition.findViewById(R.id.home_condition_agree).performClick();
		assertTrue(TestApp.follow(condition) instanceof HomeActivity);
		assertTrue(Store.user("newuser").getBoolean("agreed"));

		// The second sign-in of the same user goes straight home, because agreeing set agreed in
		// that user's stored record.
		assertTrue(TestApp.follow(signIn("newuser", "secret2")) instanceof HomeActivity);
	}

	@Test
	public void unitListWithMalformedFormatsStillListsTheUnits() {
		Store.root().put("formats", new JSONArray().put("dd.MM.yyyy"));
		// The test passes as long as home() still finds a unit title; it has no assertion of its
		// own.
		home();
	}

	@Test
	public void statesOfAnOrdinaryUsersUnitsRefreshAfterAMinute() {
		Store.user("newuser").put("agreed", true);
		HomeActivity home = (HomeActivity) TestApp.follow(signIn("newuser", "secret2"));
		TestApp.await(() -> TestApp.screen(home).contains("Truck 1"));
		// After sixty seconds of idle time, one status request is expected.
		TestApp.idleFor(60000);
		TestApp.await(() -> StubServer.count("/cnt/mobile/unitsStatus") == 1);
	}

	@Test
	public void reloadRestartsTheMinuteRefreshInsteadOfAddingOne() {
		HomeActivity home = home();
		TestApp.idleFor(30000);
		home.findViewById(R.id.btnreload).performClick();
		TestApp.await(() -> StubServer.count("/cnt/mobile/unitsStatus") == 1);
		TestApp.settle(300);
		// This puts 61 s behind sign-in, so a timer still running from sign-in would send an extra
		// request here.
		TestApp.idleFor(31000);
		TestApp.settle(300);
		TestApp.idleFor(30000);
		TestApp.await(() -> StubServer.count("/cnt/mobile/unitsStatus") >= 2);
		TestApp.settle(300);
		// Exactly two requests: one from the reload and one a minute after it. A timer left over
		// from sign-in would make three.
		assertEquals(2, StubServer.count("/cnt/mobile/unitsStatus"));
	}

	@Test
	public void searchNarrowsTheListAndReloadRefreshesStates() {
		HomeActivity home = home();
		((EditText) home.findViewById(R.id.searchbox)).setText("TRUCK");
		TestApp.await(() -> !TestApp.screen(home).contains("Van 2"));
		assertTrue(TestApp.screen(home).contains("Truck 4"));

		// Changing the stored speed lets the test check the reload by its effect on screen.
		Store.byId("units", 101).put("speed", 77);
		home.findViewById(R.id.btnreload).performClick();
		TestApp.await(() -> TestApp.screen(home).contains("77km/h"));
		assertEquals(1, StubServer.count("/cnt/mobile/unitsStatus"));
	}

	@Test
	public void logoutFromTheDrawerEndsTheSession() {
		HomeActivity home = home();
		ListView drawer = home.findViewById(R.id.navigation_drawer);
		// The row at position 8 is used as logout, which asks for confirmation before the session
		// ends.
		drawer.performItemClick(drawer.getAdapter().getView(8, null, drawer), 8, 8);
		TestApp.press(TestApp.dialog(home, 33), DialogInterface.BUTTON_POSITIVE);
		assertTrue(TestApp.follow(home) instanceof AuthActivity);
		TestApp.await(() -> StubServer.count("/cnt/mobile/logout") == 1);
		assertTrue(home.isFinishing());
	}

	@Test
	public void optionsMenuOpensLoginPreferences() {
		FragmentActivity auth = TestApp.launch(AuthActivity.class, null);
		shadowOf(auth).clickMenuItem(R.id.setting);
		assertTrue(TestApp.follow(auth) instanceof PreferencesAuthActivity);
	}
}
