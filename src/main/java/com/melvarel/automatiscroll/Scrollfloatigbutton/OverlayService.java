/*
 * Runs as a sticky service whose only start-time work is to launch the notification service on
 * each start command. When it is destroyed, it stores true under the first-time-call key. The
 * preferences editor it needs is created once in onCreate.
 */
package com.melvarel.automatiscroll.Scrollfloatigbutton;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.melvarel.automatiscroll.ConstantVariable;
import com.melvarel.automatiscroll.notification.ServiceNotification;

public class OverlayService extends Service {

    public SharedPreferences preferences;
    public SharedPreferences.Editor editor_pre;

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = getSharedPreferences(ConstantVariable.SHARE_PREFERENCE_NAME, MODE_PRIVATE);
        // Created once here and reused in onDestroy, so onCreate must have run before destruction.
        editor_pre = preferences.edit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        editor_pre.putBoolean(ConstantVariable.KEY_ONLY_FIRST_TIME_CALL, true);
        editor_pre.apply();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start command, and starting an already running service delivers another
        // command to it rather than a second instance.
        Intent serviceIntent = new Intent(OverlayService.this, ServiceNotification.class);
        startService(serviceIntent);

        // The system recreates the service after killing it and may then pass a null intent, which
        // this method never reads.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
