/*
 * Shows a map for one unit and locates it by SMS. onCreate opens a progress dialog tagged "1" and
 * starts SmsLocalizationTask. The task posts a localization request, then polls the SMS state
 * every 5 s, changing the dialog's message on each state. After that it polls the unit's location
 * until a fix at or after the send time arrives. Its result returns through onTaskCompleted,
 * onTaskErrorCompleted or the try-again dialog (id 2). The map-type dialog (id 37) and the
 * try-again dialog both report back through dialogOnBtnClickListener.
 */
package eu.melrito.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.m4b.maps.CameraUpdateFactory;
import com.google.android.m4b.maps.model.BitmapDescriptorFactory;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.MarkerOptions;

import cz.solledor.nil.BaseMapFragment;
import cz.solledor.nil.util.Configuration;

import eu.melrito.activity.MapRealtimeActivity;
import eu.melrito.dialog.ConfirmDialog;
import eu.melrito.dialog.MenuDialog;
import eu.melrito.dialog.ProgressStatusDialog;
import eu.melrito.model.LastPosition;
import eu.melrito.model.unit.Unit;
import eu.melrito.util.AppState;
import eu.melrito.util.Formater;
import eu.melrito.util.MapUtil;
import eu.melrito.util.RequestData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import libs.org.json.JSONArray;
import libs.org.json.JSONException;

import nv.logistic.R;

import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SmsLocalizationFragment extends BaseMapFragment {
    /**
     * Holds the running task. It is set to null on completion, on error completion and on detach,
     * so the cancel calls below first check for null.
     */
    public SmsLocalizationTask task;
	public Unit unit;
    public String groupId;
    /**
     * Set by onTaskCompleted and read by showPosition. It stays null until a task finishes
     * successfully.
     */
    public LastPosition position;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Falls back to "0" when no group id is stored. It is sent as parameter "c" in the state
        // and location polls.
        groupId = Configuration.getString(getActivity(), "set.groupId", "0");
		// The hosting activity must have been started with a "unit" parcelable in its extras. The
		// task reads this field when it builds its requests.
		unit = getActivity().getIntent().getExtras().getParcelable("unit");

        task = new SmsLocalizationTask(this, groupId);
        setHasOptionsMenu(true);

        // The dialog is shown under tag "1" before execute, so updateMessage can find it by that
        // tag from the first progress update onward.
        ProgressStatusDialog.newInstance(getString(R.string.progress_loading_label), getString(R.string.progress), this)
                .show(getFragmentManager(), String.valueOf(1));
        task.execute();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.map_sms, menu);
        MenuItem realtimeItem = menu.findItem(R.id.realtime);
        // The realtime item is shown only when the permission preference is true. In fullscreen
        // mode it is moved to the overflow menu.
        realtimeItem.setVisible(Configuration.getBoolean(getActivity(), "pref_permission_realtime", false));
		if (Configuration.getBoolean(getActivity(), "pref_fullscreen", false)) {
		    MenuItemCompat.setShowAsAction(realtimeItem, MenuItem.SHOW_AS_ACTION_NEVER);
		}
        super.onCreateOptionsMenu(menu, inflater);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.layer:
            // The dialog id 37 routes the chosen row back to case 37 of dialogOnBtnClickListener,
            // which uses the row index as the map type.
            MenuDialog.newInstance(37, MapUtil.getMapTypeMenuList(), this)
                    .show(getFragmentManager(), String.valueOf(37));
            return true;
        case R.id.realtime:
            // The realtime activity receives a list holding just this unit, under the key
            // "unit_list".
            ArrayList<Unit> units = new ArrayList<>();
            units.add(unit);
            Bundle args = new Bundle();
            args.putParcelableArrayList("unit_list", units);
            Intent intent = new Intent(getActivity(), MapRealtimeActivity.class);
            intent.putExtras(args);
            AppState.startActivity(this, intent);
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
    
    @Override
    public void dialogOnBtnClickListener(int dialogId, DialogFragment dialog, int which) {
        // The dialog is dismissed first, whichever id and button were used.
        dialog.dismiss();
        switch (dialogId) {
        // Id 2 is the try-again dialog. The positive button starts a new task, because an
        // AsyncTask instance can be executed only once. Any other button cancels and closes the
        // activity.
        case 2:
            if (which == Dialog.BUTTON_POSITIVE) {
                if (task != null) {
                    task.cancel(true);
                }
                task = new SmsLocalizationTask(this, groupId);
                task.execute();
            } else {
                if (task != null) {
                    task.cancel(true);
                }
                /* finish activity */
                getActivity().finish();
            }
            break;

        case 37: // map layers
            // The chosen type is stored under "map.type.new" and applied to the current map at
            // once.
            Configuration.set(getActivity(), "map.type.new", Integer.valueOf(which));
            gMapFrag.getMap().setMapType(which);
            break;
        }
    }

    @Override
    public void onDetach() {
        // Cancelling makes both polling loops stop at their next isCancelled check. AsyncTask then
        // calls onCancelled instead of onPostExecute.
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        super.onDetach();
    }

    public final void showTryAgainDialog() {
        ConfirmDialog.newInstance(2, getString(R.string.error_occured_loading_title), getString(R.string.error_msg),
                this).show(getFragmentManager(), String.valueOf(2));
    }

    /**
     * Reached when the SMS state ended at 5. It closes the progress dialog and shows a toast
     * instead of a marker.
     */
    public final void onTaskErrorCompleted() {
        task = null;

        myDismissDialog(1);
        Toast.makeText(getActivity(), R.string.error_sms_sent, Toast.LENGTH_LONG).show();
    }

    /**
     * Stores the fix before showPosition runs, because showPosition reads the position field
     * rather than a parameter.
     */
    public void onTaskCompleted(LastPosition lastPosition) {
        task = null;
        position = lastPosition;
        myDismissDialog(1);

        showPosition();
    }

    public final void showPosition() {
        // With no position, nothing is drawn.
        if (position != null) {
            String text = "<img src='ic_time'> "
                    + cz.solledor.nil.util.Formater.time(position.getTime(),
                            cz.solledor.nil.util.Formater.getFormat(getActivity(), Formater.DATE_TIME_SECOND),
                            unit.getSetting().timezone);
            text += "<br />";
            text += "<img src='ic_location'> " + position.getPosition();
            
            // The snippet holds the fix time, formatted in the unit's timezone, and the position
            // text. Coordinates are taken for the map's current type, for both the marker and the
            // camera.
            Marker marker = gMapFrag.getMap().addMarker(new MarkerOptions()
                    .title(unit.getTitle())
                    .position(position.getLatLng(gMapFrag.getMap().getMapType()))
                    .snippet(text)
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_ball_green)));
            gMapFrag.getMapWrapperLayout().addMarkerToMarkelList(marker);
            // Zooms to level 15 over 1000 ms.
            gMapFrag.getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(position.getLatLng(gMapFrag.getMap().getMapType()), 15), 1000, null);
        }
    }
    
    /**
     * Background task, which send request to server, read message and update progress dialog.
     */
    public class SmsLocalizationTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Every construction in this fragment passes the enclosing fragment here. The inner-class
         * code also uses that fragment's unit directly.
         */
        public SmsLocalizationFragment fragment;
        public String groupId;
        /**
         * Both stay null when the send request fails. A null timeSent is what makes doInBackground
         * return false.
         */
        public Integer timeSent, smsId;
        public LastPosition lastPosition;
        /**
         * The last SMS state code. onProgressUpdate reads this field, not its varargs, and values
         * 1 to 5 are handled.
         */
        public int progress;

        public SmsLocalizationTask(SmsLocalizationFragment fragment, String groupId) {
            this.fragment = fragment;
            this.groupId = groupId;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
        
        @Override
        public Boolean doInBackground(Void... params) {
            // IO and JSON errors are caught inside the call, so failure shows up only as a null
            // timeSent.
            sentLocalizationSms();

            if (timeSent != null) {
                progress = 1;
                publishProgress();

                checkSmsState();

                // Publishes the final state, so the dialog reads "waiting for location" while
                // getLocation polls. State 5 (SMS not delivered) brings no fix to wait for.
                publishProgress();

                if (progress != 5) {
                    getLocation();
                }
                return true;
            }
            return false;
        }

        @Override
        public void onProgressUpdate(Void... progress) {
            // States 3 and 4 share one message. State 5 and any other code leave the current text
            // in place.
            switch (this.progress) {
            case 1: // waiting to sent
                updateMessage(getString(R.string.sms_waiting_to_sent));
                break;

            case 2: // waiting for reply
                updateMessage(getString(R.string.sms_waiting_for_reply));
                break;

            case 3: // waiting for location
            case 4:
                updateMessage(getString(R.string.sms_waiting_for_location));
                break;
            }
        }

        @Override
        public void onPostExecute(Boolean result) {
            // When the activity is gone, the result is dropped, so no dialog or toast is shown on
            // a detached fragment.
            if (fragment == null || fragment != null && fragment.getActivity() == null) {
                return;
            }
            if (result) {
                notifyActivityTaskCompleted();
            } else {
                showTryAgainDialog();
            }
        }

        /**
         * Requests the Sms Localization and reads its send time and sms id.
         */
        public final void sentLocalizationSms() {
            // The reply is read as a JSON array of [send time, sms id].
            String url = RequestData.prepareUrl("/cnt/mobile/smsLocalization", "https://");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("d", unit.getId().toString()));

            try {
                Response response = RequestData.getInstance().post(url, params);

                JSONArray jArray = new JSONArray(response.body().string());
                timeSent = jArray.getInt(0);
                smsId = jArray.getInt(1);
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }
        
        /**
         * Check status of Sms Localization.
         * Polling for status every 5s
         */
        public final void checkSmsState() {
            progress = 1;
            publishProgress();
            
            String url = RequestData.prepareUrl("/cnt/mobile/smsState", "https://");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("c", groupId));
            params.add(new BasicNameValuePair("q", String.valueOf(smsId)));
            
            // Codes below 3 mean keep waiting. A failed request leaves progress unchanged and
            // retries after the sleep. For example, replies 1, 2, 3 publish three updates and
            // leave the loop about 10 s in.
            while (!isCancelled() && progress < 3) {
                try {
                    Response response = RequestData.getInstance().post(url, params);
                    JSONArray jArray = new JSONArray(response.body().string());
                    progress = jArray.getInt(0);
                    publishProgress();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                }
                // States 3 and 4 leave at once without sleeping. State 5 ends the loop through the
                // while condition.
                if (progress == 3 || progress == 4) {
                    break;
                }
                try {Thread.sleep(5 * 1000);} catch (InterruptedException ex) {}
            }
        }

        public final void getLocation() {
            String url = RequestData.prepareUrl("/cnt/mobile/unitLocation", "https://");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("c", groupId));
            params.add(new BasicNameValuePair("d", unit.getId().toString()));
            params.add(new BasicNameValuePair("e", timeSent.toString()));
            
            // Keeps polling until a fix is no older than the send time. With timeSent 1000, a
            // reply time of 990 is an earlier fix, so the loop sleeps 5 s and asks again; a reply
            // time of 1005 ends the loop.
            while (!isCancelled() && (lastPosition == null || lastPosition != null && lastPosition.getTime() < timeSent)) {
                try {
                    Response response = RequestData.getInstance().post(url, params);
                    // The reply is read as [time, latitude, longitude, position text].
                    JSONArray jArray = new JSONArray(response.body().string());
                    Integer time = jArray.getInt(0);
                    Double lat = jArray.getDouble(1);
                    Double lng = jArray.getDouble(2);
                    String position = jArray.getString(3);
                    lastPosition = new LastPosition(time, lat, lng, position, 0);
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
                if (lastPosition != null && lastPosition.getTime() >= timeSent) {
                    break;
                }
                try {Thread.sleep(5 * 1000);} catch (InterruptedException ex) {}
            }
            Log.d("ta", "shgsdhg");
        }
        
            
        public final void notifyActivityTaskCompleted() {
            if (null != fragment) {
                // State 5 takes the error path. Every other state passes the fix collected by
                // getLocation.
                if (progress == 5) {
                    fragment.onTaskErrorCompleted(); // SMS wasn't arrived
                } else {
                    fragment.onTaskCompleted(lastPosition);
                }
            }
        }
        
        /**
         * Returns quietly when the fragment, its manager or the tag-"1" dialog is missing, for
         * example after the dialog was dismissed. It relies on that dialog being a ProgressDialog.
         */
        public final void updateMessage(String message) {
            if (fragment == null) {
                return;
            }
            FragmentManager fm = fragment.getFragmentManager();
            if (fm == null) {
                return;
            }
            DialogFragment frg = (DialogFragment) fm.findFragmentByTag(String.valueOf(1));
            if (frg == null || frg != null && frg.getDialog() == null) {
                return;
            }
            ProgressDialog dlg = (ProgressDialog) frg.getDialog();
            dlg.setMessage(message);
        }
    }
}
