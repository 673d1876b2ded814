/*
 * Shows one chat conversation with the newest message at the bottom, and loads older messages when
 * the user scrolls to the top. onResume reads the partner's id from Configuration under
 * "current.chat.user". A changed id clears the list and requests the first page through
 * downloadConversationList. onDownloadDataListener puts each returned message at the front of
 * notificationMessageList, refreshes ChatAdapter and scrolls to keep the reader's place, then
 * re-enables loading. The scroll listener uses offset, noMoreData and canLoadNextMessage to decide
 * when to request the next page.
 */
package eu.melrito.fragments;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cz.solledor.nil.BaseFragment;
import cz.solledor.nil.util.Configuration;
import cz.solledor.nil.util.Formater;

import eu.melrito.model.MessageChat;
import eu.melrito.util.AppState;
import eu.melrito.util.RequestData;

import java.util.ArrayList;
import java.util.List;

import libs.org.json.JSONArray;
import libs.org.json.JSONException;

import nv.logistic.R;

import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;

public class NotificationChatFragment extends BaseFragment {
    /**
     * Created on the first result and then kept. Later results only notify it, because it holds
     * notificationMessageList by reference.
     */
    public ChatAdapter adapter;
    public ArrayList notificationMessageList = new ArrayList();
    public ListView listView;
    public View noDataFoundView;
    /**
     * Id of the partner whose conversation is loaded. It starts at 0, and onResume compares it
     * with the stored "current.chat.user" to detect a switch.
     */
    public int currentUserId;
    /**
     * Number of messages already held when the current page was requested. It is sent as "u" and
     * also restores the scroll position after the page is prepended.
     */
    public int offset = 0;
    public boolean noMoreData = false;
    /**
     * Gate for the top-of-list trigger in onScroll. It is cleared when a page is requested and set
     * again only after the result has been shown and scrolled.
     */
    public boolean canLoadNextMessage = false;

    public NotificationChatFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        // Kept in a field because the result handler, the scroll listener and the adapter's
        // loading row all use it, so onCreateView must run before any of them.
        listView = (ListView) view.findViewById(R.id.list);
        return view;
    }

    /**
     * Sends the current partner, group and offset with request id 1, so the result arrives in
     * onDownloadDataListener. showProgress is true only for the first page of a newly selected
     * partner.
     */
    public final void downloadConversationList(boolean showProgress) {
        List params = new ArrayList();
        params.add(new BasicNameValuePair("w", String.valueOf(currentUserId)));
        params.add(new BasicNameValuePair("c", AppState.getActualGroup().getId().toString()));
        params.add(new BasicNameValuePair("u", String.valueOf(offset)));
        params.add(new BasicNameValuePair("v", String.valueOf(-1)));
        String url = RequestData.prepareUrl("/cnt/mobile/chatConversationList", "https://");
        executeRequestAsyncJsonArray(url, params, 1, showProgress, this);
    }

    @Override
    public void onDownloadDataListener(Object result, Response response, int requestId) {
        super.onDownloadDataListener(result, response, requestId);
        try {
            // The response has two elements. Element 0 holds partner data, of which only the first
            // string is used, as the name on incoming messages; element 1 holds the message rows.
            JSONArray userInfo = ((JSONArray) result).getJSONArray(0);
            JSONArray data = ((JSONArray) result).getJSONArray(1);
            int size = data.length();
            // a page shorter than 20 items means there is nothing more to load
            if (requestId == 1) {
                noMoreData = size < 20;
            }
            for (int i = 0; i < size; i++) {
                JSONArray row = data.getJSONArray(i);
                // Each row is [direction flag, id, text]. A flag of 1 marks a message from the
                // partner; any other value marks one sent by this user, labelled with R.string.me.
                boolean isIncomingMsg = (row.getInt(0) == 1);
                int id = row.getInt(1);
                String text = row.getString(2);
                String userName = isIncomingMsg ? userInfo.getString(0) : getString(R.string.me);

                MessageChat msg = new MessageChat(userName, id, text, isIncomingMsg);
                if (requestId == 1) {
                    // Inserting at index 0 puts a page above everything already loaded and
                    // reverses its order: response rows A, B, C end up as C, B, A at the top.
                    notificationMessageList.add(0, msg);
                } else if (requestId == 2) {
                    notificationMessageList.add(0, msg);
                }
            }
        } catch (JSONException e) {
            // A malformed row stops parsing. Rows added before it stay in the list, and the
            // display update below still runs.
            e.printStackTrace();
        }
        // The "no data" view is added as a list header while the list is empty. It is removed when
        // items arrive and the field cleared, so an empty list later shows it again.
        if (notificationMessageList.size() == 0 && noDataFoundView == null) {
            noDataFoundView = LayoutInflater.from(getActivity())
                    .inflate(R.layout.component_no_data_found, listView, false);
            listView.addHeaderView(noDataFoundView);
        } else if (noDataFoundView != null && notificationMessageList.size() > 0) {
            listView.removeHeaderView(noDataFoundView);
            noDataFoundView = null;
        }
        if (adapter == null) {
            adapter = new NotificationChatFragment.ChatAdapter(notificationMessageList);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // Runs once the list has taken the new data. With offset 0 and 20 rows the selection is
        // 19, the newest message. After scrolling up with 20 held, offset is 20; 20 more rows
        // arrive and 40 - 20 - 1 = 19 selects the newest row of the new page, just above the
        // user's previous place.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(adapter.getCount() - offset - 1);
                // Queued from inside the first runnable, so loading is re-enabled only after
                // setSelection has been issued. The top-of-list check is then not acted on while
                // the list still sits at item 0.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        canLoadNextMessage = true;
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered again on every resume, replacing the earlier listener.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (view.getId() == R.id.list) {
                    // Requests older messages only when the first row is visible, the previous
                    // result has been handled, more pages may exist, and the list has grown since
                    // the last request. Repeated callbacks at the top therefore don't resend the
                    // same page.
                    if (firstVisibleItem == 0 && canLoadNextMessage && offset != notificationMessageList.size() && !noMoreData) {
                        canLoadNextMessage = false;
                        offset = notificationMessageList.size();
                        downloadConversationList(false);
                    }
                }
            }
        });
        // Written by NotificationMessageFragment when a notification is tapped. If no value is
        // stored, the default -1 differs from the initial 0, so a download still runs with -1 as
        // "w".
        int newId = Configuration.getInt(getActivity(), "current.chat.user", -1);
        if (currentUserId != newId) {
            currentUserId = newId;
            // Clearing the list and zeroing offset first makes the result start a new conversation
            // instead of being prepended to the previous partner's messages.
            notificationMessageList.clear();
            offset = 0;
            downloadConversationList(true);
        }
    }

    /**
     * Reads the fragment's list by reference and the fragment's noMoreData flag, so both must be
     * up to date before notifyDataSetChanged.
     */
    public class ChatAdapter extends BaseAdapter {
        public ArrayList notificationList;

        public ChatAdapter(ArrayList notificationList) {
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
            // While more pages may exist, position 0 shows an animated loading row in place of the
            // oldest loaded message. Once noMoreData is set, that message is drawn normally.
            if (position == 0 && !noMoreData) {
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
            } else {
                // The loading row carries no tag, so a recycled loading view is inflated afresh
                // instead of being reused as a message row.
                if (convertView == null || convertView.getTag() == null) {
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.component_chat_message, parent, false);

                    NotifHolder holder = new NotifHolder();
                    holder.title = (TextView) convertView.findViewById(R.id.user_name);
                    holder.time = (TextView) convertView.findViewById(R.id.time);
                    holder.text = (TextView) convertView.findViewById(R.id.text);
                    holder.spaceLeft = convertView.findViewById(R.id.spaceLeft);
                    holder.spaceRight = convertView.findViewById(R.id.spaceRight);
                    convertView.setTag(holder);
                }
                MessageChat message = (MessageChat) getItem(position);
                NotifHolder holder = (NotifHolder) convertView.getTag();
                // Exactly one of the two spacers is visible, which lays out incoming and outgoing
                // messages differently in the row.
                if (message.isIncoming()) {
                    holder.spaceRight.setVisibility(View.GONE);
                    holder.spaceLeft.setVisibility(View.VISIBLE);
                } else {
                    holder.spaceRight.setVisibility(View.VISIBLE);
                    holder.spaceLeft.setVisibility(View.GONE);
                }
                holder.title.setText(message.getUserName());
                holder.time.setText(Formater.time(message.getTime(), "dd.MM.yyyy HH:mm"));
                holder.text.setText(message.getText());
                return convertView;
            }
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
        public View spaceLeft;
        public View spaceRight;
    }
}
