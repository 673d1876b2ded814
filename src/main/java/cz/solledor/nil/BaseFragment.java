package cz.solledor.nil;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cz.solledor.nil.dialog.BaseDialog;

import eu.melrito.Listener.DownloadDataListener;
import eu.melrito.util.RequestData;

import java.io.IOException;
import java.util.List;

import libs.org.json.JSONArray;

import okhttp3.Response;

/**
 * Base of the app's fragments: starts server requests through a FragmentDownloader, receives
 * their results and the buttons of its dialogs.
 */
public class BaseFragment extends Fragment implements BaseDialog.OnButtonClickListener, DownloadDataListener {
	/**
	 * True only while the fragment is created for the first time, false once it was rebuilt from
	 * saved state or its state was saved.
	 */
	public boolean _onCreate = true;
	public boolean _onSaved = false;
	/**
	 * Set by every reply that reaches onDownloadDataListener; nothing in this class resets it.
	 */
	public boolean dataLoaded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		_onCreate = savedInstanceState == null;
		_onSaved = savedInstanceState != null;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		_onCreate = false;
		_onSaved = true;
		super.onSaveInstanceState(outState);
	}

	public void executeRequestAsyncJsonArray(String url, List params, int callId) {
		executeRequestAsyncJsonArray(url, params, callId, true);
	}

	public void executeRequestAsyncJsonArray(String url, List params, int callId, boolean showProgress) {
		executeRequestAsyncJsonArray(url, params, callId, showProgress, this);
	}

	/**
	 * The reply goes to listener, found again by its tag, so it must be in the same fragment
	 * manager as this fragment.
	 */
	public void executeRequestAsyncJsonArray(String url, List params, int callId, boolean showProgress, Fragment listener) {
		startDownloader(FragmentDownloader.newInstance(url, params, callId, showProgress, listenerTag(listener), false), callId);
	}

	public void executeRequestAsyncJsonObject(String url, List params, int callId) {
		startDownloader(FragmentDownloader.newInstance(url, params, callId, true, listenerTag(this), true), callId);
	}

	public static String listenerTag(Fragment listener) {
		// Fragments without a tag are found by class name, so two untagged listeners of one class
		// share a tag.
		return listener.getTag() != null ? listener.getTag() : listener.getClass().getName();
	}

	/**
	 * A downloader of the same call still attached (after a failure) is replaced.
	 */
	public void startDownloader(FragmentDownloader downloader, int callId) {
		startDownloader(getFragmentManager(), downloader, callId);
	}

	public static void startDownloader(FragmentManager manager, FragmentDownloader downloader, int callId) {
		// Null when the fragment is not attached; the request is then dropped and no callback
		// comes.
		if (manager == null) {
			return;
		}
		// One downloader per call id and manager: call 1 gets the tag of the class name followed
		// by 1, call 12 by 12.
		String tag = FragmentDownloader.class.getName() + callId;
		Fragment previous = manager.findFragmentByTag(tag);
		if (previous != null) {
			// The old downloader is removed in its own transaction before the new one is added
			// under the same tag, so the lookup never finds two.
			manager.beginTransaction().remove(previous).commitAllowingStateLoss();
		}
		manager.beginTransaction().add(downloader, tag).commitAllowingStateLoss();
	}

	/**
	 * Posts on the calling thread, so it must not run on the main thread.
	 *
	 * @return the answer, or null when the server did not answer with success
	 */
	public JSONArray executeRequest(String url, List params) throws IOException {
		Response response = RequestData.getInstance().post(url, params);
		if (!response.isSuccessful()) {
			return null;
		}
		// The whole body is read into one string before it is parsed.
		return new JSONArray(response.body().string());
	}

	public void myDismissDialog(int id) {
		// Dialogs are shown with their int id as tag, so the id is turned into that string.
		myDismissDialog(String.valueOf(id));
	}

	public void myDismissDialog(String tag) {
		dismissDialog(getFragmentManager(), tag);
	}

	/**
	 * Dismisses the dialog shown with the tag, if it is still there.
	 */
	public static void dismissDialog(FragmentManager manager, String tag) {
		if (manager == null) {
			return;
		}
		Fragment dialog = manager.findFragmentByTag(tag);
		if (dialog instanceof DialogFragment) {
			((DialogFragment) dialog).dismissAllowingStateLoss();
		}
	}

	@Override
	public void dialogOnBtnClickListener(int requestCode, DialogFragment dialog, int which) {
	}

	@Override
	public void dialogOnDateSetListener(int requestCode, DialogFragment dialog, int year, int month, int day) {
	}

	@Override
	public void onDownloadDataListener(Object data, Response response, int id) {
		// Subclasses overriding this must call super, or dataLoaded stays false.
		dataLoaded = true;
	}

	@Override
	public boolean onFail(int id) {
		return false;
	}

	@Override
	public void onTryAgain(int id) {
	}
}
