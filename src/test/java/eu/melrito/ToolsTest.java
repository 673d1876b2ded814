/*
 * Drives the contract, service, file, trip-request, unit-settings and action-button screens under
 * Robolectric against StubServer, checking both what each screen shows and what StubServer's Store
 * recorded. Each test opens a screen for unit 101 through the TripsTest, RecordsTest and
 * AuthHomeTest helpers, then uses TestApp.await to run the main looper until the asynchronous
 * answers are on screen. Clicks go through real views and dialog buttons, so requests reach the
 * server the way the app sends them. setUp resets server and app state before every test, so no
 * test sees data that another test changed. The class runs with the h1500dp qualifier.
 */
package eu.melrito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;

import eu.melrito.activity.ActionButtonActivity;
import eu.melrito.activity.ContractsActivity;
import eu.melrito.activity.ContractsActivityTablet;
import eu.melrito.activity.FileActivity;
import eu.melrito.activity.HomeActivity;
import eu.melrito.activity.PreferencesTripActivity;
import eu.melrito.activity.ServiceActivity;
import eu.melrito.activity.ServiceActivityTablet;
import eu.melrito.activity.TripRequestActivity;
import eu.melrito.activity.UnitSettingsActivity;
import eu.melrito.component.picker.date.DatePickerDialog;
import eu.melrito.component.picker.time.TimePickerDialog;
import eu.melrito.fragments.ActionButtonListFragmentFragment;
import eu.melrito.fragments.ContractsFragment;
import eu.melrito.fragments.FileFragment;
import eu.melrito.fragments.HomeFragment;
import eu.melrito.fragments.ServiceFragment;
import eu.melrito.stub.Store;
import eu.melrito.stub.StubServer;
import eu.melrito.util.AppState;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import libs.org.json.JSONObject;

import nv.logistic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Issue 8: contracts, services, files, trip requests, unit settings and action buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class ToolsTest {
	/**
	 * Runs before every test: TestApp.fresh waits for leftover AsyncTask work, drops its queued
	 * main-handler messages, restarts StubServer's data and clears the RequestData and AppState
	 * statics.
	 */
	@Before
	public void setUp() {
		TestApp.fresh();
	}

	/**
	 * Reads a parameter of the newest request in StubServer's log, so it needs at least one logged
	 * request; with an empty log the index is -1 and get fails.
	 */
	static String last(String field) {
		return StubServer.requests().get(StubServer.requests().size() - 1).param(field);
	}

	@Test
	public void contractIsAssignedWithATagAndListedAsAssigned() {
		// The contracts list loads in the background, so the test first waits for the last
		// expected contract and then checks the order: the Assigned group with C-101 and its tag
		// H-2024-001, then the Unassigned group.
		FragmentActivity contracts = TripsTest.open(101, ContractsActivity.class, null);
		TestApp.await(() -> TestApp.screen(contracts).contains("Timber transport (C-103)"));
		assertTrue(TestApp.screen(contracts), TestApp.screen(contracts)
				.matches(".*Assigned.*Gravel delivery \\(C-101\\).*H-2024-001.*Unassigned.*Waste removal.*Timber.*"));
		// Typing "timber" filters the list; waiting until "Waste removal" disappears makes sure
		// the filter has been applied before rows are addressed by position.
		RecordsTest.type(contracts, R.id.searchbox, "timber");
		TestApp.await(() -> !TestApp.screen(contracts).contains("Waste removal"));

		ContractsFragment fragment = (ContractsFragment) contracts.getSupportFragmentManager()
				.findFragmentByTag(ContractsFragment.class.getName());
		// getPackedPositionForChild(1, 0) names the first child of group 1, the group listed
		// second. getFlatListPosition turns that into the row index the ListView expects, which
		// after the filter is the Timber transport row.
		fragment.listView.performItemClick(null, fragment.listView.getFlatListPosition(
				android.widget.ExpandableListView.getPackedPositionForChild(1, 0)), 0);
		// Index 0 is chosen in the dialog tagged 34, which in turn shows the assign dialog tagged
		// 35.
		RecordsTest.choose(TestApp.dialog(contracts, 34), 0);
		DialogFragment assign = TestApp.dialog(contracts, 35);
		// A DialogFragment builds its view only after the fragment manager has run it, so the tag
		// field can only be found once getView returns non-null.
		TestApp.await(() -> assign.getView() != null);
		((EditText) assign.getView().findViewById(R.id.eTtag)).setText("H-77");
		assign.getView().findViewById(R.id.btn_save).performClick();
		// After saving, Timber transport must move above "Unassigned" with the new tag, and the
		// server's second contract assignment must hold that tag.
		TestApp.await(() -> TestApp.screen(contracts).contains("H-77"));
		assertTrue(TestApp.screen(contracts).matches(".*Assigned.*Timber transport.*H-77.*Unassigned.*"));
		assertEquals("H-77", Store.list("contractAssignments").getJSONObject(1).getString("tag"));
	}

	@Test
	public void serviceIsConfirmedWithTheOdometerAndDeleted() {
		HomeActivity home = AuthHomeTest.home();
		HomeFragment list = (HomeFragment) home.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName());
		// showService works on the actual unit in AppState, so the first unit of the home list is
		// made the actual unit before the service screen is opened.
		eu.melrito.util.AppState.setActualUnit((eu.melrito.model.unit.Unit) list.unitList.get(0));
		list.showService();
		Activity service = TestApp.follow(home);
		assertTrue(service instanceof ServiceActivity);
		TestApp.await(() -> TestApp.screen(service).contains("Oil change"));
		ListView rows = ((ServiceFragment) ((FragmentActivity) service).getSupportFragmentManager()
				.findFragmentByTag(ServiceFragment.class.getName())).serviceListView;
		// getView(0, null, rows) builds a new row view on each call. The progress and the buttons
		// are read from such a new view, so the clicks go to the listeners the adapter sets on it.
		assertEquals(78, ((android.widget.ProgressBar) rows.getAdapter().getView(0, null, rows).findViewById(R.id.service_progress)).getProgress());

		rows.getAdapter().getView(0, null, rows).findViewById(R.id.service_confirm).performClick();
		DialogFragment dialog = TestApp.dialog((FragmentActivity) service, 32);
		TestApp.await(() -> dialog.getDialog() != null && dialog.getDialog().isShowing());
		EditText value = dialog.getDialog().findViewById(R.id.service_entered_odometer_value);
		// The odometer field opens filled with 123456. The 11-digit value must be rejected and
		// open the error box. After that, 123456 is accepted and the row is expected to show
		// 153456.
		assertEquals("123456", value.getText().toString());
		value.setText("12345678901");
		dialog.getDialog().findViewById(R.id.service_enter_btn).performClick();
		assertEquals(View.VISIBLE, dialog.getDialog().findViewById(R.id.errors_box).getVisibility());
		value.setText("123456");
		dialog.getDialog().findViewById(R.id.service_enter_btn).performClick();
		TestApp.await(() -> TestApp.screen(service).contains("153456"));
		assertEquals(123456, Store.byId("services", 1).getInt("lastDone"));

		// Deleting the second row must remove "Brake check" from the list and remove service 2
		// from Store, so byId returns null.
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.service_delete).performClick();
		TestApp.await(() -> !TestApp.screen(service).contains("Brake check"));
		assertEquals(null, Store.byId("services", 2));

		// Sends RESULT_CANCELED for the service screen back to the home screen; the test expects
		// the home list of units to be cleared by that result.
		shadowOf(home).receiveResult(service.getIntent(), Activity.RESULT_CANCELED, null);
		assertTrue(list.unitList.isEmpty());
	}

	@Test
	public void photoIsTakenUploadedAndSavedAsADocument() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The camera permission and the camera feature are granted before the preview is clicked;
		// the test then expects the preview click to start an image-capture intent.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
		Activity file = TripsTest.open(101, FileActivity.class, new Intent().putExtra("id", 101).putExtra("type", 2));
		assertEquals("Truck 1", ((TextView) file.findViewById(R.id.file_assigned_to)).getText().toString());
		((Spinner) file.findViewById(R.id.file_type)).setSelection(1);
		assertFalse(file.findViewById(R.id.sendBtn).isEnabled());

		file.findViewById(R.id.file_preview).performClick();
		Intent camera = shadowOf(file).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The photo's output Uri must come from the app's FileProvider authority, not from a plain
		// file Uri.
		assertEquals("nv.logistic.fileprovider", output.getAuthority());
		// The camera app writes the photo to the file behind the provider's Uri.
		File photo = file.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES).listFiles()[0];
		// Writes a 400x300 JPEG into the first file of the app's Pictures directory.
		// listFiles()[0] requires the app to have created that file before it started the camera.
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The shadow content resolver gives the app a new FileInputStream on the photo each time
		// it opens the output Uri, so the picture can be decoded more than once.
		shadowOf(file.getContentResolver()).registerInputStreamSupplier(output, () -> {
			try {
				return new java.io.FileInputStream(photo);
			} catch (java.io.FileNotFoundException e) {
				throw new AssertionError(e);
			}
		});
		// Sends the camera result back; the send button becomes enabled only once the photo has
		// been read.
		shadowOf(file).receiveResult(camera, Activity.RESULT_OK, null);
		TestApp.await(() -> file.findViewById(R.id.sendBtn).isEnabled());
		// a picked file that cannot be opened, then the photo again
		Fragment fragment = ((FragmentActivity) file).getSupportFragmentManager().findFragmentByTag(FileFragment.class.getName());
		// A Uri pointing at a path that does not exist must not leave the preview with a recycled
		// bitmap. Afterwards the real photo is picked again through the provider Uri.
		fragment.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/nonexistent/picture.jpg"))));
		assertFalse(recycledPreview(file));
		fragment.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(output));
		// the server refuses the first send: the preview stays drawable
		Store.byId("docTypes", 2).put("id", 99);
		file.findViewById(R.id.sendBtn).performClick();
		TestApp.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertFalse(recycledPreview(file));
		Store.byId("docTypes", 99).put("id", 2);
		Store.list("files").remove(0);
		ShadowToast.reset();

		// The second send must succeed. The stored file gets a size and a .jpg name, and the
		// document links to it by its ref, is named "Damage.jpg", has doc type 2 and object 101
		// (from the "id" extra). The name field is emptied afterwards.
		RecordsTest.type(file, R.id.file_name, "Damage");
		RecordsTest.type(file, R.id.file_desc, "Scratch on the door");
		file.findViewById(R.id.sendBtn).performClick();
		TestApp.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("The file was uploaded.", ShadowToast.getTextOfLatestToast());
		JSONObject stored = Store.list("files").getJSONObject(0);
		assertTrue(stored.getInt("size") > 0);
		assertTrue(stored.getString("name").endsWith(".jpg"));
		JSONObject document = Store.list("documents").getJSONObject(0);
		assertEquals(stored.getString("ref"), document.getString("file"));
		assertEquals("Damage.jpg", document.getString("name"));
		assertEquals(2, document.getInt("docType"));
		assertEquals(101, document.getInt("objectId"));
		assertEquals("", ((TextView) file.findViewById(R.id.file_name)).getText().toString());
	}

	@Test
	public void tripRequestIsSentWithThePickedArrival() {
		FragmentActivity request = TripsTest.open(101, TripRequestActivity.class, null);
		request.findViewById(R.id.saveBtn).performClick();
		// Saving an empty request must show both messages, joined by a blank line.
		TestApp.await(() -> RecordsTest.errors(request).length() > 0);
		assertEquals("Enter where the trip starts.\n\nEnter the destination.", RecordsTest.errors(request));

		// A cancelled arrival picker leaves the arrival unset.
		request.findViewById(R.id.trip_request_arrival_time).performClick();
		// idleFor lets the date picker fragment be added before it is looked up by its
		// "dateDialog" tag. Cancelling the picker and saving sends a second request without the
		// tr_c parameter.
		TestApp.idleFor(10);
		((DatePickerDialog) request.getSupportFragmentManager().findFragmentByTag("dateDialog")).getDialog().cancel();
		request.findViewById(R.id.saveBtn).performClick();
		// The wait is for the second saveTripRequest call, so the last logged request is the one
		// sent after the cancelled picker.
		TestApp.await(() -> StubServer.count("/cnt/mobile/saveTripRequest") == 2);
		assertFalse(TripsTest.last().params().containsKey("tr_c"));

		request.findViewById(R.id.trip_request_arrival_time).performClick();
		TestApp.idleFor(10);
		// Tomorrow's date goes to onDateSet with Calendar's zero-based month. Setting the date
		// brings up the "timeDialog" picker, which idleFor lets appear; 14:30 must then end the
		// arrival text.
		Calendar next = Calendar.getInstance();
		next.add(Calendar.DAY_OF_MONTH, 1);
		((DatePickerDialog) request.getSupportFragmentManager().findFragmentByTag("dateDialog"))
				.onDateSet(null, next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DAY_OF_MONTH));
		TestApp.idleFor(10);
		((TimePickerDialog) request.getSupportFragmentManager().findFragmentByTag("timeDialog")).onTimeSet(null, 14, 30);
		assertTrue(((TextView) request.findViewById(R.id.trip_request_arrival_time)).getText().toString().endsWith("14:30"));
		RecordsTest.type(request, R.id.trip_request_origin, "Prague");
		RecordsTest.type(request, R.id.trip_request_destination, "Vienna");
		RecordsTest.type(request, R.id.trip_request_crew, "Jan, Petra");
		request.findViewById(R.id.saveBtn).performClick();
		// A successful save finishes the screen. The stored request must end after it starts.
		TestApp.await(request::isFinishing);
		JSONObject stored = Store.list("tripRequests").getJSONObject(0);
		assertEquals("Vienna", stored.getString("destination"));
		assertTrue(stored.getLong("arrival") > stored.getLong("departure"));
	}

	@Test
	public void unitSettingsAreSavedAndShownOnTheNextLoad() {
		// RecordsTest.unitMenu opens the home screen for unit 101 and runs menu item 1032 on it;
		// follow then creates the screen that was started, which must be the unit settings screen.
		HomeActivity home = RecordsTest.unitMenu(101, 1032);
		Activity settings = TestApp.follow(home);
		assertTrue(settings instanceof UnitSettingsActivity);
		TestApp.await(() -> TestApp.screen(settings).contains("FM-Tco4 (03.28.07)"));
		SwitchCompat gprs = settings.findViewById(R.id.gprs);
		assertTrue(gprs.isChecked());
		// The GPRS switch starts checked; one click turns it off, so the server stores gprs 0.
		// Spinner index 1 of fuel2 is stored as fuelType2 2.
		gprs.performClick();
		RecordsTest.type(settings, R.id.title, "Truck One");
		((Spinner) settings.findViewById(R.id.fuel2)).setSelection(1);
		settings.findViewById(R.id.btn_save).performClick();
		TestApp.await(settings::isFinishing);
		// Saving finishes the settings screen with RESULT_OK, and unit 101 in Store gets the new
		// title, GPRS flag and fuel type.
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		JSONObject unit = Store.byId("units", 101);
		assertEquals("Truck One", unit.getString("title"));
		assertEquals(0, unit.getInt("gprs"));
		assertEquals(2, unit.getJSONObject("setting").getInt("fuelType2"));

		// A new screen started with the same intent must load the saved values: the switch off and
		// "Diesel" chosen. A 3-digit IMEI is then rejected because 15 digits are required.
		Activity again = TestApp.launch(UnitSettingsActivity.class, settings.getIntent());
		TestApp.await(() -> TestApp.screen(again).contains("FM-Tco4"));
		assertFalse(((SwitchCompat) again.findViewById(R.id.gprs)).isChecked());
		assertEquals("Diesel", ((Spinner) again.findViewById(R.id.fuel2)).getSelectedItem());
		RecordsTest.type(again, R.id.imei, "123");
		again.findViewById(R.id.btn_save).performClick();
		TestApp.await(() -> RecordsTest.errors(again).length() > 0);
		assertEquals("The IMEI has 15 digits.", RecordsTest.errors(again));
	}

	@Test
	public void actionButtonIsActivatedAndThePollSeesItDone() {
		FragmentActivity buttons = TripsTest.open(101, ActionButtonActivity.class, null);
		TestApp.await(() -> TestApp.screen(buttons).contains("Engine block"));
		ListView list = ((ActionButtonListFragmentFragment) buttons.getSupportFragmentManager()
				.findFragmentByTag(ActionButtonListFragmentFragment.class.getName())).getListView();
		// Clicks row 0 on a newly built view, then chooses index 1 in the dialog tagged 38. The
		// server sets button 1 to state 2, and the request carried s=1.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		RecordsTest.choose(TestApp.dialog(buttons, 38), 1);
		TestApp.await(() -> Store.byId("actionButtons", 1).getInt("state") == 2);
		assertEquals("1", last("s"));
		// While the button's request is pending, the row's progress bar is visible.
		TestApp.await(() -> list.getAdapter().getView(0, null, list).findViewById(R.id.progressBar).getVisibility() == View.VISIBLE);

		// idleFor moves the main looper clock ahead 15 s and runs whatever was posted with that
		// delay. The test then expects the server state to reach 8 and the row's progress bar to
		// be hidden.
		TestApp.idleFor(15000);
		TestApp.await(() -> Store.byId("actionButtons", 1).getInt("state") == 8);
		TestApp.await(() -> list.getAdapter().getView(0, null, list).findViewById(R.id.progressBar).getVisibility() == View.GONE);
	}

	/**
	 * True only when the preview holds a BitmapDrawable whose bitmap is recycled; an empty preview
	 * or any other drawable gives false.
	 */
	static boolean recycledPreview(Activity file) {
		android.graphics.drawable.Drawable preview = ((ImageView) file.findViewById(R.id.file_preview)).getDrawable();
		return preview instanceof BitmapDrawable && ((BitmapDrawable) preview).getBitmap().isRecycled();
	}

	@Test
	public void actionButtonsPausedBeforeTheirListPollOnceResumed() {
		// The trip settings screen is opened first so that AppState holds the actual group and
		// unit that the extras below copy. The action button screen is then created, resumed and
		// paused without ever being made visible.
		TripsTest.open(101, PreferencesTripActivity.class, null);
		ActivityController<ActionButtonActivity> buttons = Robolectric.buildActivity(ActionButtonActivity.class,
				new Intent().putExtra("group", AppState.getActualGroup()).putExtra("unit", AppState.getActualUnit()))
				.create().start().postCreate(null).resume().pause();
		// After a second of real time paused, the screen is resumed. Moving the clock 15 s must
		// still leave exactly one updateActionButtonList request in StubServer's log.
		TestApp.settle(1000);
		buttons.resume().visible();
		TestApp.await(() -> TestApp.screen(buttons.get()).contains("Engine block"));
		TestApp.idleFor(15000);
		TestApp.settle(1000);
		assertEquals(1, StubServer.count("/cnt/mobile/updateActionButtonList"));
	}

	@Test
	public void scannedTagFillsTheAssignDialogAndTabletsAreDialogs() {
		FragmentActivity contracts = TripsTest.open(101, ContractsActivity.class, null);
		TestApp.await(() -> TestApp.screen(contracts).contains("Timber"));
		ContractsFragment fragment = (ContractsFragment) contracts.getSupportFragmentManager()
				.findFragmentByTag(ContractsFragment.class.getName());
		// Picks group 1, child 0 directly through the adapter and opens the assign dialog without
		// a list click.
		fragment.selectedContract = (eu.melrito.model.Contract) fragment.adapter.getChild(1, 0);
		fragment.showAssignContractDialog();
		DialogFragment assign = TestApp.dialog(contracts, 35);
		TestApp.await(() -> assign.getView() != null);
		// Saving with an empty tag must show the error in the dialog and must add no fragment
		// tagged "1".
		assign.getView().findViewById(R.id.btn_save).performClick();
		TestApp.await(() -> ((TextView) assign.getView().findViewById(R.id.errors)).length() > 0);
		assertEquals("Enter the history tag.", ((TextView) assign.getView().findViewById(R.id.errors)).getText().toString());
		TestApp.idleFor(10);
		assertEquals(null, contracts.getSupportFragmentManager().findFragmentByTag("1"));
		// The scan button starts the ZXing capture activity. The scan result is then handed
		// straight to the fragment with IntentIntegrator's request code and must fill the tag
		// field.
		assign.getView().findViewById(R.id.btn_barcode_reader).performClick();
		TestApp.await(() -> shadowOf(contracts).peekNextStartedActivity() != null);
		assertEquals("com.journeyapps.barcodescanner.CaptureActivity",
				shadowOf(contracts).getNextStartedActivity().getComponent().getClassName());
		fragment.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "QR-55"));
		assertEquals("QR-55", ((EditText) assign.getView().findViewById(R.id.eTtag)).getText().toString());

		// The tablet variants of the contracts and service screens show their titles in their own
		// title view, and the close button finishes the service screen.
		Activity tablet = TripsTest.open(101, ContractsActivityTablet.class, null);
		assertEquals("Contracts", ((TextView) tablet.findViewById(R.id.title)).getText().toString());
		Activity service = TripsTest.open(101, ServiceActivityTablet.class, null);
		assertEquals("Service intervals", ((TextView) service.findViewById(R.id.title)).getText().toString());
		service.findViewById(R.id.close_button).performClick();
		assertTrue(service.isFinishing());
	}
}
