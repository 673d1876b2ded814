/*
 * Handles Firebase Cloud Messaging callbacks by showing a local notification or uploading a token.
 * A message with a non-empty data map goes to sendNotification, which reads its keys, builds a
 * notification that opens NotificationActivity and posts it under a fixed id. A notification
 * payload is only logged. A refreshed token goes to sendRegistrationToServer, which posts the
 * previously stored token and the new one to the server. Once that post returns without an
 * IOException, it stores the new token under "registration_id". getActualRegistrationToken reads
 * the same key, so it returns the last token that was uploaded, not merely the last one received.
 */
package eu.melrito.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import cz.solledor.nil.util.Configuration;

import eu.melrito.BaseNotice;
import eu.melrito.activity.NotificationActivity;
import eu.melrito.util.RequestData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nv.logistic.R;

import org.apache.http.message.BasicNameValuePair;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    /**
     * Reads the value that sendRegistrationToServer saves only after a successful post; until then
     * the "" default comes back.
     */
    public static String getActualRegistrationToken(Context context) {
        return Configuration.getString(context, "registration_id", "");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Message data payload: " + remoteMessage.getData());

            // Only a data payload leads to a visible notification; a message carrying just a
            // notification block reaches the check below and is logged.
            sendNotification(remoteMessage.getData());
        }

        if (remoteMessage.getNotification() != null) {
            Log.e(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String token) {
        Log.e(TAG, "Refreshed token: " + token);

        // The token is not stored here; sendRegistrationToServer stores it only if its upload does
        // not throw an IOException.
        sendRegistrationToServer(token);
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param data FCM data bundle to be displayed.
     */
    public final void sendNotification(Map<String, String> data) {
        // get data
        String title = data.get("__description");
        String text = data.get("__msg");
        // "__msg" becomes the notification title and "__description" the smaller content text, the
        // reverse of what the variable names suggest.
        String countStr = data.get("__count");

        int count = 0;

        // A message without "__count" gets a badge number of 0; a value that is present but not an
        // integer makes Integer.valueOf throw.
        if (countStr != null) {
            count = Integer.valueOf(countStr);
        }

        // "lat", "lng" and "event_type" are required, because parsing a missing value throws
        // before any notification is built.
        Double lat = Double.valueOf(data.get("lat"));
        Double lng = Double.valueOf(data.get("lng"));
        int eventType = Integer.valueOf(data.get("event_type"));

        Resources res = getResources();
        float height = res.getDimension(android.R.dimen.notification_large_icon_height);
        float width = res.getDimension(android.R.dimen.notification_large_icon_width);

        Intent intent = new Intent(getApplicationContext(), NotificationActivity.class);

        // FLAG_CANCEL_CURRENT replaces any earlier pending intent for the same activity and
        // request code, so the newest notification carries a fresh intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, -1, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        String channelId = "";
        // setSmallIcon is called twice, and the later call wins, so the icon shown is element 1 of
        // the array BaseNotice.getTypeResource returns for eventType.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.book_icon)
                        .setContentTitle(text)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setSmallIcon(BaseNotice.getTypeResource(eventType)[1])
                        .setContentIntent(pendingIntent)
                        .setNumber(count)
                        .setWhen(System.currentTimeMillis());

        if (null != title) {
            notificationBuilder.setContentText(title);
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android O a notification posts only to a registered channel, so the channel is
        // created each time before notify; re-creating an existing channel does not change its
        // importance.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String name = getString(R.string.app_name_ekj) + " channel";
            String description = getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            notificationManager.createNotificationChannel(channel);
        }

        // With one fixed id, every incoming message replaces the previous notification instead of
        // adding another one.
        int notificationId = 1;

        notificationManager.notify(notificationId, notificationBuilder.build());
    }


    public final void sendRegistrationToServer(String regId) {
        // The stored token from the last successful upload is sent as "to" next to the new token
        // "t", so the server receives both the old and new values in one request.
        String regIdLocal = Configuration.getString(getApplicationContext(), "registration_id", "");

        String uri = "/cnt/mobile/pushNotification";

        uri = RequestData.prepareUrl(uri, "https://");

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        params.add(new BasicNameValuePair("to", regIdLocal));
        params.add(new BasicNameValuePair("t", regId));

        params.add(new BasicNameValuePair("y", String.valueOf(1)));

        params.add(new BasicNameValuePair("z", String.valueOf(4)));

        params.add(new BasicNameValuePair("a_f", String.valueOf(42)));

        try {
            // The response is closed without being read, so only an IOException counts as failure;
            // any status the server returns is treated as success.
            RequestData.getInstance().post(uri, params).close();

            Log.e("URL", uri + "PARAMETERS: " + params.toString());

            // Saving only after the post means a failed upload leaves the old token stored, and
            // the next refresh sends that same old value as "to" again.
            Configuration.set(getApplicationContext(), "registration_id", regId);

        } catch (IOException e) {
            // The failure is only printed, and no retry is scheduled here.
            e.printStackTrace();
        }
    }

}
