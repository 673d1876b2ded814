/*
 * Robolectric tests that sign in through the home screen, open the realtime map, SMS localization
 * and camera screens for chosen units, and check what they show and what they ask StubServer.
 * Server data lives in Store, and RealtimeEndpoints.move changes a unit's position there so the
 * next refresh has something new to deliver. The static helpers find the home list's units and set
 * AppState's unit before each screen starts, since open copies AppState's group and unit into the
 * intent. Taps go through the map wrapper's touch handling at screen points computed from the map
 * projection, so they reach markers and balloon buttons the way a finger would.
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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;

import cz.solledor.nil.util.Configuration;
import cz.solledor.nil.widget.MapWrapperLayout;

import eu.melrito.activity.HomeActivityTablet;
import eu.melrito.activity.MapRealtimeActivity;
import eu.melrito.activity.SmsActivity;
import eu.melrito.activity.StreetViewActivity;
import eu.melrito.activity.VideoActivity;
import eu.melrito.activity.VideoActivityTablet;
import eu.melrito.fragments.HomeFragment;
import eu.melrito.fragments.RealtimeFragment;
import eu.melrito.fragments.SmsLocalizationFragment;
import eu.melrito.fragments.StreetViewFragment;
import eu.melrito.fragments.VideoFragment;
import eu.melrito.model.unit.Unit;
import eu.melrito.overlay.PolygonOverlay;
import eu.melrito.overlay.RealtimeOverlay;
import eu.melrito.stub.RealtimeEndpoints;
import eu.melrito.stub.Store;
import eu.melrito.stub.StubServer;
import eu.melrito.util.AppState;
import eu.melrito.widget.BaloonLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import libs.org.json.JSONArray;

import nv.logistic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPath;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Issue 4: realtime map, its balloons and options, tablet home, SMS localization, street view, cameras. */
@RunWith(RobolectricTestRunner.class)
public class RealtimeTest {
	@Before
	public void setUp() {
		// Each test starts from a reset app so Store contents, request counts and saved options do
		// not carry over between tests.
		TestApp.fresh();
	}

	/** Signs in and returns the listed units the home screen parsed; the first becomes AppState's unit. */
	static ArrayList<Unit> units(int... ids) {
		// The result keeps the order of ids, not of the home list; an id listed twice is added
		// twice, and if no id matches, units.get(0) below throws IndexOutOfBoundsException.
		FragmentActivity home = (FragmentActivity) TestApp.follow(AuthHomeTest.signIn("driver", "secret"));
		// The home list is only read once the first unit's name is on screen, so unitList is
		// filled by then.
		TestApp.await(() -> TestApp.screen(home).contains("Truck 1"));
		HomeFragment list = (HomeFragment) home.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName());
		ArrayList<Unit> units = new ArrayList<>();
		for (int id : ids) {
			for (Object unit : list.unitList) {
				if (((Unit) unit).getId() == id) {
					units.add((Unit) unit);
				}
			}
		}
		// Screens opened afterwards through open take their unit extra from here.
		AppState.setActualUnit(units.get(0));
		return units;
	}

	/** Starts a screen with the extras AppState.startActivity adds. */
	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		intent.putExtra("group", AppState.getActualGroup()).putExtra("unit", AppState.getActualUnit());
		return TestApp.launch(screen, intent);
	}

	/**
	 * Looks the fragment up by its class name as tag, on both the phone map screen and the tablet
	 * home.
	 */
	static RealtimeFragment realtime(FragmentActivity activity) {
		return (RealtimeFragment) activity.getSupportFragmentManager().findFragmentByTag(RealtimeFragment.class.getName());
	}

	/**
	 * Returns only after the first load has finished: every asked unit has an overlay and no map
	 * task is still running. Tests can then read markers without waiting.
	 */
	static MapRealtimeActivity realtimeMap(int... ids) {
		MapRealtimeActivity map = open(MapRealtimeActivity.class, new Intent().putParcelableArrayListExtra("unit_list", units(ids)));
		RealtimeFragment f = realtime(map);
		TestApp.await(() -> f.realtimeListOverlay.getRealtimeList().size() == ids.length && f.realtimeMapTask == null);
		return map;
	}

	/**
	 * Looks the overlay up by unit id, not by list position, so a unit missing from the map gives
	 * null and the helpers that follow throw NullPointerException.
	 */
	static RealtimeOverlay overlay(RealtimeFragment f, int unitId) {
		return (RealtimeOverlay) f.realtimeListOverlay.getRealtimeList().get(unitId);
	}

	static Marker marker(RealtimeFragment f, int unitId) {
		return overlay(f, unitId).getMarker();
	}

	/** A finger tap on the view (the map wrapper, a list) at the point, confirmed as a single tap. */
	static void tap(View wrapper, int x, int y) {
		// Both events share one down time and are 50 ms apart, short enough to count as a tap
		// rather than a long press.
		long t = SystemClock.uptimeMillis();
		wrapper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		wrapper.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Idling 400 ms of clock lets the delayed single-tap confirmation run before the caller
		// checks the result.
		TestApp.idleFor(400);
	}

	/** Taps the marker's position on screen. */
	static void tap(RealtimeFragment f, Marker marker) {
		MapWrapperLayout wrapper = f.gMapFrag.getMapWrapperLayout();
		Point p = f.gMap.getProjection().toScreenLocation(marker.getPosition());
		tap(wrapper, p.x, p.y);
	}

	/** Taps a button of the open balloon, through the screen point where the balloon shows it. */
	static void tapBalloon(RealtimeFragment f, Marker marker, int buttonId) {
		MapWrapperLayout wrapper = f.gMapFrag.getMapWrapperLayout();
		View balloon = wrapper.getInfoWindow();
		View button = balloon.findViewById(buttonId);
		Point p = f.gMap.getProjection().toScreenLocation(marker.getPosition());
		// The green marker drawable's height is used as the height of every marker icon, since the
		// balloon sits above the icon.
		int iconHeight = RuntimeEnvironment.getApplication().getResources().getDrawable(R.drawable.marker_ball_green).getBounds().height();
		// The balloon is centred horizontally on the marker, so a button's screen x is its centre
		// within the balloon plus the marker x minus half the balloon width; e.g. button left 10
		// and width 40 give centre 30, and with marker x 300 and balloon width 200 the tap lands
		// at 30 + 300 - 100 = 230.
		int x = button.getLeft() + button.getWidth() / 2 + p.x - balloon.getWidth() / 2;
		// The balloon's bottom sits above the marker by the wrapper's bottom offset and the icon
		// height; e.g. button centre 30, marker y 500, balloon height 150, offset 10 and icon 40
		// give 30 + 500 - 150 - 10 - 40 = 330.
		int y = button.getTop() + button.getHeight() / 2 + p.y - balloon.getHeight() - wrapper.bottomOffsetPixels - iconHeight;
		tap(wrapper, x, y);
	}

	/**
	 * Depth-first search that returns the first view, the root included, whose tag equals the
	 * given one, or null; tag itself must not be null.
	 */
	static View withTag(View view, Object tag) {
		if (tag.equals(view.getTag())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withTag(((ViewGroup) view).getChildAt(i), tag);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void realtimeMapDrawsUnitsAndMovesThemOnRefresh() {
		MapRealtimeActivity map = realtimeMap(101, 103);
		RealtimeFragment f = realtime(map);
		Marker truck = marker(f, 101);
		assertEquals("Truck 1", truck.getTitle());
		assertEquals(new LatLng(50.0819, 14.4177), truck.getPosition());
		assertTrue(truck.getSnippet(), truck.getSnippet().contains("Prague 1, Národní"));
		assertEquals("Courier Jan", marker(f, 103).getTitle());
		// A unit parked for over the 300 s tail has no tail; the moving one has its last points.
		assertEquals(0, overlay(f, 101).pointList.size());
		assertNull(overlay(f, 101).polyline);
		assertEquals(4, overlay(f, 103).pointList.size());
		assertNotNull(overlay(f, 103).polyline);

		// The unit moves on the server; the 10 s refresh asks for what is newer than its last fix.
		RealtimeEndpoints.move(Store.byId("units", 101), 1722400060, 50.0830, 14.4150);
		TestApp.idleFor(10000);
		TestApp.await(() -> marker(f, 101).getPosition().equals(new LatLng(50.0830, 14.4150)));
		List<StubServer.Recorded> requests = StubServer.requests();
		// The refresh request names each unit in an e[id] parameter; here it carries unit 101's
		// fix time from before the move.
		assertEquals("1722400000", requests.get(requests.size() - 1).param("e[101]"));
		// The moved unit now has one tail point, which is enough for a polyline.
		assertEquals(1, overlay(f, 101).pointList.size());
		assertNotNull(overlay(f, 101).polyline);

		// When the whole tail of the other unit is older than the tail length, its last point stays.
		RealtimeEndpoints.move(Store.byId("units", 101), 1722401000, 50.0840, 14.4120);
		TestApp.idleFor(10000);
		TestApp.await(() -> marker(f, 101).getPosition().equals(new LatLng(50.0840, 14.4120)));
		// Unit 103 did not move, yet its tail shrinks from four points to one.
		assertEquals(1, overlay(f, 103).pointList.size());
	}

	@Test
	public void refreshGoesOnAfterAnAnswerThatCameWhilePaused() {
		MapRealtimeActivity map = realtimeMap(101);
		RealtimeFragment f = realtime(map);
		// The activity controller is read from the shadow's private field so the test can pause
		// and resume the same activity instance.
		ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(map), "controller");
		// One refresh period passes first so that the second realtimeMap request is started before
		// the pause.
		TestApp.idleFor(10000);
		controller.pause();
		// The second request is answered while the activity is paused, and the settle gives its
		// answer time to arrive before resuming.
		TestApp.await(() -> StubServer.count("/cnt/mobile/realtimeMap") == 2);
		TestApp.settle(500);
		controller.resume();
		RealtimeEndpoints.move(Store.byId("units", 101), 1722400060, 50.0830, 14.4150);
		TestApp.idleFor(10000);
		// The marker only reaches the new position if the resumed screen keeps refreshing after
		// that answer.
		TestApp.await(() -> marker(f, 101).getPosition().equals(new LatLng(50.0830, 14.4150)));
	}

	@Test
	public void balloonClosesAndOpensStreetView() {
		MapRealtimeActivity map = realtimeMap(101, 103);
		RealtimeFragment f = realtime(map);
		tap(f, marker(f, 103));
		assertTrue(marker(f, 103).isInfoWindowShown());
		// The open balloon is the wrapper's info window, so its title and note text are read from
		// there.
		BaloonLayout balloon = (BaloonLayout) f.gMapFrag.getMapWrapperLayout().getInfoWindow();
		assertEquals("Courier Jan", balloon.getTitle());
		assertTrue(((TextView) balloon.findViewById(R.id.note_text)).getText().toString().contains("Prague 2, Vinohrady"));

		tapBalloon(f, marker(f, 103), R.id.close_button);
		assertFalse(marker(f, 103).isInfoWindowShown());

		// No app takes google.streetview: here, so the balloon opens the app's own street view.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		tap(f, marker(f, 101));
		tapBalloon(f, marker(f, 101), R.id.streetview_btn);
		Activity street = TestApp.follow(map);
		assertTrue(street instanceof StreetViewActivity);
		WebView web = ((StreetViewFragment) ((FragmentActivity) street).getSupportFragmentManager()
				.findFragmentByTag(StreetViewFragment.class.getName())).webView;
		// The page is loaded as data with a base URL, so its HTML is read from the shadow's last
		// loadDataWithBaseURL call.
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<title>Truck 1</title>") && html.contains("cbll=50.0819,14.4177"));
	}

	@Test
	public void centerPickerFollowsTheChosenUnit() {
		MapRealtimeActivity map = realtimeMap(101, 103);
		RealtimeFragment f = realtime(map);
		// -1 means no unit is centred before the picker is used.
		assertEquals(-1, f.centerUnitId.intValue());
		shadowOf(map).clickMenuItem(R.id.centering);
		// The picker is found as the dialog fragment with id 9 on this activity.
		DialogFragment picker = TestApp.dialog(map, 9);
		TestApp.await(() -> picker.getDialog() != null && picker.getDialog().isShowing());
		ListView list = ((android.app.AlertDialog) picker.getDialog()).getListView();
		// Position 0 is the option that turns centring off; units follow from position 1, so
		// clicking position 1 picks unit 103.
		assertEquals("Without centering", list.getItemAtPosition(0));
		assertEquals("Courier Jan", list.getItemAtPosition(1));
		list.performItemClick(list, 1, 1);
		TestApp.idleFor(10);
		assertEquals(103, f.centerUnitId.intValue());
		// Centred at zoom 15 with the balloon room above the marker.
		assertEquals(15f, f.gMap.getCameraPosition().zoom, 0.01);
		// The camera target does not sit on the marker itself, since room is left for the balloon,
		// so only the longitude is checked here.
		assertEquals(14.4378, f.gMap.getCameraPosition().target.longitude, 0.001);

		// Centring holds on the next refresh, which follows the unit as it moves.
		RealtimeEndpoints.move(Store.byId("units", 103), 1722400400, 50.0700, 14.4500);
		TestApp.idleFor(10000);
		TestApp.await(() -> marker(f, 103).getPosition().equals(new LatLng(50.0700, 14.4500)));
		// After unit 103 moves, the camera latitude follows its new position within 0.01.
		assertEquals(50.0700, f.gMap.getCameraPosition().target.latitude, 0.01);
	}

	@Test
	public void optionsAreKeptAndDrawAreasAndMapType() {
		// Old Town gets a second hole, east of its first one.
		Store.byId("geoFences", 2).getJSONArray("polygons").getJSONArray(0)
				.put(new JSONArray("[[50.0850, 14.4250], [50.0850, 14.4280], [50.0820, 14.4280], [50.0820, 14.4250]]"));
		MapRealtimeActivity map = realtimeMap(101);
		RealtimeFragment f = realtime(map);
		shadowOf(map).clickMenuItem(R.id.other);
		DialogFragment options = TestApp.dialog(map, 23);
		TestApp.await(() -> options.getView() != null);
		((TextView) options.getView().findViewById(R.id.tail_length)).setText("5000");
		((CheckBox) options.getView().findViewById(R.id.map_area)).setChecked(true);
		((CheckBox) options.getView().findViewById(R.id.extra_location)).setChecked(false);
		options.getView().findViewById(R.id.btn_save).performClick();

		// The tail is clamped to an hour; areas are fetched once and drawn as polygons.
		assertEquals(3600, (int) Configuration.getInt(map, "map.raltime.tail_length", 0));
		assertTrue(Configuration.getBoolean(map, "map.area", false));
		TestApp.await(() -> f.areaList.size() == 2);
		assertNotNull(((PolygonOverlay) f.areaList.get(1)).polygon);
		// Old Town is drawn as its outline and each hole as a ring of its own.
		Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		f.gMapFrag.getMapWrapperLayout().draw(canvas);
		List<Long> rings = new ArrayList<>();
		for (int i = 0; i < shadowOf(canvas).getPathPaintHistoryCount(); i++) {
			// Each ring of a path starts with a MOVE_TO, so counting them gives the rings per
			// path: outline plus two holes gives 3.
			rings.add(shadowOf(shadowOf(canvas).getDrawnPath(i)).getPoints().stream().filter(p -> p.getType() == ShadowPath.Point.Type.MOVE_TO).count());
		}
		assertTrue(rings.toString(), rings.contains(3L));
		// Only one geoFenceList request is made, so the areas are not fetched again.
		assertEquals(1, StubServer.count("/cnt/mobile/geoFenceList"));
		// With extra_location unchecked, the marker snippet no longer contains ic_location.
		assertFalse(marker(f, 101).getSnippet().contains("ic_location"));

		// The changed tail asks for the unit's whole tail again.
		TestApp.idleFor(10000);
		TestApp.await(() -> StubServer.count("/cnt/mobile/realtimeMap") == 2);
		List<StubServer.Recorded> requests = StubServer.requests();
		StubServer.Recorded last = requests.get(requests.size() - 1);
		// The next refresh sends the new tail length as f and 0 as unit 101's e parameter, so the
		// whole tail is returned again and the unit has four points.
		assertEquals("3600", last.param("f"));
		assertEquals("0", last.param("e[101]"));
		TestApp.await(() -> overlay(f, 101).pointList.size() == 4);

		shadowOf(map).clickMenuItem(R.id.layer);
		DialogFragment layers = TestApp.dialog(map, 37);
		TestApp.await(() -> layers.getView() != null);
		// The layer buttons are found by their tag; the view tagged 2 sets map type 2, which is
		// saved under map.type.new, default 1.
		withTag(layers.getView(), 2).performClick();
		TestApp.idleFor(10);
		assertEquals(2, f.gMap.getMapType());
		assertEquals(2, (int) Configuration.getInt(map, "map.type.new", 1));
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletHomeShowsTheQuickRealtimeUnit() {
		// The xlarge-land qualifier makes sign-in lead to HomeActivityTablet, which shows the
		// realtime fragment next to the list.
		HomeActivityTablet home = (HomeActivityTablet) TestApp.follow(AuthHomeTest.signIn("driver", "secret"));
		TestApp.await(() -> TestApp.screen(home).contains("Truck 1"));
		RealtimeFragment f = realtime(home);
		assertEquals(View.VISIBLE, home.findViewById(R.id.logo).getVisibility());
		HomeFragment list = (HomeFragment) home.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName());
		Unit truck = null;
		for (Object unit : list.unitList) {
			// The loop keeps the last unit with id 101, or null if none matches.
			truck = ((Unit) unit).getId() == 101 ? (Unit) unit : truck;
		}
		// The long press on a unit's quick-realtime button calls this handler.
		home.onQuickRealtimeClick(null, truck, null);
		assertEquals(View.GONE, home.findViewById(R.id.logo).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.map_wrapper).getVisibility());
		TestApp.await(() -> f.realtimeListOverlay.getRealtimeList().size() == 1 && f.realtimeMapTask == null);
		assertEquals("Truck 1", marker(f, 101).getTitle());
		assertEquals(101, f.centerUnitId.intValue());

		View mapBox = home.findViewById(R.id.map);
		// The fullscreen button toggles the map box between matching its parent, with the space
		// hidden, and width 0 again.
		home.findViewById(R.id.fullscreen).performClick();
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, mapBox.getLayoutParams().width);
		assertEquals(View.GONE, home.findViewById(R.id.space).getVisibility());
		home.findViewById(R.id.fullscreen).performClick();
		assertEquals(0, mapBox.getLayoutParams().width);

		// A second call with the same unit clears the map's units and shows the logo again.
		home.onQuickRealtimeClick(null, truck, null);
		assertTrue(f.getUnitList().isEmpty());
		assertEquals(View.VISIBLE, home.findViewById(R.id.logo).getVisibility());

		// Another unit picked while the first one's answer is on the way is the one shown.
		Unit courier = null;
		for (Object unit : list.unitList) {
			courier = ((Unit) unit).getId() == 103 ? (Unit) unit : courier;
		}
		// Truck is picked again and courier at once, before the truck's answer can arrive.
		home.onQuickRealtimeClick(null, truck, null);
		home.onQuickRealtimeClick(null, courier, null);
		// Each poll advances the clock a full refresh period, so the await keeps the refresh
		// running until unit 103 appears; unit 101 must then be absent.
		TestApp.await(() -> {
			TestApp.idleFor(10000);
			return f.realtimeListOverlay.get(103) != null;
		});
		assertNull(f.realtimeListOverlay.get(101));
	}

	@Test
	public void smsLocalizationShowsTheReportedFix() {
		units(101);
		SmsActivity sms = open(SmsActivity.class, new Intent());
		SmsLocalizationFragment f = (SmsLocalizationFragment) sms.getSupportFragmentManager().findFragmentByTag(SmsLocalizationFragment.class.getName());
		TestApp.await(() -> f.position != null);
		assertEquals("SMS localization", sms.getTitle().toString());
		// The sent time of the first stored SMS is read so the fix shown can be checked to be
		// newer than it.
		long sent = Store.list("smsMessages").getJSONObject(0).getLong("sent");
		assertEquals(3, Store.list("smsMessages").getJSONObject(0).getInt("state"));
		// State 3 is reached on the second smsState poll, and only then does the fragment get a
		// position.
		assertEquals(2, StubServer.count("/cnt/mobile/smsState"));
		assertTrue(f.position.getTime() > sent);
		Marker marker = f.gMapFrag.getMapWrapperLayout().getMarkerList().get(0);
		assertEquals("Truck 1", marker.getTitle());
		assertTrue(marker.getSnippet().contains("Prague 1, Národní"));
		assertEquals(new LatLng(50.0819, 14.4177), f.gMapFrag.getMap().getCameraPosition().target);
	}

	@Test
	public void smsNotDeliveredEndsWithTheError() {
		units(101);
		SmsActivity sms = open(SmsActivity.class, new Intent());
		TestApp.await(() -> StubServer.count("/cnt/mobile/smsState") == 1);
		// The SMS state is set to 5 after the first poll, so the next poll reads it and shows the
		// error_sms_sent toast.
		Store.list("smsMessages").getJSONObject(0).put("state", 5);
		TestApp.await(() -> sms.getString(R.string.error_sms_sent).equals(ShadowToast.getTextOfLatestToast()));
		// No fragment tagged "1" is added after the failed state.
		assertNull(sms.getSupportFragmentManager().findFragmentByTag("1"));
	}

	@Test
	public void smsLocalizationRefusedOffersRetryThenCloses() {
		// Unit 102 gets dialog 2 at once and no SMS is stored; its negative button finishes the
		// screen.
		units(102);
		SmsActivity sms = open(SmsActivity.class, new Intent());
		DialogFragment retry = TestApp.dialog(sms, 2);
		assertEquals(0, Store.list("smsMessages").length());
		TestApp.press(retry, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(sms.isFinishing());
	}

	@Test
	public void camerasOfTheUnitAreOffered() {
		units(102);
		VideoActivity video = open(VideoActivity.class, new Intent());
		Spinner cameras = video.findViewById(R.id.camera);
		TestApp.await(() -> cameras.getVisibility() == View.VISIBLE);
		assertEquals("Camera", video.getTitle().toString());
		// Unit 102 has two cameras, listed by name in the spinner.
		assertEquals(2, cameras.getCount());
		assertEquals("Cargo space", cameras.getItemAtPosition(0));
		assertEquals("Driver cabin", cameras.getItemAtPosition(1));

		// Each camera's picture, in its colour and at the frame size the screen asked for.
		VideoFragment fragment = (VideoFragment) video.getSupportFragmentManager().findFragmentByTag(VideoFragment.class.getName());
		ImageView picture = video.findViewById(R.id.video);
		// Each camera's picture has a single colour, so its first pixel tells which camera's
		// picture is shown.
		TestApp.await(() -> pixel(picture) == 0xFF336699);
		cameras.setSelection(1);
		TestApp.await(() -> pixel(picture) == 0xFFCC6600);
		// One refresh loop, a picture a second, however often a camera was chosen.
		int asked = StubServer.count("/cnt/mobile/cameraImage");
		for (int i = 0; i < 5; i++) {
			TestApp.idleFor(1000);
			// Each second the test waits until no AsyncTask is running, so a request started in
			// that second is answered before the next.
			TestApp.await(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
		}
		// Five seconds allow five pictures plus one that may start at the boundary; more would
		// mean a second loop started when the camera was changed.
		assertTrue(StubServer.count("/cnt/mobile/cameraImage") - asked <= 6);
		Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
		assertTrue(fragment.width > 0);
		// The picture is scaled to the frame the fragment asked for, so its size must equal the
		// fragment's width and height.
		assertEquals(fragment.width + "x" + fragment.height, shown.getWidth() + "x" + shown.getHeight());
	}

	@Test
	public void unitWithoutCamerasShowsNoPicture() {
		units(103);
		VideoActivity video = open(VideoActivity.class, new Intent());
		// Unit 103 has no cameras, so after the cameraList answer the spinner stays hidden and no
		// cameraImage is asked.
		TestApp.await(() -> StubServer.count("/cnt/mobile/cameraList") == 1);
		TestApp.settle(500);
		assertEquals(View.GONE, video.findViewById(R.id.camera).getVisibility());
		assertEquals(0, StubServer.count("/cnt/mobile/cameraImage"));
	}

	static int pixel(ImageView picture) {
		// Returns 0 while the view has no bitmap yet, which keeps the awaits polling; 0 is never
		// one of the expected colours, which are opaque.
		return picture.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(0, 0) : 0;
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletCameraDialogHasTitleAndCloses() {
		units(101);
		VideoActivityTablet video = open(VideoActivityTablet.class, new Intent());
		// The tablet screen is a dialog with its own title view instead of the activity title.
		assertEquals("Camera", ((TextView) video.findViewById(R.id.title)).getText().toString());
		TestApp.await(() -> StubServer.count("/cnt/mobile/cameraList") == 1);
		// One camera: no picker.
		assertEquals(View.GONE, video.findViewById(R.id.camera).getVisibility());
		// Unit 101 has one camera, so the spinner is hidden, and the close button finishes the
		// activity.
		video.findViewById(R.id.close_button).performClick();
		assertTrue(video.isFinishing());
	}
}
