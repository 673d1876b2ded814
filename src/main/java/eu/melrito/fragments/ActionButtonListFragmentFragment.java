/*
 * Lists action buttons for the actual unit and lets the user change their state through a menu
 * dialog. onCreate requests the full list as request id 1. Its result builds buttonList and the
 * adapter and starts a 15-second poll that requests state updates as request id 2, which only
 * change the state of buttons already in the list. Tapping a row stores the button in
 * currentButton and opens a menu; the choice comes back through dialogOnBtnClickListener and is
 * sent as an update for that button. onPause stops the poll, and onResume restarts it once
 * buttonList exists.
 */
package eu.melrito.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import cz.solledor.nil.BaseListFragment;

import eu.melrito.dialog.MenuDialog;
import eu.melrito.model.ActionButton;
import eu.melrito.model.MenuItem;
import eu.melrito.model.MenuItemGroup;
import eu.melrito.util.AppState;
import eu.melrito.util.RequestData;

import java.util.ArrayList;
import java.util.List;

import libs.org.json.JSONArray;
import libs.org.json.JSONException;

import nv.logistic.R;

import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActionButtonListFragmentFragment extends BaseListFragment {
    /**
     * Raw list of ActionButton filled by parseButtonList. The adapter holds this same list, so
     * updateButtonList changes the adapter's items in place.
     */
    public ArrayList buttonList;
    public ButtonAdapter adapter;
    public Handler timerHandler = new Handler();
    /**
     * Set on each row tap and read by updateActionButtonList(int) when the menu answers.
     */
    public ActionButton currentButton;

    /**
     * Guard for onDownloadDataListener. It is nonzero while a result is being handled, and a
     * result that arrives during that time is dropped, not queued.
     */
    public int semaphore = 0;

    public Runnable timerRunnable = new Runnable() {

        @Override
        public void run() {
            // Reposts itself, so a single post keeps polling every 15000 ms until onPause removes
            // it.
            updateActionButtonList();
            timerHandler.postDelayed(this, 15000);
        }
    };

    @Override
    public void dialogOnBtnClickListener(int dialogId, DialogFragment dialog, int selectedItemId) {
        super.dialogOnBtnClickListener(dialogId, dialog, selectedItemId);

        // Sends the selected item id for currentButton as an update. The reply comes back as
        // request id 2.
        updateActionButtonList(selectedItemId);
        dialog.dismiss();
    }

    public final void downloadButtonList() {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        // Sends the unit id as "d". The reply arrives in onDownloadDataListener as request id 1.
        nvps.add(new BasicNameValuePair("d", AppState.getActualUnit().getId().toString()));
        executeRequestAsyncJsonArray(RequestData.prepareUrl("/cnt/mobile/actionButtonList", "https://"), nvps, 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        downloadButtonList();
    }

    @Override
    public void onDownloadDataListener(Object result, Response response, int requestId) {
        if(semaphore == 0) {
            semaphore++;

            switch (requestId) {
                case 1:
                    // Both the list and the adapter are replaced on every request id 1 result.
                    parseButtonList((JSONArray) result);
                    adapter = new ButtonAdapter(getActivity(), buttonList);
                    setListAdapter(adapter);

                    // Polling starts only after the first list has loaded, because
                    // updateButtonList needs buttonList to exist. While paused, onResume starts it.
                    if (timerHandler != null) {
                        timerHandler.postDelayed(timerRunnable, 15000);
                    }
                    break;

                case 2:
                    updateButtonList((JSONArray) result);
                    break;
            }

            // Both cases end with a redraw, because updateButtonList changes state inside the
            // existing items without notifying the adapter itself.
            adapter.notifyDataSetChanged();
            semaphore--;
        }
    }

    @Override
    public void onListItemClick(ListView parent, View v, int position, long id) {
        super.onListItemClick(parent, v, position, id);

        ArrayList<MenuItemGroup> list = new ArrayList<MenuItemGroup>();
        MenuItemGroup itemGroup = new MenuItemGroup();
        list.add(itemGroup);


        MenuItem lastItem;

        currentButton = (ActionButton) buttonList.get(position);

        // States 1 and 9 offer activate and state 8 offers deactivate, each under item id 1. Any
        // other state offers reset activate (id 3) followed by reset (id 2).
        if(currentButton.getState() == 1 || currentButton.getState() == 9) {
             lastItem = new MenuItem(R.drawable.menu_buttons_activate, getString(R.string.menu_buttons_activate), 1, true);
        }
        else if(currentButton.getState() == 8) {
            lastItem = new MenuItem(R.drawable.menu_buttons_activate, getString(R.string.menu_buttons_deactivate), 1, true);
        }
        else {
            itemGroup.addItem(new MenuItem(R.drawable.menu_buttons_reset_active, getString(R.string.menu_buttons_reset_activate), 3, true));
            lastItem = new MenuItem(R.drawable.menu_buttons_reset, getString(R.string.menu_buttons_reset), 2, true);
        }

        itemGroup.addItem(lastItem);

        // Opened under dialog id 38 with this fragment as the listener, so the choice lands in
        // dialogOnBtnClickListener.
        MenuDialog.newInstance(38, list, this).show(getFragmentManager(), String.valueOf(38));
    }

    @Override
    public void onPause() {
        if(timerHandler != null && timerRunnable != null)
            timerHandler.removeCallbacks(timerRunnable);
        // Setting the handler to null tells onResume to create a new one and restart polling
        // once the first list has loaded; onResume also runs after onCreate.
        timerHandler = null;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(timerHandler == null) {
            timerHandler = new Handler();
            // Without a loaded list there is nothing to update yet, so polling waits for the first
            // request id 1 result.
            if(buttonList != null)
                timerHandler.postDelayed(timerRunnable, 15000);
        }
    }

    public final void parseButtonList(JSONArray json) {
        int length = json.length();

        try {
        // The list is replaced before parsing, so a JSONException leaves only the buttons read
        // before the bad entry; for example, two of five if the third entry fails.
        buttonList = new ArrayList();
        for(int i = 0; i < length; i++) {
            buttonList.add(new ActionButton(json.getJSONArray(i)));
        }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public class ButtonAdapter extends BaseAdapter {
        public Context context;
        public  ArrayList items;

        public ButtonAdapter(Context context,  ArrayList objects) {
            this.context = context;
            this.items = objects;

        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public ActionButton getItem(int position) {
            return (ActionButton) items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every view on the row, including the progress bar in both its
            // states, is set again on each call.
            if(convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.component_action_button, parent, false);
            }

            ActionButton item = getItem(position);

            TextView tv = (TextView) convertView.findViewById(R.id.text);
            tv.setText(item.getName());

            ImageView iv = (ImageView) convertView.findViewById(R.id.icon);
            iv.setImageResource(item.getIcon());

            convertView.findViewById(R.id.background).setBackgroundColor(item.getBackgroundColor());
            convertView.findViewById(R.id.border).setBackgroundColor(item.getBorderColor());

            if(item.showProgress()) {
                convertView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.progressBar).setVisibility(View.GONE);
            }

           return convertView;
        }
    }

    public final void updateActionButtonList() {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("d", AppState.getActualUnit().getId().toString()));
        // Poll request. Unlike the user-triggered update, it sends only the unit id and passes an
        // extra false argument to the request helper.
        executeRequestAsyncJsonArray(RequestData.prepareUrl("/cnt/mobile/updateActionButtonList", "https://"), nvps, 2, false);
    }

    public final void updateActionButtonList(int selectedItemId) {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("d", AppState.getActualUnit().getId().toString()));
        // Identifies the tapped button as "h" and the selected item id as "s".
        nvps.add(new BasicNameValuePair("h", String.valueOf(currentButton.getId())));
        nvps.add(new BasicNameValuePair("s", String.valueOf(selectedItemId)));

        executeRequestAsyncJsonArray(RequestData.prepareUrl("/cnt/mobile/updateActionButtonList", "https://"), nvps, 2);
    }

    public final void updateButtonList(JSONArray buttons) {
        int length = buttons.length();

        try {
            for(int i = 0; i < length; i++) {
                // Each entry is an array whose first value is a button id and whose second is its
                // new state; [[4, 8]] sets button 4 to state 8. Ids not in buttonList are ignored.
                // Because the try covers the whole loop, a JSONException stops all remaining
                // entries.
                JSONArray button = buttons.getJSONArray(i);
                int id = button.getInt(0);
                for (ActionButton actionButton : (ArrayList<ActionButton>) buttonList) {
                    if (actionButton.getId() == id) {
                        actionButton.setState(button.getInt(1));
                        break;
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
