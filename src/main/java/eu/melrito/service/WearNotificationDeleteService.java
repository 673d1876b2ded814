package eu.melrito.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationManagerCompat;

/**
 * The "remove card" action of a unit's wearable notification: the card goes away. The unit stays
 * in the notification list, so a later refresh may show it again.
 */
public class WearNotificationDeleteService extends Service {

    public WearNotificationDeleteService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one without the "unit" extra, cancels nothing; the service still
        // stops.
        if (intent != null && intent.hasExtra("unit")) {
            // RefreshNotificationService posts each unit's notification under the unit id.
            NotificationManagerCompat.from(this).cancel(intent.getIntExtra("unit", 0));
        }
        stopSelf(startId);
        // If the service is killed it is not restarted, so the cancel is not redone.
        return START_NOT_STICKY;
    }
}
