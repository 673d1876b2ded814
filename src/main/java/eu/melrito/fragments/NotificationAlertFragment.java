/*
 * Downloads the current group's alerts on the first resume or on a new intent, parses the reply
 * into alertList and shows it through AlertAdapter in listView. alertList is null until the first
 * reply and then acts as the loaded flag, so later resumes keep the list; the adapter outlives
 * view recreation and is attached again in onCreateView. A "no data" header is added while the
 * list is empty and removed once alerts arrive. Tapping a row marks it read and refreshes the rows
 * before the map may open.
 */
package eu.melrito.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cz.solledor.nil.BaseFragment;
import cz.solledor.nil.util.Formater;

import eu.melrito.activity.NoticeMapActivity;
import eu.melrito.model.AlertNotification;
import eu.melrito.model.NotificationAssocObject;
import eu.melrito.util.AppState;
import eu.melrito.util.RequestData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import libs.org.json.JSONArray;
import libs.org.json.JSONException;

import nv.logistic.R;

import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;

/**
 * Alert notifications of the group's units in the order the server sends them. The reply is
 * [assocRows, alertRows]: each alert row names its unit by objectId, which is looked up among the
 * assoc rows. A tapped alert counts as read and, when it has a position, is shown on the notice
 * map.
 */
public class NotificationAlertFragment extends BaseFragment {
    /**
     * List of AlertNotification, replaced whole on each reply; null until the first reply.
     */
    public ArrayList alertList;
    /**
     * Kept across view recreation; it reads alertList directly, so it is only created after
     * alertList has been set.
     */
    public AlertAdapter adapter;
    public ListView listView;
    /**
     * Header shown for an empty list; null whenever no header is attached to the current listView.
     */
    public View noDataFoundView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification_alert, container, false);
        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The "no data" header has no item.
                Object item = parent.getItemAtPosition(position);
                if (item instanceof AlertNotification) {
                    showAlert((AlertNotification) item);
                }
            }
        });
        // A fresh list view carries no header, so a reference to one from an old view is dropped
        // and the next reply adds it again if needed.
        noDataFoundView = null;
        if (adapter != null) {
            listView.setAdapter(adapter);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null list means nothing has been loaded yet. Without a signed-in user the activity
        // is already on its way to sign-in.
        if (alertList == null && !getActivity().isFinishing()) {
            downloadAlertList(true);
        }
    }

    /**
     * A tapped push notification brought the activity back, so the list may hold new alerts.
     */
    public void onActivityNewIntent() {
        downloadAlertList(true);
    }

    /**
     * Sends the current group's id as "c"; request id 1 is the only one used, so the reply handler
     * ignores the id.
     */
    public final void downloadAlertList(boolean showProgress) {
        List params = new ArrayList();
        params.add(new BasicNameValuePair("c", AppState.getActualGroup().getId().toString()));
        String url = RequestData.prepareUrl("/cnt/mobile/notificationList", "https://");
        executeRequestAsyncJsonArray(url, params, 1, showProgress);
    }

    @Override
    public void onDownloadDataListener(Object result, Response response, int requestId) {
        super.onDownloadDataListener(result, response, requestId);
        // Rows are collected in a new list that only replaces alertList after parsing ends.
        ArrayList list = new ArrayList();
        try {
            JSONArray data = (JSONArray) result;
            HashMap assocMap = new HashMap();
            // Assoc rows are read first so each alert row can find its unit in assocMap as it is
            // built; an alert with objectId 7 gets the assoc whose id is 7.
            JSONArray assocRows = data.getJSONArray(0);
            for (int i = 0; i < assocRows.length(); i++) {
                NotificationAssocObject assoc = new NotificationAssocObject(assocRows.getJSONArray(i));
                assocMap.put(assoc.getId(), assoc);
            }
            JSONArray alertRows = data.getJSONArray(1);
            for (int i = 0; i < alertRows.length(); i++) {
                list.add(new AlertNotification(alertRows.getJSONArray(i), assocMap));
            }
        } catch (JSONException e) {
            // A malformed reply keeps the rows parsed before the error; with none parsed the list
            // is empty and the no-data header appears.
            e.printStackTrace();
        }
        alertList = list;
        // Before a view exists only the data is kept; onCreateView attaches the adapter later.
        if (listView == null) {
            return;
        }
        // The null checks keep the header from being added twice or removed when absent.
        if (alertList.size() == 0 && noDataFoundView == null) {
            noDataFoundView = LayoutInflater.from(getActivity())
                    .inflate(R.layout.component_no_data_found, listView, false);
            listView.addHeaderView(noDataFoundView);
        } else if (noDataFoundView != null && alertList.size() > 0) {
            listView.removeHeaderView(noDataFoundView);
            noDataFoundView = null;
        }
        // The first reply creates and attaches the adapter; later ones only notify it, since it
        // reads the just-replaced alertList.
        if (adapter == null) {
            adapter = new AlertAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public final void showAlert(AlertNotification alert) {
        // Any state other than 0 counts as read, so the refresh below paints the row white.
        alert.setState(1);
        adapter.notifyDataSetChanged();
        // Alerts without a valid position are only marked read.
        if (alert.hasValidPosition()) {
            ArrayList notices = new ArrayList();
            notices.add(alert);
            // The map gets a one-notice list and no "unit" extra; NoticeMapFragment takes the
            // timezone of an alert from its assoc object instead.
            Bundle extras = new Bundle();
            extras.putParcelableArrayList("notice.list", notices);
            Intent intent = new Intent(getActivity(), NoticeMapActivity.class);
            intent.putExtras(extras);
            AppState.startActivity(this, intent);
        }
    }

    public class AlertAdapter extends BaseAdapter {

        public int getCount() {
            return alertList.size();
        }

        public Object getItem(int i) {
            return alertList.get(i);
        }

        /**
         * Positions serve as ids, as the alerts carry no stable id here.
         */
        public long getItemId(int i) {
            return i;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated once and then reused; the holder keeps their child views so the
            // lookups run only on inflation.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.component_notification_alert, parent, false);
                AlertHolder holder = new AlertHolder();
                holder.title = (TextView) convertView.findViewById(R.id.notice_title);
                holder.time = (TextView) convertView.findViewById(R.id.notice_time);
                holder.text = (TextView) convertView.findViewById(R.id.notice_description);
                holder.position = (TextView) convertView.findViewById(R.id.position);
                holder.icon = (ImageView) convertView.findViewById(R.id.notice_icon);
                convertView.setTag(holder);
            }
            AlertNotification alert = (AlertNotification) getItem(position);
            AlertHolder holder = (AlertHolder) convertView.getTag();
            // Unread alerts (state 0) get the same pale yellow as unread messages.
            convertView.setBackgroundColor(alert.getState() == 0 ? Color.argb(255, 255, 251, 211) : Color.WHITE);
            NotificationAssocObject assoc = alert.getAssocObject();
            // assoc is null when no assoc row matched the alert's objectId; the title is then
            // empty and the time falls back to the default zone.
            holder.title.setText(assoc != null ? assoc.getTitle() : "");
            // The time is shown in the unit's own time zone when the unit is known.
            holder.time.setText(assoc != null && assoc.getTimezone() != null
                    ? Formater.time(alert.getTime(), "dd.MM.yyyy HH:mm", assoc.getTimezone())
                    : Formater.time(alert.getTime(), "dd.MM.yyyy HH:mm"));
            String text = alert.getDescription();
            // With a description the line reads the type name, a colon and the description;
            // without one, only the type name.
            holder.text.setText(text == null || text.isEmpty()
                    ? alert.getTypeName(getActivity())
                    : alert.getTypeName(getActivity()) + ": " + text);
            holder.position.setText(alert.getPosition());
            holder.icon.setImageResource(alert.getIcon());
            return convertView;
        }
    }

    /**
     * Being static, a holder keeps no reference to the fragment.
     */
    public static class AlertHolder {
        public TextView title;
        public TextView time;
        public TextView text;
        public TextView position;
        public ImageView icon;
    }
}
