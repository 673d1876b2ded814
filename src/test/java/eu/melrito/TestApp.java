package eu.melrito;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import eu.melrito.stub.StubServer;
import eu.melrito.util.AppState;
import eu.melrito.util.RequestData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Drives the app under Robolectric against the stand-in server: a fresh server state and app state
 * for each test, waiting for background work, following started screens, reading the screen.
 */
public final class TestApp {
	private TestApp() {
	}

	/** Starts the stand-in server once, resets its data and the app's process-wide state. */
	public static void fresh() {
		// Answers of the previous test's background work must not reach this test's main looper.
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Waits at most 10 s of real time for running AsyncTasks; if one still runs after that,
		// the test goes on anyway.
		long end = System.currentTimeMillis() + 10000;
		while (tasks.getActiveCount() > 0 && System.currentTimeMillis() < end) {
			sleep(20);
		}
		((Handler) ReflectionHelpers.callStaticMethod(AsyncTask.class, "getMainHandler")).removeCallbacksAndMessages(null);
		StubServer.start();
		StubServer.reset();
		// These static fields outlive a single test, so clearing them keeps one test's request
		// data, server address, unit and group out of the next.
		RequestData.instance = null;
		AppState.serverAddresse = null;
		AppState.unit = null;
		AppState.group = null;
	}

	/** Runs the main looper until the condition holds (at most 20 s of background work). */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Each round runs 10 ms of looper time before the check, so posted results are handled
			// first. After the deadline the condition still gets one last check before the
			// failure.
			idleFor(10);
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in time");
			}
			// Real sleep, so AsyncTask threads (real threads) can finish; only idleFor moves the
			// looper clock.
			sleep(20);
		}
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// An interrupt fails the test instead of being swallowed.
			throw new AssertionError(e);
		}
	}

	/** Lets background work and the main looper run for the given real time. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		// Even settle(0) runs the looper at least once, because await idles before its first
		// check.
		await(() -> System.currentTimeMillis() > end);
	}

	/** Advances the main looper's clock, running what was posted with a delay. */
	public static void idleFor(long millis) {
		ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** Waits until the activity starts another screen and creates that screen as Android would. */
	public static Activity follow(Activity from) {
		// Peek first and take the intent off the queue only once it exists. getNextStartedActivity
		// removes it, so a second follow waits for the next start.
		await(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			// Only explicit intents can be followed, because the component's class name is loaded
			// directly.
			return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Creates and shows the screen. Its window is shown before it resumes, so that its options menu
	 * exists before a fast stand-in answer arrives (on a device the answer comes long after the
	 * first frame).
	 */
	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		// The intent may be null, as for the launcher screen in Start.
		return Robolectric.buildActivity(type, intent).create().start().postCreate(null).visible().resume().postResume().get();
	}

	/** The dialog shown with the tag, once it is shown. */
	public static DialogFragment dialog(FragmentActivity activity, int tag) {
		// Fragment tags are the decimal string of the int, e.g. tag 34 is found as "34".
		await(() -> activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(tag)) instanceof DialogFragment);
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(tag));
	}

	/** Presses a button (DialogInterface.BUTTON_*) of an alert dialog. */
	public static void press(DialogFragment dialog, int which) {
		await(() -> dialog.getDialog() != null && dialog.getDialog().isShowing());
		((AlertDialog) dialog.getDialog()).getButton(which).performClick();
		// Lets what the click posted run before the caller goes on.
		idleFor(10);
	}

	/** The texts that the screen shows, in layout order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// A view that is not VISIBLE hides its whole subtree; empty texts are left out too.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** The value written to a parcel and read back, as Android keeps saved state and extras. */
	public static <T extends Parcelable> T parcel(T value) {
		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(value, 0);
		// Rewind to the start, or the read would begin after the written data.
		parcel.setDataPosition(0);
		// The value's own class loader is used so that the app's Parcelable class can be found
		// when reading.
		T copy = parcel.readParcelable(value.getClass().getClassLoader());
		parcel.recycle();
		return copy;
	}

	/**
	 * The screen's texts joined with " | ", e.g. "Oil change | 153456".
	 */
	public static String screen(Activity activity) {
		return String.join(" | ", texts(activity.getWindow().getDecorView()));
	}
}
