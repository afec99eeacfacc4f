package com.melvarel.automatiscroll.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the Settings / Deactivate notification up as a foreground service while the floating
 * panel is on.
 */
public class ServiceNotification extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notifications notifications = new Notifications(this);
        startForeground(notifications.getNotificationId(), notifications.gettingNotification());
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
