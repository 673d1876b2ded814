/*
 * Builds wearable notifications showing where tracked units are, run as a started service. Outside
 * a configured night-time window, onStartCommand starts a worker thread. That thread connects a
 * GoogleApiClient to the Wearable API, reads a unit id list and per-unit zoom values from data
 * items, and calls createNotificationForUnit for each unit. That method asks the server for the
 * unit's position, and isNewPositionValid checks the result against the time and coordinate stored
 * per unit in Configuration. A notification is built only when that check passes, with map
 * thumbnails whose centre comes from calcEndPoint. The thread calls stopSelf when it reaches the
 * end of its work.
 */
package eu.melrito.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import eu.melrito.activity.SplashScreenActivity;
import eu.melrito.model.Coordinate;
import eu.melrito.util.AppState;
import eu.melrito.util.Battery;
import eu.melrito.util.Configuration;
import eu.melrito.util.RequestData;
import eu.melrito.util.WearUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import libs.org.json.JSONArray;
import libs.org.json.JSONException;

import nv.logistic.R;

import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;

public class RefreshNotificationService extends Service {

    /**
     * Built anew on every start command and used only from the worker thread that command starts.
     */
    public GoogleApiClient googleApiClient;

    public RefreshNotificationService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; the service works only through startService and onStartCommand.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // During the dormancy window nothing is scheduled, and this path never calls stopSelf.
        if (!isDormancy()) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(Wearable.API)
                    .build();

            Runnable runnable = new Runnable() {
                public void run() {

                    // This call blocks for up to 30 seconds, which is why it runs on its own
                    // thread and not on the main thread.
                    googleApiClient.blockingConnect(30, TimeUnit.SECONDS);

                    // A failed connection returns before the stopSelf at the end of run, so the
                    // service keeps running.
                    if (!googleApiClient.isConnected()) {
                        return;
                    }

                    PutDataMapRequest dataMapRequest = WearUtil.getPutDataMapRequest("/rtUnitNotificationList", googleApiClient, false);

                    if (dataMapRequest != null) {
                        DataMap dataMap = dataMapRequest.getDataMap();
                        if (dataMap.containsKey("unitIdList")) {

                            PutDataMapRequest zoomMapRequest = WearUtil.getPutDataMapRequest("/unitZoomList", googleApiClient, false);

                            // Set once outside the loop, so a unit without its own value inherits
                            // the last one found. For example, with units 5 and 7 and only
                            // "batteryLevel_5" = 12 present, both units use zoom 12.
                            int defaultZoom = 14;

                            ArrayList<Integer> unitIdList = dataMap.getIntegerArrayList("unitIdList");

                            for (Integer unitId : unitIdList) {

                                // The per-unit zoom is read from keys named "batteryLevel_" plus
                                // the unit id in the "/unitZoomList" data map.
                                if ((zoomMapRequest != null) && (zoomMapRequest.getDataMap().containsKey("batteryLevel_" + unitId))) {
                                    defaultZoom = zoomMapRequest.getDataMap().getInt("batteryLevel_" + unitId);
                                }

                                createNotificationForUnit(unitId, defaultZoom);
                            }

                        }
                    }

                    // Reached after every unit in the list has been handled, or straight away when
                    // the data item or its "unitIdList" key is missing.
                    stopSelf();
                }
            };

            Thread thread = new Thread(runnable);
            thread.start();
        }

        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Returns true when more than 14400 s (4 h) have passed since the unit's last notification or
     * no coordinate is stored for it. Otherwise it returns true only if the unit moved at least
     * "wear.min.distance" metres (default 100). For example, 60 s after a notification, a move of
     * 80 m gives false.
     */
    public final boolean isNewPositionValid(Coordinate newCoordinate, int unitId) {
        int lastNotifTime = Configuration.getLastNotifTimeByUnitId(this, unitId);

        // Both values are in seconds since the epoch, which matches how createNotificationForUnit
        // stores the notification time.
        int difference = (int) (System.currentTimeMillis() / 1000) - lastNotifTime;

        if (difference > 60 * 60 * 4) {
            return true;
        }

        Coordinate lastCoordinate = Configuration.getLastCoordinateByUnitId(this, unitId);

        if (lastCoordinate == null) {
            return true;
        }

        float[] results = new float[5];
        // Location.distanceBetween writes the distance in metres into results[0]; the array only
        // has to be large enough for its outputs.
        Location.distanceBetween(lastCoordinate.lat, lastCoordinate.lng, newCoordinate.lat, newCoordinate.lng, results);

        int minDistanceDiff = cz.solledor.nil.util.Configuration.getInt(this, "wear.min.distance", 100); //in meters

        float distance = results[0];

        return distance >= minDistanceDiff;
    }

    /**
     * Posts the unit id and the current group id to "/cnt/mobile/whereIs". It expects back a JSON
     * array of [[lat, lng], description, aktZnacka, stop, batLevel, nazov]. An empty array
     * produces no notification.
     */
    public void createNotificationForUnit(int unitId, int defaultZoom) {
        try {
            String uri = "/cnt/mobile/whereIs";
            uri = RequestData.prepareUrl(uri, "https://");

            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("d", String.valueOf(unitId)));
            params.add(new BasicNameValuePair("c", AppState.getActualGroup().getId().toString()));

            Response response = RequestData.getInstance().post(uri, params);

            JSONArray jArr = new JSONArray(response.body().string());

            if (jArr.length() > 0) {

                JSONArray jArrPos = jArr.getJSONArray(0);

                String description = jArr.getString(1);

                double lat = jArrPos.getDouble(0);
                double lng = jArrPos.getDouble(1);

                String aktZnacka = jArr.getString(2);
                int stop = jArr.getInt(3);
                String batLevel = jArr.getString(4);
                String nazov = jArr.getString(5);
                // A stop value of exactly 1 marks the unit as stopped, and that flag is passed to
                // both map thumbnails.
                boolean stopped = stop == 1;

                int zoom = defaultZoom;

                // The offset doubles for each zoom step below 20: zoom 14 gives 2^6 × 6 = 384, and
                // zoom 16 gives 96.
                int zoomMapPx = (int) (Math.pow(2, 20 - zoom) * 6);

                Coordinate coordinate = new Coordinate(lat, lng);

                if (isNewPositionValid(coordinate, unitId)) {

                    // The time and position are stored before any image is fetched, so the
                    // throttle applies even when the bitmap below is null and no notification is
                    // shown.
                    Configuration.setLastNotifTimeForUnit(this, unitId, (int) (System.currentTimeMillis() / 1000));
                    Configuration.setLastCoordinateForUnit(this, unitId, coordinate);

                    // The background map is centred zoomMapPx metres from the unit on bearing
                    // 115°, so the unit sits away from the image centre.
                    Coordinate mapCenter = calcEndPoint(coordinate, zoomMapPx, 115);

                    Bitmap bitmap = WearUtil.getGoogleMapThumbnail(mapCenter.lat, mapCenter.lng, coordinate.lat, coordinate.lng, zoom, 640, 400, stopped);

                    int width = 300;
                    int height = 300;

                    // The large icon uses a fixed zoom of 10 and is centred on the unit itself,
                    // unlike the shifted background.
                    zoom = 10;
                    Bitmap largeIcon = WearUtil.getGoogleMapThumbnail(coordinate.lat, coordinate.lng, coordinate.lat, coordinate.lng, zoom, width, height, stopped);

                    Intent remidIntent = new Intent(this, WearNotificationDeleteService.class);
                    remidIntent.putExtra("unit", unitId);

                    PendingIntent piRemId;
                    // From Android S a PendingIntent must declare its mutability, so that flag is
                    // added only on those versions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // Using unitId as the request code gives each unit its own pending intent.
                        // FLAG_UPDATE_CURRENT then refreshes that unit's "unit" extra without
                        // affecting other units.
                        piRemId = PendingIntent.getService(this, unitId, remidIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    } else {
                        piRemId = PendingIntent.getService(this, unitId, remidIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }

                    NotificationCompat.Action removeAction = new NotificationCompat.Action.Builder(R.drawable.ic_cancel, getString(R.string.action_button_remove_card), piRemId).build();

                    Intent startHomeActiv = new Intent(this, WearOpenWHomeActivityService.class);

                    PendingIntent piStartHomeActiv;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // Request code 0 is shared by all units, since this intent carries no
                        // per-unit data.
                        piStartHomeActiv = PendingIntent.getService(this, 0, startHomeActiv, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    } else {
                        piStartHomeActiv = PendingIntent.getService(this, 0, startHomeActiv, PendingIntent.FLAG_UPDATE_CURRENT);
                    }

                    PendingIntent piStartApp;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        piStartApp = PendingIntent.getActivity(this, 0, new Intent(this, SplashScreenActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    } else {
                        piStartApp = PendingIntent.getActivity(this, 0, new Intent(this, SplashScreenActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
                    }

                    // This action fires the WearOpenWHomeActivityService intent, while tapping the
                    // notification body uses piStartApp to open SplashScreenActivity.
                    NotificationCompat.Action startAppAction = new NotificationCompat.Action.Builder(R.drawable.ic_play, getString(R.string.action_button_start_app), piStartHomeActiv).build();

                    // This builds a second wearable page showing only the description text.
                    Notification badSecondPageNotif = new NotificationCompat.Builder(this)
                            .setContentText(description)
                            .build();

                    NotificationCompat.WearableExtender extender = null;

                    // Without the background bitmap no notification is posted at all, even though
                    // the time and position were already saved.
                    if (bitmap != null) {
                        extender = new NotificationCompat.WearableExtender()
                                .setBackground(bitmap)
                                .setHintHideIcon(false)
                                .addAction(removeAction)
                                .addAction(startAppAction)
                                .addPage(badSecondPageNotif);

                        // The battery icon is added only for a non-empty level, which must be an
                        // integer string.
                        if (!batLevel.isEmpty()) {
                            int imageId = Battery.getBatteryResourceId(Integer.valueOf(batLevel));
                            extender.setContentIcon(imageId);
                        }

                        String channelId = "wear";
                        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                                .setLargeIcon(largeIcon)
                                .setSmallIcon(R.drawable.launcher)
                                .setContentTitle(nazov + " - " + aktZnacka)
                                .setContentIntent(piStartApp)
                                .setContentInfo(description)
                                .extend(extender);

                        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

                        // From Android O a notification is only shown on a registered channel, so
                        // the channel must exist before notify; re-creating it is harmless.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            notificationManager.createNotificationChannel(new NotificationChannel(channelId, getString(R.string.wear_channel), NotificationManager.IMPORTANCE_LOW));
                        }

                        // The unit id is the notification id, so each unit has at most one card,
                        // and a newer position replaces it.
                        notificationManager.notify(unitId, notificationBuilder.build());
                    }
                }

            }

        } catch (IOException | JSONException e) {
            // A failure is printed and ends only this unit, and the caller's loop continues with
            // the next one.
            e.printStackTrace();
        }
    }


    /**
     * Great-circle destination from origin after distance metres on bearing degrees, using an Earth
     * radius of 6371000 m.
     */
    public Coordinate calcEndPoint(Coordinate origin, int distance, double bearing) {

        // M_PI...koeficient do radianov
        double degToRad = 0.017453292519444445;

        // degToRad is π/180, so multiplying converts degrees to radians and dividing at the end
        // converts back.
        double latRad = origin.lat * degToRad;
        double lonRad = origin.lng * degToRad;
        double bearingRad = bearing * degToRad;

        // distance / 6371000.0 is the angular distance in radians. For example, 111195 m from (0,
        // 0) on bearing 0 gives about 0.01745 rad, so the latitude is about 1° and the longitude
        // stays 0.
        double mLatitude = Math.asin(Math.sin(latRad) * Math.cos(distance / 6371000.0) +
                Math.cos(latRad) * Math.sin(distance / 6371000.0) * Math.cos(bearingRad));

        double mLongitude = lonRad + Math.atan2(Math.sin(bearingRad) *
                        Math.sin(distance / 6371000.0) * Math.cos(latRad),
                Math.cos(distance / 6371000.0) - Math.sin(latRad) * Math.sin(mLatitude));

        // The longitude is returned as computed, without wrapping into the −180° to 180° range.
        return new Coordinate(mLatitude / degToRad, mLongitude / degToRad);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reports whether the current local time falls inside the configured quiet window, measured in
     * minutes since midnight. "dormancy.time.from" defaults to 0 (0:00) and "dormancy.time.to"
     * defaults to 360 (6:00). A value of −1 in either setting turns the check off.
     */
    public final boolean isDormancy() {

        int timeFrom;
        int timeTo;

        Calendar calendar = Calendar.getInstance();

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        int now = hour * 60 + minute;

        timeFrom = cz.solledor.nil.util.Configuration.getInt(this, "dormancy.time.from", 0);//0:00:00
        timeTo = cz.solledor.nil.util.Configuration.getInt(this, "dormancy.time.to", 360);//6:00:00

        if (timeFrom == -1 || timeTo == -1) {
            return false;
        }

        boolean dormancy = false;

        // A window with from less than to stays within one day, and both bounds count as dormant.
        // For example, with the defaults, 6:00 (360) is still dormant and 6:01 is not.
        if (timeFrom < timeTo) {
            if (now >= timeFrom && now <= timeTo) {
                dormancy = true;
            }
        } else {
            // Otherwise the window wraps past midnight. For example, with from 1320 (22:00) and to
            // 300 (5:00), minute 1400 and minute 200 are dormant, but minute 600 is not.
            boolean fromTo = (now >= timeFrom && now <= 1440) ? true : false;
            boolean toMidnight = (now >= 0 && now <= timeTo) ? true : false;

            dormancy = fromTo || toMidnight;
        }

        return dormancy;
    }

}
