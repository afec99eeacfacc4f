/*
 * Exercises the two services and the boot broadcast without opening any activity. Starting the
 * overlay service must start the notification service. That service's foreground notification has
 * two buttons, and each opens the main screen with a different NotiClick flag. Boot must start the
 * overlay service only when the stored switch flag is true, and destroying the overlay service
 * stores a flag.
 */
package com.melvarel.automatiscroll;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.melvarel.automatiscroll.Scrollfloatigbutton.OverlayService;
import com.melvarel.automatiscroll.appactivities.ScrollMainActivity;
import com.melvarel.automatiscroll.notification.ServiceNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private SharedPreferences prefs() {
        return app.getSharedPreferences("EasyAutoScrollerForReadingSharePreference", 0);
    }

    /**
     * Clicks the view with the given id in the inflated notification, lets the main looper run the
     * resulting pending intent, and returns the activity it started, or null if none.
     */
    private Intent click(View notification, int id) {
        notification.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void overlayServiceStartsTheForegroundNotificationWhoseButtonsOpenTheMainScreen() {
        // startCommand(0, 1) passes no flags and start id 1; the notification service must be
        // started by this call.
        Robolectric.buildService(OverlayService.class).create().startCommand(0, 1);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ServiceNotification.class.getName(), started.getComponent().getClassName());

        // Robolectric only records startService calls and does not run the target, so the captured
        // intent is replayed into a real ServiceNotification built here.
        ServiceNotification service = Robolectric.buildService(ServiceNotification.class, started)
                .create().startCommand(0, 1).get();
        assertFalse(shadowOf(service).isForegroundStopped());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // Inflates the notification's RemoteViews into a plain parent so its buttons can be found
        // and clicked.
        View shown = notification.contentView.apply(app, new FrameLayout(app));
        Intent settings = click(shown, R.id.txt_settings), deactivate = click(shown, R.id.txt_deactivate);
        assertEquals(ScrollMainActivity.class.getName(), settings.getComponent().getClassName());
        // Each default is the opposite of the expected value, so a missing extra fails: settings
        // must carry false and deactivate must carry true.
        assertFalse(settings.getBooleanExtra("NotiClick", true));
        assertEquals(ScrollMainActivity.class.getName(), deactivate.getComponent().getClassName());
        assertTrue(deactivate.getBooleanExtra("NotiClick", false));
    }

    @Test
    public void bootStartsTheOverlayServiceOnlyWhenTheServiceSwitchIsStoredOn() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // No switch flag is stored yet, so boot must start nothing.
        assertNull(shadowOf(app).getNextStartedService());

        prefs().edit().putBoolean("SWITCH_SERVICE_ENABLE", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(OverlayService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void stoppingTheOverlayServiceStoresOnlyFirstTimeCall() {
        // destroy runs onDestroy after a started service, and the flag must be written there.
        Robolectric.buildService(OverlayService.class).create().startCommand(0, 1).destroy();
        assertTrue(prefs().getBoolean("ONLY_FIRST_TIME_CALL", false));
    }
}
