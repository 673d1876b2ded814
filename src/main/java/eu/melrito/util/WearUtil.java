/*
 * Fetches static Google map thumbnails over HTTP and keeps Wearable data items in step with the
 * phone's units. Thumbnails come from signed static-map URLs decoded into bitmaps, with null on
 * failure. Three data paths are written: /unitList holds each unit's title and sensor setting
 * codes, /rtUnitNotificationList holds the ids of units with notifications on, and clearing writes
 * empty maps to both. The writers connect a GoogleApiClient and put their data once connected,
 * while the toggle does a read-modify-write on a background thread because reading existing items
 * blocks.
 */
package eu.melrito.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import eu.melrito.model.unit.Unit;
import eu.shared.Util.UrlSigner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import nv.logistic.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class WearUtil {

    /**
     * Assigned by updateUnitList and clearUnitAndUnitNotificationList, whose onConnected callbacks
     * read this field when they run rather than capturing the client. The toggle method uses its
     * own local client instead.
     */
    public static GoogleApiClient googleApiClient;

    /**
     * Builds a static map request with one marker and lets the service center on it. For 200x100,
     * point 50.1,14.4, zoom 15 and a moving unit it sends
     * size=200x100&markers=color:red%7C50.1,14.4&zoom=15, with %7C being the encoded pipe between
     * style and location.
     */
    public static Bitmap getGoogleMapThumbnail(double lati, double longi, int zoom, int width, int height, boolean stopped) {
        String URL = "http://maps.google.com/maps/api/staticmap?";

        String markerColor = "red";
        if (stopped) {
            markerColor = "green";
        }

        URL += "size=" + width + "x" + height
                + "&markers=color:" + markerColor + "%7C"
                + lati + "," + longi + "&zoom=" + zoom;

        Bitmap bmp = null;

        HttpClient httpclient   = new DefaultHttpClient();
        HttpResponse response;
        InputStream  inputStream;
        // Any IllegalStateException or IOException from signing, the request or reading ends here,
        // and the method returns null. decodeStream also gives null for bytes that are not an
        // image.
        try {
            URL = UrlSigner.getSignedUrl(URL);

            HttpGet getRequest = new HttpGet(URL);

            response            = httpclient.execute(getRequest);
            HttpEntity entity   = response.getEntity();
            inputStream         = entity.getContent();
            bmp                 = BitmapFactory.decodeStream(inputStream);
            inputStream.close();

        } catch (IllegalStateException | IOException e) {
            e.printStackTrace();
        }


        return bmp;
    }

    /**
     * Same request plus an explicit center, so the view can sit on one point while the marker
     * marks the tracked position.
     */
    public static Bitmap getGoogleMapThumbnail(double latiCenter, double longiCenter, double latiTrack, double longiTrack, int zoom, int width, int height, boolean stopped) {
        String URL = "http://maps.google.com/maps/api/staticmap?";

        String markerColor = "red";
        if (stopped) {
            markerColor = "green";
        }

        URL += "size=" + width + "x" + height
                + "&center=" + latiCenter + "," + longiCenter
                + "&markers=color:" + markerColor + "%7C"
                + latiTrack + "," + longiTrack + "&zoom=" + zoom;

        Bitmap bmp = null;

        HttpClient httpClient = new DefaultHttpClient();
        HttpResponse response;
        InputStream  inputStream;
        try {
            URL = UrlSigner.getSignedUrl(URL);

            HttpGet getRequest = new HttpGet(URL);

            response            = httpClient.execute(getRequest);
            HttpEntity entity   = response.getEntity();
            inputStream         = entity.getContent();
            bmp                 = BitmapFactory.decodeStream(inputStream);
            inputStream.close();

        } catch (IllegalStateException | IOException e) {
            e.printStackTrace();
        }


        return bmp;
    }

    /**
     * connect is asynchronous, and the thread then blocks in getPutDataMapRequest, which must not
     * run on the UI thread. Each call flips the unit: present in the list means removed, absent
     * means added. The preference keyed by user nick, "unit.has.notification" and unit id is
     * removed or set to match.
     */
    public static void toogleUnitNotification(final Activity activity, final Unit unit){
        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(activity)
                .addApi(Wearable.API)
                .build();
        googleApiClient.connect();

        final Integer unitId = unit.getId();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // createNew is true, so a missing item yields a fresh empty request rather than
                // null.
                final PutDataMapRequest putDataMapRequest = getPutDataMapRequest("/rtUnitNotificationList", googleApiClient, true);
                final DataMap dataMap = putDataMapRequest.getDataMap();
                ArrayList<Integer> unitIdList = new ArrayList<>();

                // Starts from an empty list when the item exists but has no unitIdList key.
                if (dataMap.containsKey("unitIdList")) {
                    unitIdList = dataMap.getIntegerArrayList("unitIdList");
                }

                if (unitIdList.contains(unitId)) {
                    // unitId is a boxed Integer, so this matches by value: with id 5 it drops the
                    // element 5, whereas an int argument would remove the element at index 5.
                    unitIdList.remove(unitId);
                    dataMap.putIntegerArrayList("unitIdList", unitIdList);

                    final PutDataRequest request = putDataMapRequest.asPutDataRequest();
                    Wearable.DataApi.putDataItem(googleApiClient, request);

                    cz.solledor.nil.util.Configuration.remove(activity, AppState.getUserNick() + "unit.has.notification" + unit.getId());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, activity.getString(R.string.notification_removed), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    unitIdList.add(unitId);
                    dataMap.putIntegerArrayList("unitIdList", unitIdList);

                    final PutDataRequest request = putDataMapRequest.asPutDataRequest();
                    Wearable.DataApi.putDataItem(googleApiClient, request);

                    cz.solledor.nil.util.Configuration.set(activity, AppState.getUserNick() + "unit.has.notification" + unit.getId(), Boolean.TRUE);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, activity.getString(R.string.notification_added), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                googleApiClient.disconnect();
            }
        }).start();
    }

    /**
     * A null list does nothing. The map is built from scratch on connect, so the written item
     * lists only the units passed in.
     */
    public static void updateUnitList(final CopyOnWriteArrayList<Unit> unitList, Context context) {
        if (unitList != null) {

            try {
                googleApiClient = new GoogleApiClient.Builder(context)
                        .addApi(Wearable.API)
                        .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                            @Override
                            public void onConnected(Bundle connectionHint) {

                                PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/unitList");
                                DataMap dataMap = putDataMapRequest.getDataMap();

                                for (Unit unit : unitList) {
                                    ArrayList<Integer> optionSettingList = unit.getOption().getSetting();
                                    // Setting codes are joined with semicolons: [3, 7, 12] gives
                                    // "3;7;12", and a null list gives an empty string.
                                    String sensorsCodesString = "";
                                    if (optionSettingList != null) {
                                        for (int code : optionSettingList) {
                                            if (!sensorsCodesString.isEmpty()) {
                                                sensorsCodesString = sensorsCodesString + ";";
                                            }
                                            sensorsCodesString = sensorsCodesString + String.valueOf(code);
                                        }
                                    }

                                    String[] data = new String[2];
                                    data[0] = unit.getTitle();
                                    data[1] = sensorsCodesString;

                                    // Keyed by the unit id as text, with the title at index 0 and
                                    // the code string at index 1. Units sharing an id overwrite
                                    // one another.
                                    dataMap.putStringArray(unit.getId().toString(), data);
                                }

                                final PutDataRequest putDataRequest = putDataMapRequest.asPutDataRequest();

                                Wearable.DataApi.putDataItem(googleApiClient, putDataRequest);

                            }

                            @Override
                            public void onConnectionSuspended(int cause) {
                            }
                        }).build();

                googleApiClient.connect();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Encodes as PNG, a lossless format for which the quality argument has no effect, and wraps
     * the bytes as an Asset.
     */
    public static Asset createAssetFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
        return Asset.createFromBytes(byteStream.toByteArray());
    }

    /**
     * Blocks on await until all data items are read, so it must run off the UI thread. The first
     * item whose path matches, ignoring case, is copied into an editable request. With no match it
     * returns a new empty request when createNew is true and null otherwise.
     */
    public static PutDataMapRequest getPutDataMapRequest(String path, GoogleApiClient googleApiClient, boolean createNew){
        final DataItemBuffer result = Wearable.DataApi.getDataItems(googleApiClient).await();
        // Items are frozen so they stay usable after the buffer is released below.
        final Iterator<DataItem> iterator = FreezableUtils.freezeIterable(result).iterator();
        PutDataMapRequest request = null;
        while (iterator.hasNext()) {
            DataItem next = iterator.next();
            if (next.getUri().getPath().equalsIgnoreCase(path)) {
                request = PutDataMapRequest.createFromDataMapItem(DataMapItem.fromDataItem(next));
                break;
            }
        }
        result.release();
        if (request == null && createNew) {
            request = PutDataMapRequest.create(path);
        }
        return request;
    }

    /**
     * Once connected, writes empty maps to /unitList and /rtUnitNotificationList, replacing
     * whatever was held at those paths.
     */
    public static void clearUnitAndUnitNotificationList(Context context) {
        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(Wearable.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        // clear unit list
                        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/unitList");
                        PutDataRequest putDataRequest = putDataMapRequest.asPutDataRequest();
                        Wearable.DataApi.putDataItem(googleApiClient, putDataRequest);

                        // clear unitNotification MapList
                        putDataMapRequest = PutDataMapRequest.create("/rtUnitNotificationList");
                        putDataRequest = putDataMapRequest.asPutDataRequest();
                        Wearable.DataApi.putDataItem(googleApiClient, putDataRequest);
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {

                    }
                })
                .build();

        googleApiClient.connect();
    }
}
