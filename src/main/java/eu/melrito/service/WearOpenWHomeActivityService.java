package eu.melrito.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import eu.melrito.activity.SplashScreenActivity;

/**
 * The "start app" action of a wearable notification: opens the app on the phone the same way as
 * the notification itself, through the splash screen, which signs in and goes home.
 */
public class WearOpenWHomeActivityService extends Service {

    public WearOpenWHomeActivityService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent start = new Intent(this, SplashScreenActivity.class);
        // A service has no task of its own to start the activity in.
        start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(start);
        // The service only hands over to the activity, so it stops as soon as it has started it.
        stopSelf(startId);
        // If the service is killed it is not restarted, so the app is not opened a second time.
        return START_NOT_STICKY;
    }
}
