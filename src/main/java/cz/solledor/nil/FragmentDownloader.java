/*
 * Runs one POST request in the background and hands the parsed JSON result to a listener, using a
 * retained fragment with no view. The factories pack the URL, parameter pairs, call id and flags
 * into the arguments. onCreate unpacks them, onAttach resolves the listener (the activity, or the
 * fragment under the given tag), and onResume starts a Task unless wasExecute is set. The Task
 * optionally shows a progress dialog, posts the request and parses the body. On success it calls
 * onDownloadDataListener; on failure it calls onFail, and when that returns false it shows a retry
 * dialog whose buttons come back to dialogOnBtnClickListener.
 */
package cz.solledor.nil;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.DialogFragment;

import cz.solledor.nil.util.Configuration;

import eu.melrito.Listener.DownloadDataListener;
import eu.melrito.activity.HomeActivity;
import eu.melrito.dialog.ConfirmDialog;
import eu.melrito.dialog.ProgressDialog;
import eu.melrito.util.RequestData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import libs.org.json.JSONArray;
import libs.org.json.JSONException;
import libs.org.json.JSONObject;

import nv.logistic.R;

import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FragmentDownloader extends BaseFragment {

	/**
	 * Incremented only by the four-argument factory; the six-argument one leaves it unchanged.
	 */
	public static int counter = 0;
	public String url;
	public String[] keys;
	public String[] values;
	public boolean showDialog;
	public int id;
	public DownloadDataListener listener;
	public String listenerFragTag;
	/**
	 * Set once state has been saved; onPostExecute then skips the fragment removal transaction.
	 */
	public boolean afterSaveState = false;
	/**
	 * Mirrored into the arguments by onPostExecute, so a fragment rebuilt from those arguments
	 * reads it back in onCreate.
	 */
	public boolean wasExecute = false;
	public boolean returnJsonObject = false;
	public Task task;

	/**
	 * Splits the pairs into parallel key and value arrays, because a Bundle stores string arrays,
	 * not NameValuePair lists; index i of both arrays forms one pair. No listener tag is stored,
	 * so onAttach binds to the activity, and returnJsonObject stays false, so the body is parsed
	 * as a JSONArray.
	 */
	public static FragmentDownloader newInstance(String url, List<NameValuePair> postParams, int callId, Boolean isProgressDialog) {
		FragmentDownloader fragmentDownloader = new FragmentDownloader();
		int length = postParams.size();
		String[] keys = new String[length];
		String[] values = new String[length];
		if (length > 0) {
			for (int i = 0; i < length; i++) {
				keys[i] = postParams.get(i).getName();
				values[i] = postParams.get(i).getValue();
			}
		}
		Bundle data = new Bundle();
		data.putString("url", url);
		data.putStringArray("keys", keys);
		data.putStringArray("values", values);
		data.putInt("id", callId);
		data.putBoolean("showDialog", isProgressDialog);
		fragmentDownloader.setArguments(data);

		counter++;
		return fragmentDownloader;
	}

	/**
	 * Packs the same data plus a listener tag and the parse mode; a non-null tag makes onAttach
	 * look up a fragment under that tag as the listener.
	 */
	public static FragmentDownloader newInstance(String url, List<NameValuePair> postParams, int callId, Boolean isProgressDialog, String listenerTag, boolean returnJSONObject) {
		FragmentDownloader fragmentDownloader = new FragmentDownloader();
		int length = postParams.size();
		String[] keys = new String[length];
		String[] values = new String[length];
		if (length > 0) {
			for (int i = 0; i < length; i++) {
				keys[i] = postParams.get(i).getName();
				values[i] = postParams.get(i).getValue();
			}
		}
		Bundle data = new Bundle();
		data.putString("url", url);
		data.putStringArray("keys", keys);
		data.putStringArray("values", values);
		data.putInt("id", callId);
		data.putBoolean("showDialog", isProgressDialog);
		data.putString("listenerTag", listenerTag);
		data.putBoolean("returnJsonObject", returnJSONObject);
		fragmentDownloader.setArguments(data);

		return fragmentDownloader;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retained, so the fields and the running Task survive configuration changes instead of
		// being rebuilt.
		setRetainInstance(true);
		Bundle data = getArguments();
		if (data != null) {
			url = data.getString("url");
			keys = data.getStringArray("keys");
			values = data.getStringArray("values");
			id = data.getInt("id");
			showDialog = data.getBoolean("showDialog");
			listenerFragTag = data.getString("listenerTag");
			wasExecute = data.getBoolean("wasExecute", false);
			returnJsonObject = data.getBoolean("returnJsonObject", false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume runs on every return to the foreground; the flag makes only the first one start
		// a request.
		if (!wasExecute) {
			task = new Task();
			task.execute();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Bundle bundle = getArguments();
		if (bundle != null) {
			listenerFragTag = bundle.getString("listenerTag");
		}

		// Keeps a listener already given through setListner instead of resolving one.
		if (listener == null) {
			// The resolved object must implement DownloadDataListener, or the cast throws.
			listener = (DownloadDataListener) (listenerFragTag == null ? getActivity() : getFragmentManager().findFragmentByTag(listenerFragTag));
		}
	}

	@Override
	public void onDetach() {
		// Once this is null, onPostExecute skips every listener call.
		listener = null;
		super.onDetach();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The request is abandoned here, and wasExecute stays false, so the next onResume starts a
		// fresh Task.
		afterSaveState = true;
		if (task != null) {
			task.cancel(true);
			task = null;
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		if (showDialog) {
			dismissLoadingDialog();
		}
		super.onDestroy();
	}

	public void dismissLoadingDialog() {
		// Tag "1" matches the tag under which onPreExecute shows the progress dialog.
		myDismissDialog(String.valueOf(1));
	}

	public class Task extends AsyncTask<Void, Void, Void> {
		public boolean success = true;
		public Object data;
		public Response response;

		private Task() {
		}

		@Override
		public Void doInBackground(Void... params) {
			try {
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				// Rebuilds the pairs from the parallel arrays; values needs at least as many
				// entries as keys.
				if (keys.length > 0) {
					for (int i = 0; i < keys.length; i++) {
						list.add(new BasicNameValuePair(keys[i], values[i]));
					}
				}

				response = RequestData.getInstance()
					.post(url, list);

				if (Configuration.isDebugBuild(App.getContext())) {
					Log.e("URL", url);
					Log.e("PARAMS", list.toString());
					Log.e("RESPONSE", response.toString());
				}

				// The body is read once as a string and parsed as a JSONArray by default, or as a
				// JSONObject when the flag is set. A network or parse error sets success to false.
				if (!returnJsonObject) {
					data = new JSONArray(response.body()
						.string());
				} else {
					data = new JSONObject(response.body()
						.string());
				}
			} catch (IOException | JSONException e) {
				success = false;
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPreExecute() {
			if (showDialog) {
				if (getActivity() != null) {
					ProgressDialog.newInstance(FragmentDownloader.this.getClass().getName() + String.valueOf(id))
						.show(getFragmentManager(), String.valueOf(1));
				}
			}
		}

		@Override
		public void onCancelled(Void aVoid) {
			if (showDialog) {
				dismissLoadingDialog();
			}
			super.onCancelled();
		}

		@Override
		public void onCancelled() {
			if (showDialog) {
				dismissLoadingDialog();
			}
			super.onCancelled();
		}

		@Override
		public void onPostExecute(Void aVoid) {
			// Marked for both outcomes, so a failed request is not rerun automatically on resume;
			// a retry goes through onTryAgain instead.
			wasExecute = true;
			if (getArguments() != null) {
				getArguments().putBoolean("wasExecute", true);
			}
			if (success) {
				if (showDialog) {
					dismissLoadingDialog();
				}
				if (!afterSaveState && getFragmentManager() != null) {
					getFragmentManager().beginTransaction().remove(FragmentDownloader.this).commitAllowingStateLoss();
				}
				if (listener != null) {
					listener.onDownloadDataListener(data, response, id);
				}
			} else {
				// Dismissed on failure even when showDialog is false.
				dismissLoadingDialog();
				if (listener != null) {
					// A true result from onFail means the listener handled the error; otherwise
					// the retry dialog appears, but only while the fragment is still added.
					if (!listener.onFail(id)) {
						if (isAdded()) {
							showTryAgainDialog();
						}
					}
				}
			}
		}

		public final void showTryAgainDialog() {
			// Request code 2 and tag "2"; the button result returns through
			// dialogOnBtnClickListener.
			ConfirmDialog.newInstance(2,
				getString(R.string.error_occured_loading_title),
				getString(R.string.error_msg),
				FragmentDownloader.this.getClass()
					.getName() + String.valueOf(id))
				.show(getFragmentManager(), String.valueOf(2));
		}
	}

	@Override
	public void dialogOnBtnClickListener(int requestCode, DialogFragment dialog, int which) {
		dialog.dismissAllowingStateLoss();
		// Positive hands the retry to the listener with the call id. Any other button closes the
		// current activity, unless it is HomeActivity.
		if (which == Dialog.BUTTON_POSITIVE) {
			if (listener != null) {
				listener.onTryAgain(id);
			}
		} else {
			Activity activity = getActivity();
			if (activity != null) {
				if (!activity.getClass()
					.equals(HomeActivity.class)) {
					activity.finish();
				}
			}
		}
	}

	public void setListner(DownloadDataListener listener) {
		this.listener = listener;
	}

}
