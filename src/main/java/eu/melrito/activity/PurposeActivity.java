package eu.melrito.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cz.solledor.nil.BaseFragmentActivity;
import cz.solledor.nil.util.Configuration;

import eu.melrito.dialog.ProgressDialog;
import eu.melrito.model.unit.Unit;
import eu.melrito.util.RequestData;
import eu.melrito.widget.PurposeAdapter;
import eu.shared.Util.ScreenUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import libs.org.json.JSONArray;
import libs.org.json.JSONException;

import nv.logistic.R;

import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;

/**
 * Lets the user pick a purpose from a list loaded from the server. The chosen text goes back to
 * the caller with result code 47821.
 */
public class PurposeActivity extends BaseFragmentActivity implements ExpandableListView.OnChildClickListener {

    public ArrayList purposeList = new ArrayList();
    public Unit unit;
    public PurposeListDownloader task;

    public final void load() {
        // Can be already retained from onRetainCustomNonConfigurationInstance()
        Map retained = (Map) getLastCustomNonConfigurationInstance();
        if (retained == null) {
            // First time - prepare all variables and start task
            unit = getIntent().getExtras().getParcelable("unit");

            task = new PurposeListDownloader(this);
            task.execute();
        } else {
            unit = (Unit) retained.get("retain.unit");
            purposeList = (ArrayList) retained.get("retain.purpose_list");
            task = (PurposeListDownloader) retained.get("retain.task");
            if (task != null) {
                task.setActivity(this);
            } else {
                // Task was already finished before we retain something, so no way to call onTaskCompleted.
                // So we have to prepare data, we have data in purposeList, set it as adapter
                setAdapter();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Unlinking before cancel means a task that finishes anyway never calls back into a closed
        // activity.
        if (task != null) {
            task.setActivity(null);
            task.cancel(true);
        }
        super.onBackPressed();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // This expects each child view to be a TextView holding the purpose text.
        String purpose = ((TextView) v).getText().toString();
        Intent returnIntent = new Intent();
        returnIntent.putExtra("PURPOSE", purpose);
        setResult(47821, returnIntent);
        finish();
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.dialog_title_purpose);

        setContentView(R.layout.activity_purpose);

        // keep screen on?
        ScreenUtil.setKeepScreenOn(this, Configuration.getBoolean(this, "pref_keep_screen_on", false));

        load();
    }

    @Override
    public void onPause() {
        // Unlinking while paused keeps the result from arriving now. onResume links it again, and
        // setActivity delivers it then if the task is already done.
        if (task != null) {
            task.setActivity(null);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (task != null) {
            task.setActivity(this);
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // disconnect activity from task, due Android issue with rotation
        if (task != null) {
            task.setActivity(null);
        }
        Map map = new HashMap();
        map.put("retain.unit", unit);
        map.put("retain.task", task);
        map.put("retain.purpose_list", purposeList);
        return map;
    }

    /**
     * Runs on the main thread from onPostExecute or setActivity. It sets up the list and dismisses
     * the progress dialog shown with tag "1". The delivered task is dropped, so a later resume
     * does not deliver it again.
     */
    public final void onTaskCompleted(ArrayList purposeList) {
        this.purposeList = purposeList;
        task = null;
        setAdapter();
        myDismissDialog(1);
    }

    public final void setAdapter() {
        PurposeAdapter adapter = new PurposeAdapter(this, purposeList);
        ExpandableListView listView = (ExpandableListView) findViewById(R.id.expandableListView);
        listView.setAdapter(adapter);
        listView.setOnChildClickListener(this);
    }

    /**
     * Loads the "last" and "most used" purpose lists. It is kept across rotation and reattached
     * with setActivity.
     */
    public class PurposeListDownloader extends AsyncTask<Void, Void, Boolean> {
        public PurposeActivity activity;
        public ArrayList purposeList = new ArrayList(); // parsed data

        public boolean completed = false;

        public PurposeListDownloader(PurposeActivity activity) {
            this.activity = activity;
        }

        @Override
        public Boolean doInBackground(Void... params) {
            // download
            String url = RequestData.prepareUrl("/cnt/mobile/purposeList", "https://");
            List list = new ArrayList<>();
            // The server needs the current group id as "c" and the unit id as "d".
            list.add(new BasicNameValuePair("c", Configuration.getString(PurposeActivity.this, "set.groupId", "0")));
            list.add(new BasicNameValuePair("d", unit.getId().toString()));
            try {
                Response response = RequestData.getInstance().post(url, list);
                JSONArray jsonArray = new JSONArray(response.body().string());
                parsePurposeList(jsonArray);
            } catch (IOException | JSONException ex) {
                ex.printStackTrace();
            }
            // The result is always true, and onPostExecute never looks at it.
            return true;
        }

        /**
         * notify about completed task, due remember state when changing screen orientation
         */
        public final void notifyActivityTaskCompleted() {
            if (activity != null) {
                activity.onTaskCompleted(purposeList);
            }
        }

        @Override
        public void onPostExecute(Boolean result) {
            completed = true;
            notifyActivityTaskCompleted();
        }

        @Override
        public void onPreExecute() {
            ProgressDialog.newInstance(PurposeActivity.this).show(getSupportFragmentManager(), String.valueOf(1));
        }

        // parse JSON, fill "cards"
        public final void parsePurposeList(JSONArray jsonArray) {
            // An empty top-level array gives no groups at all. Otherwise it must hold at least two
            // arrays, "last" at index 0 and "most used" at index 1.
            if (jsonArray.length() > 0) {
                // prepare last
                JSONArray last = jsonArray.getJSONArray(0);
                ArrayList<String> lastList = new ArrayList<>();
                for (int i = 0; i < last.length(); i++) {
                    lastList.add(last.getString(i));
                }
                if (lastList.size() > 0) {
                    purposeList.add(lastList.toArray(new String[lastList.size()]));
                } else {
                    // An empty list still gets an entry, so both groups are always present
                    // together.
                    purposeList.add(new String[0]);
                }
                // prepare most used
                JSONArray mostUsed = jsonArray.getJSONArray(1);
                ArrayList<String> mostUsedList = new ArrayList<>();
                for (int i = 0; i < mostUsed.length(); i++) {
                    mostUsedList.add(mostUsed.getString(i));
                }
                if (mostUsedList.size() > 0) {
                    purposeList.add(mostUsedList.toArray(new String[mostUsedList.size()]));
                } else {
                    purposeList.add(new String[0]);
                }
            }
        }

        /**
         * set activity reference due remember state when changing screen orientation
         */
        public final void setActivity(PurposeActivity activity) {
            this.activity = activity;

            // A task that finished while unlinked delivers its result as soon as an activity is
            // attached again.
            if (completed) {
                notifyActivityTaskCompleted();
            }
        }
    }
}
