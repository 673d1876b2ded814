/*
 * Lists notifications for the current group and adds further pages at the bottom as the user
 * scrolls down. onResume requests the first page when nothing is held. onDownloadDataListener
 * turns each row into a MessageNotification and refreshes NotificationAdapter through the base
 * class's listAdapter. A tap stores the notification's object id under "current.chat.user" and
 * asks ChatActivity to change to tab 1. NotificationChatFragment reads that key in onResume to
 * choose its conversation. offset and noMoreData drive paging as on the chat screen, but from the
 * end of the list.
 */
package eu.melrito.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import cz.solledor.nil.BaseListFragment;
import cz.solledor.nil.util.Configuration;
import cz.solledor.nil.util.Formater;

import eu.melrito.activity.ChatActivity;
import eu.melrito.model.MessageNotification;
import eu.melrito.util.AppState;
import eu.melrito.util.RequestData;

import java.util.ArrayList;
import java.util.List;

import libs.org.json.JSONArray;
import libs.org.json.JSONException;

import nv.logistic.R;

import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;

public class NotificationMessageFragment extends BaseListFragment {
    /**
     * The notification most recently opened by a tap, set just before the tab switch.
     */
    public MessageNotification lastClickedMessage;
    public ArrayList notificationMessageList = new ArrayList();
    public View noDataFoundView;
    /**
     * Number of rows counted as shown when the current page was requested, sent as "u".
     */
    public int offset = 0;
    public boolean noMoreData = false;

    public NotificationMessageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    /**
     * Same request as the chat list without the partner id. Request id 1 makes
     * onDownloadDataListener append the page.
     */
    public final void downloadNotificationList(boolean showProgress) {
        List params = new ArrayList();
        params.add(new BasicNameValuePair("c", AppState.getActualGroup().getId().toString()));
        params.add(new BasicNameValuePair("u", String.valueOf(offset)));
        params.add(new BasicNameValuePair("v", String.valueOf(-1)));
        String url = RequestData.prepareUrl("/cnt/mobile/notificationMessageList", "https://");
        executeRequestAsyncJsonArray(url, params, 1, showProgress, this);
    }

    @Override
    public void onDownloadDataListener(Object result, Response response, int requestId) {
        super.onDownloadDataListener(result, response, requestId);
        try {
            // Unlike the chat response, this is a flat array of rows, each passed whole to the
            // MessageNotification constructor.
            JSONArray data = (JSONArray) result;
            int size = data.length();
            // a page shorter than 20 items means there is nothing more to load
            if (requestId == 1) {
                noMoreData = size < 20;
            }
            for (int i = 0; i < size; i++) {
                JSONArray row = data.getJSONArray(i);
                MessageNotification msg = new MessageNotification(row);
                // Id 1 pages go to the end of the list. Id 2 rows go to the front, and the list is
                // then scrolled to just below its headers.
                if (requestId == 1) {
                    notificationMessageList.add(msg);
                } else if (requestId == 2) {
                    notificationMessageList.add(0, msg);
                }
            }
        } catch (JSONException e) {
            // Rows parsed before a malformed one stay in the list, and the display update below
            // still runs.
            e.printStackTrace();
        }
        if (notificationMessageList.size() == 0 && noDataFoundView == null) {
            noDataFoundView = LayoutInflater.from(getActivity())
                    .inflate(R.layout.component_no_data_found, listView, false);
            // Not selectable: the header stands for no item, so a tap on it is no item click.
            listView.addHeaderView(noDataFoundView, null, false);
        } else if (noDataFoundView != null && notificationMessageList.size() > 0) {
            listView.removeHeaderView(noDataFoundView);
        }
        // Created once through the base class. Later pages only notify it, because the adapter
        // holds the same list object.
        if (listAdapter == null) {
            setListAdapter(new NotificationAdapter(notificationMessageList));
        } else {
            ((NotificationAdapter) listAdapter).notifyDataSetChanged();
        }

        if (requestId == 2) {
            // Scrolls to the first item after any header, so rows just inserted at the front are
            // in view.
            listView.setSelectionAfterHeaderView();
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The loading row in place of the last item stands for no conversation the user has seen.
        if (position >= listAdapter.getCount() - 1 && !noMoreData) {
            return;
        }
        lastClickedMessage = (MessageNotification) listAdapter.getItem(position);
        // NotificationChatFragment compares this value with its current partner on resume and
        // reloads when the two differ.
        Configuration.set(getActivity(), "current.chat.user",  lastClickedMessage.getObjectId());
        // The host must be a ChatActivity for the cast to succeed.
        if (getActivity() != null) {
            ((ChatActivity) getActivity()).changeTab(1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered again on every resume, replacing the earlier listener.
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (view.getId() == R.id.list) {
                    // With 20 rows, first visible 12 and 8 visible, 12 + 8 = 20 equals the total,
                    // so the bottom is reached. offset becomes 20 and the next page is requested;
                    // a later callback at the same position sees offset 20 and sends nothing.
                    if (firstVisibleItem + visibleItemCount == totalItemCount) {
                        int shownCount = firstVisibleItem + visibleItemCount;
                        if (offset != shownCount && !noMoreData) {
                            offset = firstVisibleItem + visibleItemCount;
                            downloadNotificationList(false);
                        }
                    }
                }
            }
        });
        // Fetches only when nothing is held and the end hasn't been reached, so returning to this
        // tab keeps the loaded pages.
        if (notificationMessageList.isEmpty() && !noMoreData) {
            downloadNotificationList(true);
        }
    }

    /**
     * Holds the fragment's list by reference and reads the fragment's noMoreData flag, so a notify
     * after either changes redraws the rows.
     */
    public class NotificationAdapter extends BaseAdapter {
        public ArrayList notificationList;

        public NotificationAdapter(ArrayList notificationList) {
            this.notificationList = notificationList;
        }

        public int getCount() {
            return notificationList.size();
        }

        public Object getItem(int i) {
            return notificationList.get(i);
        }

        public long getItemId(int i) {
            return i;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // While more pages may exist, the last position shows an animated loading row. The row
            // has no tag, so the check below inflates a fresh row instead of reusing it.
            if (position >= getCount() - 1 && !noMoreData) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.component_loading_list_progress, parent, false);
                final ImageView image = (ImageView) view.findViewById(R.id.image);
                final AnimationDrawable imageAnim = (AnimationDrawable) image.getDrawable();
                imageAnim.setCallback(image);
                // Passing true as the restart argument resets the animation to its first frame.
                // start is posted so it runs after getView has returned the view.
                imageAnim.setVisible(true, true);
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        imageAnim.start();
                    }
                });
                return view;
            }
            if (convertView == null || convertView.getTag() == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.component_notification_message, parent, false);

                NotifHolder holder = new NotifHolder();
                holder.title = (TextView) convertView.findViewById(R.id.notice_title);
                holder.time = (TextView) convertView.findViewById(R.id.notice_time);
                holder.text = (TextView) convertView.findViewById(R.id.notice_description);
                holder.icon = (ImageView) convertView.findViewById(R.id.notice_icon);
                convertView.setTag(holder);
            }
            MessageNotification notification = (MessageNotification) getItem(position);
            // State 0 gets a pale yellow background. Any other state gets opaque white.
            convertView.setBackgroundColor(notification.getState() == 0 ? Color.argb(255, 255, 251, 211) : Color.WHITE);
            NotifHolder holder = (NotifHolder) convertView.getTag();
            holder.title.setText(notification.getTitle());
            holder.time.setText(Formater.time(notification.getTime(), "dd.MM.yyyy HH:mm"));
            holder.text.setText(notification.getDescription());
            // The image is Base64 text of an encoded bitmap, and null or empty text gives the
            // placeholder avatar. If the bytes don't form a decodable image, decodeByteArray
            // returns null and the icon is cleared.
            if (notification.getImage() != null && !notification.getImage().isEmpty()) {
                byte[] imageBytes = Base64.decode(notification.getImage(), Base64.DEFAULT);
                Bitmap avatar = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                holder.icon.setImageBitmap(avatar);
            } else {
                holder.icon.setImageResource(R.drawable.place_holder_avatar);
            }
            return convertView;
        }
    }

    /**
     * Caches the row's subviews in the view tag, so rebinding a recycled row needs no findViewById
     * calls.
     */
    public static class NotifHolder {
        public TextView title;
        public TextView time;
        public TextView text;
        public ImageView icon;
    }

    @Override
    public void dialogOnBtnClickListener(int id, DialogFragment dialog, int which) {
        super.dialogOnBtnClickListener(id, dialog, which);
        dialog.dismiss();
    }
}
