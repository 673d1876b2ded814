/*
 * Robolectric tests cover the alert list, chat, push messages and the wearable refresh service,
 * mostly starting from a signed-in home. drawer clicks a drawer row and follows the screen it
 * starts, and click builds a row view by position and clicks it. background reads a row's
 * ColorDrawable colour so tests can compare it with UNREAD. Services are built with Robolectric
 * and their effects read from the shadow NotificationManager and AlarmManager, the StubServer
 * request log and Store data.
 */
package eu.melrito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentActivity;

import cz.solledor.nil.BaseMapFragment;
import cz.solledor.nil.util.Configuration;

import eu.melrito.activity.AuthActivity;
import eu.melrito.activity.ChatActivity;
import eu.melrito.activity.DormancyActivity;
import eu.melrito.activity.HomeActivity;
import eu.melrito.activity.NoticeMapActivity;
import eu.melrito.activity.NotificationActivity;
import eu.melrito.activity.SplashScreenActivity;
import eu.melrito.fragments.HomeFragment;
import eu.melrito.model.AlertNotification;
import eu.melrito.service.MyFirebaseMessagingService;
import eu.melrito.service.RefreshNotificationService;
import eu.melrito.service.WearNotificationDeleteService;
import eu.melrito.service.WearOpenWHomeActivityService;
import eu.melrito.stub.Store;
import eu.melrito.stub.StubServer;

import libs.org.json.JSONObject;

import nv.logistic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/** Issue 9: alert notifications, chat, push messages and the wearable refresh notifications. */
@RunWith(RobolectricTestRunner.class)
public class NotifyTest {
	/**
	 * Background colour expected on unread alert and message rows; read rows are checked against
	 * -1.
	 */
	static final int UNREAD = 0xFFFFFBD3;

	/**
	 * Application context set in setUp, used for system services and preferences.
	 */
	Context app;

	@Before
	public void setUp() {
		TestApp.fresh();
		app = org.robolectric.RuntimeEnvironment.getApplication();
	}

	/** Opens the drawer item (its list position) on the screen and follows it. */
	static Activity drawer(FragmentActivity screen, int position) {
		ListView drawer = screen.findViewById(R.id.navigation_drawer);
		drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
		// Returns whatever screen the click started, as TestApp.follow resolves it.
		return TestApp.follow(screen);
	}

	static void click(ListView list, int position) {
		// Builds a fresh view for the row rather than using a visible child, so off-screen rows
		// can be clicked too; position doubles as id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	static int background(ListView list, int position) {
		// The cast assumes a plain colour background; a row with any other drawable throws
		// ClassCastException.
		return ((ColorDrawable) list.getAdapter().getView(position, null, list).getBackground()).getColor();
	}

	NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void alertsListTheGroupsAlertsAndOpenTheNoticeMap() {
		// Drawer row 5 of home is the alerts screen.
		FragmentActivity alerts = (FragmentActivity) drawer(AuthHomeTest.home(), 5);
		assertTrue(alerts instanceof NotificationActivity);
		TestApp.await(() -> TestApp.screen(alerts).contains("Field tracker 5"));
		// Newest first, only the units of the group (Van South is in the other group).
		String speed = alerts.getString(R.string.notice_11_speed_limit_ex);
		String screen = TestApp.screen(alerts);
		// The pattern fixes the order: Truck 1's speed alert before Field tracker 5's SOS, fields
		// joined by " | ".
		assertTrue(screen, screen.matches(".*Truck 1 \\| 31\\.07\\.2024 06:10 \\| " + speed + ": 142 km/h \\| D1, km 12"
				+ " \\| Field tracker 5 .*" + alerts.getString(R.string.notice_16_sos) + " \\| Brno, Špilberk.*"));
		assertFalse(screen.contains("Van South"));

		ListView list = alerts.findViewById(R.id.list);
		assertEquals(UNREAD, background(list, 0));
		click(list, 0);
		// Clicking row 0 marks it read, so its background changes from UNREAD to -1, and starts
		// the notice map.
		assertEquals(-1, background(list, 0));
		Intent map = shadowOf(alerts).getNextStartedActivity();
		assertEquals(NoticeMapActivity.class.getName(), map.getComponent().getClassName());
		// notice.list carries the clicked alert, which belongs to unit 101.
		AlertNotification alert = (AlertNotification) map.getParcelableArrayListExtra("notice.list").get(0);
		assertEquals(101, alert.getObjectId());
		assertEquals("Truck 1", alert.getAssocObject().getTitle());
		// The map screen is launched with the very intent the list started, and must show one
		// marker whose text includes the alert time.
		FragmentActivity noticeMap = (FragmentActivity) TestApp.launch(NoticeMapActivity.class, map);
		BaseMapFragment mapFragment = TripGraphsTest.fragment(noticeMap, eu.melrito.fragments.NoticeMapFragment.class);
		TestApp.await(() -> mapFragment.gMapFrag.getMapWrapperLayout().getMarkerList().size() == 1);
		assertTrue(TripGraphsTest.markers(mapFragment.gMapFrag.getMapWrapperLayout().getMarkerList()).contains("31.07.2024 06:10"));

		// A tapped push notification brings the screen back with the new alert.
		Store.list("alerts").put(new JSONObject().put("unit", 102).put("time", 1722401000).put("type", 1)
				.put("position", "Depot Prague").put("defined", 1).put("lat", 50.0468).put("lng", 14.4911).put("text", ""));
		((NotificationActivity) alerts).onNewIntent(new Intent(alerts, NotificationActivity.class));
		// The new alert for unit 102, Van 2, may be the first row or a later one, so both forms
		// are accepted.
		TestApp.await(() -> TestApp.screen(alerts).startsWith("Van 2") || TestApp.screen(alerts).contains("| Van 2 |"));
		// onNewIntent made the screen request the list a second time.
		assertEquals(2, StubServer.count("/cnt/mobile/notificationList"));
	}

	@Test
	public void alertsWithoutSignInGoToSignIn() {
		Activity alerts = TestApp.launch(NotificationActivity.class, null);
		// Without a session the alerts screen hands over to AuthActivity and finishes itself.
		assertTrue(TestApp.follow(alerts) instanceof AuthActivity);
		assertTrue(alerts.isFinishing());
	}

	@Test
	public void chatListsMessagesOpensTheConversationAndFindsUsers() {
		// Drawer row 9 of home is the chat screen.
		ChatActivity chat = (ChatActivity) drawer(AuthHomeTest.home(), 9);
		TestApp.await(() -> TestApp.screen(chat).contains("Eva Accountant"));
		String screen = TestApp.screen(chat);
		// The hour is matched by any two digits; only the minutes are fixed.
		assertTrue(screen, screen.matches(".*Petra Dispatcher \\| 31\\.07\\.2024 \\d\\d:40 \\| Please take the Brno delivery\\."
				+ " \\| Eva Accountant .*Send me the fuel receipts\\..*"));
		ListView messages = chat.findViewById(R.id.list);
		assertEquals(UNREAD, background(messages, 0));
		// The avatar is the Base64 picture the server sent.
		ImageView avatar = messages.getAdapter().getView(0, null, messages).findViewById(R.id.notice_icon);
		// The decoded avatar bitmap is 8 pixels wide.
		assertEquals(8, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());

		click(messages, 0);
		// Opening a conversation stores the partner's user id, 12, under current.chat.user.
		assertEquals(12, (int) Configuration.getInt(chat, "current.chat.user", -1));
		TestApp.await(() -> TestApp.screen(chat).contains("On my way."));
		screen = TestApp.screen(chat);
		assertTrue(screen, screen.matches(".*Petra Dispatcher \\| .* \\| Please take the Brno delivery\\. \\| "
				+ chat.getString(R.string.me) + " \\| .* \\| On my way\\..*"));
		// Opening the conversation marks the first stored message read on the server.
		assertEquals(1, Store.list("messages").getJSONObject(0).getInt("read"));

		chat.findViewById(R.id.chat_tab_messages).performClick();
		TestApp.await(() -> TestApp.screen(chat).contains("Eva Accountant"));
		ListView reloaded = chat.findViewById(R.id.list);
		// Reloading the messages tab shows the opened row no longer unread.
		assertEquals(-1, background(reloaded, 0));

		chat.findViewById(R.id.chat_tab_users).performClick();
		TestApp.await(() -> TestApp.screen(chat).contains("Petra Dispatcher"));
		// Users are listed in name order.
		assertTrue(TestApp.screen(chat).matches(".*Eva Accountant \\| Karel Newman \\| Petra Dispatcher.*"));
		((EditText) chat.findViewById(R.id.searchbox)).setText("PETR");
		// The search ignores case: PETR still keeps Petra Dispatcher.
		TestApp.await(() -> !TestApp.screen(chat).contains("Eva Accountant"));
		assertTrue(TestApp.screen(chat).contains("Petra Dispatcher"));
	}

	@Test
	public void noMessagesRowIsNoConversation() {
		// With no messages the list is left with only its header row.
		Store.list("messages").clear();
		ChatActivity chat = (ChatActivity) drawer(AuthHomeTest.home(), 9);
		ListView messages = chat.findViewById(R.id.list);
		// The single child is then the header view.
		TestApp.await(() -> messages.getHeaderViewsCount() == 1 && messages.getChildCount() == 1);
		android.view.View header = messages.getChildAt(0);
		// A real touch on the header; current.chat.user keeps the default -1 because no
		// conversation opens.
		RealtimeTest.tap(messages, header.getWidth() / 2, header.getTop() + header.getHeight() / 2);
		assertEquals(-1, (int) Configuration.getInt(chat, "current.chat.user", -1));
	}

	@Test
	public void messagesComeInPagesOfTwenty() {
		// 25 extra messages from user 14 to 11, each a minute older than the one before, so
		// Receipt 0 is the newest and Receipt 24 the oldest.
		for (int i = 0; i < 25; i++) {
			Store.list("messages").put(new JSONObject().put("from", 14).put("to", 11).put("time", 1722300000 - i * 60)
					.put("text", "Receipt " + i).put("read", 1));
		}
		ChatActivity chat = (ChatActivity) drawer(AuthHomeTest.home(), 9);
		// Exactly one list request has been sent before the first page is checked.
		TestApp.await(() -> StubServer.count("/cnt/mobile/notificationMessageList") == 1);
		ListView messages = chat.findViewById(R.id.list);
		// The first page holds 20 rows.
		TestApp.await(() -> messages.getAdapter() != null && messages.getAdapter().getCount() == 20);
		// u is the paging offset: 0 for the first page, 20 for the next.
		assertEquals("0", StubServer.requests().get(StubServer.requests().size() - 1).param("u"));
		// While more may come the last row is the loading row; scrolling to it loads the next page.
		messages.setSelection(19);
		TestApp.await(() -> {
			// idleFor lets the scroll handling and the page's response run between checks.
			TestApp.idleFor(20);
			return messages.getAdapter().getCount() == 27;
		});
		assertEquals("20", StubServer.requests().get(StubServer.requests().size() - 1).param("u"));
		// Row 26, the last one, holds the oldest added message.
		assertTrue(TestApp.texts(messages.getAdapter().getView(26, null, messages)).contains("Receipt 24"));
	}

	@Test
	public void pushMessageBuildsTheNotificationThatOpensTheAlerts() {
		AuthHomeTest.home();
		MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
		// handleIntent takes a raw RECEIVE intent: __msg becomes the title, __description the
		// text, __count the number, and event_type 11 picks the speed-limit icon.
		service.handleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "1234")
				.putExtra("google.message_id", "m1").putExtra("__description", "Truck 1").putExtra("__msg", "Speed limit")
				.putExtra("__count", "2").putExtra("lat", "50.02").putExtra("lng", "14.55").putExtra("event_type", "11"));
		// The alert is posted with notification id 1.
		Notification notification = shadowOf(notifications()).getNotification(1);
		assertEquals("Speed limit", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Truck 1", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(2, notification.number);
		assertEquals(R.drawable.notice_speed_limit, notification.getSmallIcon().getResId());
		// A channel named after the app is created for it.
		assertEquals(app.getString(R.string.app_name_ekj) + " channel",
				shadowOf(notifications()).getNotificationChannels().get(0).getName().toString());

		// The content intent opens the alerts screen, which loads the list showing the 142 km/h
		// alert.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		Activity alerts = TestApp.launch(NotificationActivity.class, open);
		TestApp.await(() -> TestApp.screen(alerts).contains("142 km/h"));
	}

	@Test
	public void newPushTokenIsRegisteredAndSentAtSignIn() {
		AuthHomeTest.home();
		MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
		// A new token is saved for the signed-in user on the server and locally.
		service.onNewToken("token-2");
		assertEquals("token-2", Store.user("driver").getString("pushToken"));
		assertEquals("token-2", MyFirebaseMessagingService.getActualRegistrationToken(app));
		service.onNewToken("token-3");
		StubServer.Recorded swap = StubServer.requests().get(StubServer.requests().size() - 1);
		assertEquals("token-2", swap.param("to"));
		// A second token sends the old one as "to" and the new one as "t".
		assertEquals("token-3", swap.param("t"));

		AuthHomeTest.home();
		StubServer.Recorded login = null;
		// Keeps the last login request, the one from the second sign-in.
		for (StubServer.Recorded r : StubServer.requests()) {
			login = r.path().equals(StubServer.LOGIN) ? r : login;
		}
		// Signing in again sends the current token as "t".
		assertEquals("token-3", login.param("t"));
	}

	@Test
	public void wearRefreshPostsTheUnitCardWithItsActions() {
		HomeActivity home = AuthHomeTest.home();
		// Signing in schedules a repeating alarm for RefreshNotificationService.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(home.getSystemService(AlarmManager.class)).getScheduledAlarms().get(0);
		Intent refresh = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(RefreshNotificationService.class.getName(), refresh.getComponent().getClassName());
		// 20 * 60 * 1000 ms is 20 minutes.
		assertEquals(20 * 60 * 1000, alarm.interval);

		// Play services is absent here: the wearable list cannot be read and the service posts nothing.
		Configuration.set(app, "dormancy.time.from", -1);
		// Built with the alarm's own intent; with dormancy.time.from set to -1, onStartCommand
		// creates a Google API client, unlike the dormancy test below.
		RefreshNotificationService service = Robolectric.buildService(RefreshNotificationService.class, refresh).create().get();
		service.onStartCommand(refresh, 0, 1);
		assertNotNull(service.googleApiClient);
		// Connecting ends without success, and no card is posted.
		TestApp.await(() -> !service.googleApiClient.isConnecting());
		assertFalse(service.googleApiClient.isConnected());
		assertEquals(0, shadowOf(notifications()).size());

		// Creates the card for unit 105 directly; it asks whereIs once and caches the unit's last
		// coordinate.
		service.createNotificationForUnit(105, 14);
		assertEquals(1, StubServer.count("/cnt/mobile/whereIs"));
		assertEquals(49.1947, eu.melrito.util.Configuration.getLastCoordinateByUnitId(app, 105).lat, 1e-6);
		Notification card = shadowOf(notifications()).getNotification(105);
		// The title is the unit name followed by " - ".
		assertEquals("Field tracker 5 - ", card.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// From Android 8 a card without a created channel is dropped.
		assertNotNull(card.getChannelId());
		assertNotNull(notifications().getNotificationChannel(card.getChannelId()));
		NotificationCompat.WearableExtender wear = new NotificationCompat.WearableExtender(card);
		// The wearable background bitmap is 640 pixels wide, and the card carries two actions,
		// remove card first.
		assertEquals(640, wear.getBackground().getWidth());
		assertEquals(2, wear.getActions().size());
		assertEquals(app.getString(R.string.action_button_remove_card), wear.getActions().get(0).getTitle().toString());

		// The same place again within four hours gives no new card.
		notifications().cancelAll();
		service.createNotificationForUnit(105, 14);
		// Unit 105 gets no new card after cancelAll, while unit 101 still gets one.
		assertEquals(0, shadowOf(notifications()).size());
		service.createNotificationForUnit(101, 14);
		assertNotNull(shadowOf(notifications()).getNotification(101));

		// Its "remove card" action takes this unit's card away.
		Intent remove = shadowOf(new NotificationCompat.WearableExtender(shadowOf(notifications()).getNotification(101))
				.getActions().get(0).getActionIntent()).getSavedIntent();
		assertEquals(WearNotificationDeleteService.class.getName(), remove.getComponent().getClassName());
		Robolectric.buildService(WearNotificationDeleteService.class, remove).create().startCommand(0, 1);
		// Running the delete service with that action's intent cancels card 101.
		assertNull(shadowOf(notifications()).getNotification(101));
		// The second action of 105's card leads to the service that opens the splash screen.
		Intent start = shadowOf(wear.getActions().get(1).getActionIntent()).getSavedIntent();
		assertEquals(WearOpenWHomeActivityService.class.getName(), start.getComponent().getClassName());
		Robolectric.buildService(WearOpenWHomeActivityService.class, start).create().startCommand(0, 1);
		Intent splash = shadowOf((android.app.Application) app).getNextStartedActivity();
		assertEquals(SplashScreenActivity.class.getName(), splash.getComponent().getClassName());
		// Started from a service, the splash screen needs FLAG_ACTIVITY_NEW_TASK since no activity
		// task exists.
		assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void dormancyWindowStopsTheWearRefresh() {
		// The unit menu offers the wearable notification (1037) when the wear app is installed. Its
		// action, WearUtil.toogleUnitNotification, waits for the wearable's data items, which need
		// Play services; so only the detection and the dormancy window are run here.
		PackageInfo wear = new PackageInfo();
		wear.packageName = "com.google.android.wearable.app";
		shadowOf(app.getPackageManager()).installPackage(wear);
		HomeActivity home = AuthHomeTest.home();
		// With this package installed, the home fragment sets hasAndroidWear.
		assertTrue(((HomeFragment) home.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName())).hasAndroidWear);

		ActivityController<DormancyActivity> dormancy = Robolectric.buildActivity(DormancyActivity.class).setup();
		// A window from 00:00 to 23:59 covers every minute of the day.
		dormancy.get().timeFrom.setCurrentHour(0);
		dormancy.get().timeFrom.setCurrentMinute(0);
		dormancy.get().timeTo.setCurrentHour(23);
		dormancy.get().timeTo.setCurrentMinute(59);
		dormancy.pause();
		// Pausing saves the end as 23*60+59 = 1439.
		assertEquals(1439, (int) Configuration.getInt(app, "dormancy.time.to", 0));
		RefreshNotificationService service = Robolectric.buildService(RefreshNotificationService.class).create().get();
		service.onStartCommand(new Intent(), 0, 1);
		// Started inside the window, the service returns without creating a Google API client.
		assertNull(service.googleApiClient);
	}
}
