/*
 * Shows the condition text passed in the launching intent as HTML in a web view and lets the user
 * agree or disagree. Agreeing runs a background task that posts the agreement, with the push
 * registration token, to the server while a progress dialog is shown. The task and the dialog flag
 * are handed across configuration changes through a retained map: the task is detached before the
 * old instance goes away and reattached in the next onCreate. When the task finishes,
 * onTaskCompleted dismisses the dialog, clears cookies and returns to HomeActivity. Disagreeing
 * finishes with RESULT_CANCELED.
 */
package eu.melrito.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import cz.solledor.nil.BaseFragmentActivity;

import eu.melrito.dialog.ProgressDialog;
import eu.melrito.service.MyFirebaseMessagingService;
import eu.melrito.util.AppState;
import eu.melrito.util.RequestData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nv.logistic.R;

import org.apache.http.message.BasicNameValuePair;

public class ConditionActivity extends BaseFragmentActivity {
	/**
	 * Kept in a field so it can be passed to the next instance after a configuration change.
	 */
	public ConditionTask task;
	/**
	 * Set once onPreExecute has shown the progress dialog (tag "1"); it stops the dialog being
	 * shown twice and tells onTaskCompleted whether to dismiss it.
	 */
	public boolean shownDialog = false;

	public void onAgree(View v) {
		// Each tap creates and starts a new task.
		task = new ConditionTask(this);
		task.execute();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_condition);
		setTitle(R.string.activity_condition);

		WebView webView = (WebView) findViewById(R.id.webView1);

		// Non-null only when the activity is recreated after a configuration change; the keys must
		// match the ones written in onRetainCustomNonConfigurationInstance.
		@SuppressWarnings("unchecked")
		HashMap<String, Object> retained =
				(HashMap<String, Object>)getLastCustomNonConfigurationInstance();

		if (retained != null) {
			// The retain method always stores a Boolean under this key, so the unboxing has a
			// value to read.
			shownDialog = ((Boolean)retained.get("home.retain.shown_dialog")).booleanValue();
			task = (ConditionTask)retained.get("home.retain.task");
			if (task != null) {
				// Reattaching replays completion: if the task finished while detached,
				// onTaskCompleted runs right here.
				task.setActivity(this);
			}
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			}
		} else {
			Bundle extras = getIntent().getExtras();
			// The intent extra is read only on first creation; after a configuration change the
			// page comes from the saved web view state instead.
			String text = extras.getString("condition");
			String html =
					"<html><head><meta http-equiv=\"Content-Type\" "
							+ "content=\"text/html; charset=utf-8\"></head><body>"
							+ text + "</body></html>";
			webView.loadData(html, "text/html; charset=utf-8", "UTF-8");
		}
	}

	public void onDisagree(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Detaching means an onPostExecute that arrives between instances only sets completed, and
		// the new instance picks it up in setActivity.
		if (task != null) {
			task.setActivity(null);
		}
		HashMap<String, Object> retained
		= new HashMap<String, Object>();
		retained.put("home.retain.task", task);
		retained.put("home.retain.shown_dialog", shownDialog);

		return retained;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		WebView webView = (WebView) findViewById(R.id.webView1);
		// Lets onCreate restore the page after a configuration change instead of rebuilding it
		// from the intent.
		webView.saveState(outState);

		super.onSaveInstanceState(outState);
	}

	public final void onTaskCompleted() {
		if (shownDialog) {
			task = null;
			myDismissDialog(1);
		}
		// FLAG_ACTIVITY_CLEAR_TOP finishes every activity above an existing HomeActivity, this one
		// included.
		RequestData.clearCookies();

		Intent intent = new Intent(this, HomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		AppState.startActivity(this, intent);
	}

	public class ConditionTask extends AsyncTask<Void, Integer, Boolean> {
		public boolean completed;
		public ConditionActivity activity;

		public ConditionTask(ConditionActivity activity) {
			setActivity(activity);
		}

		@Override
		public Boolean doInBackground(Void... params) {
			String url = RequestData.prepareUrl("/cnt/mobile/agreeConditions", "https://");
			List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
			postParams.add(new BasicNameValuePair("y", String.valueOf(1)));
			postParams.add(new BasicNameValuePair("z", String.valueOf(4)));

			String regID = MyFirebaseMessagingService.getActualRegistrationToken(
					ConditionActivity.this);
			postParams.add(new BasicNameValuePair("t", regID));

			postParams.add(new BasicNameValuePair("a_f", String.valueOf(42)));

			try {
				RequestData.getInstance().post(url, postParams);
			} catch (IOException e) {
				e.printStackTrace();
			}

			return true;
		}

		public final void setActivity(ConditionActivity activity) {
			this.activity = activity;
			if (completed) {
				notifyActivityTaskCompleted();
			}
		}

		public final void notifyActivityTaskCompleted() {
			if (null != activity) {
				activity.onTaskCompleted();
			}
		}

		@Override
		public void onPostExecute(Boolean result) {
			// completed is set before notifying, so a later setActivity on a new instance can
			// replay the completion.
			completed = true;
			notifyActivityTaskCompleted();
		}

		@Override
		public void onPreExecute() {
			// activity is non-null here because execute is called right after the constructor sets
			// it.
			if (!activity.shownDialog) {
				ProgressDialog.newInstance(ConditionActivity.this).show(
						getSupportFragmentManager(), String.valueOf(1));
				activity.shownDialog = true;
			}
		}
	}
}
