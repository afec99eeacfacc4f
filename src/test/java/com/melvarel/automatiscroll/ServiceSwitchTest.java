/*
 * Drives the main screen's service switch under Robolectric with the overlay and accessibility
 * permissions set each way. The tests check which dialog appears, what each dialog's settings
 * button launches, and what happens when the settings screen returns. A successful switch-on
 * starts the overlay service, broadcasts the show request and stores the switch as on, while
 * switch-off stops both services and broadcasts hide. The tests fix the order of the checks:
 * overlay is asked first and accessibility second, and cancelling either dialog leaves everything
 * off with no service started and nothing broadcast.
 */
package com.melvarel.automatiscroll;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import com.melvarel.automatiscroll.Scrollfloatigbutton.OverlayService;
import com.melvarel.automatiscroll.appactivities.ScrollMainActivity;
import com.melvarel.automatiscroll.notification.NotificationServiceAccess;
import com.melvarel.automatiscroll.notification.ServiceNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceSwitchTest {

    /**
     * Robolectric gives each test a fresh application, so recorded broadcasts, started services
     * and preferences do not leak between tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private SharedPreferences prefs() {
        return app.getSharedPreferences(ConstantVariable.SHARE_PREFERENCE_NAME, 0);
    }

    /**
     * Sets both permission states and the stored preference before the activity is built, so
     * whatever the activity reads during creation already sees them.
     */
    private ScrollMainActivity launch(boolean overlay, boolean accessibility) {
        ShadowSettings.setCanDrawOverlays(overlay);
        setAccessibility(accessibility);
        // Runs AsyncTask work on the calling thread, so background work started by the activity
        // has finished by the time setup returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        prefs().edit().putBoolean("ONLY_FIRST_TIME", false).commit();
        return Robolectric.buildActivity(ScrollMainActivity.class, new Intent(app, ScrollMainActivity.class)).setup().get();
    }

    private void setAccessibility(boolean on) {
        // Grants accessibility by listing the NotificationServiceAccess component in the secure
        // setting, or revokes it by writing an empty list.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                on ? new ComponentName(app, NotificationServiceAccess.class).flattenToString() : "");
    }

    private AlertDialog dialog(String title) {
        // getLatestAlertDialog gives null when no dialog has been shown, so the next line then
        // fails the test with an exception.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idles the main looper so that anything the click posted has run before the test checks
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the switch, confirms the named permission dialog with its positive button, and returns
     * the intent started for a result; tests later hand it back through receiveResult.
     */
    private Intent goToSettings(ScrollMainActivity main, String title) {
        main.ServiceEnableswitch.performClick();
        click(dialog(title), DialogInterface.BUTTON_POSITIVE);
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    /**
     * Returns the hide-or-show extra of the newest broadcast after checking its action; it fails
     * with an index error if nothing was broadcast.
     */
    private String lastPanelBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(ConstantVariable.INTENT_FILTER_ACTION, sent.get(sent.size() - 1).getAction());
        return sent.get(sent.size() - 1).getStringExtra("FLOATING_VIEW_HIDE_OR_SHOW");
    }

    private void assertOffWithoutServiceChange(ScrollMainActivity main) {
        assertFalse(main.ServiceEnableswitch.isChecked());
        // The default is true, so a missing key fails; the switch must have been stored explicitly
        // as false.
        assertFalse(prefs().getBoolean("SWITCH_SERVICE_ENABLE", true));
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStoppedService());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void switchOnWithBothPermissionsStartsServiceAndShowsPanel() {
        ScrollMainActivity main = launch(true, true);
        main.ServiceEnableswitch.performClick();
        assertEquals(OverlayService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("showFloatingView", lastPanelBroadcast());
        assertTrue(prefs().getBoolean("SWITCH_SERVICE_ENABLE", false));
        // With both permissions granted the switch acts at once, and no permission dialog is ever
        // created.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void switchOffStopsBothServicesAndHidesPanel() {
        ScrollMainActivity main = launch(true, true);
        main.ServiceEnableswitch.performClick();
        main.ServiceEnableswitch.performClick();
        // Stopped services are read in the order they were stopped: the overlay service first,
        // then the notification service.
        assertEquals(OverlayService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(ServiceNotification.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("hideFloatingView", lastPanelBroadcast());
        assertFalse(prefs().getBoolean("SWITCH_SERVICE_ENABLE", true));
    }

    @Test
    public void overlayIsAskedFirstAndItsCancelOnlyUnchecks() {
        // Overlay is missing but accessibility is granted, so only the overlay dialog may appear.
        ScrollMainActivity main = launch(false, true);
        main.ServiceEnableswitch.performClick();
        AlertDialog overlay = dialog("Display over other apps");
        assertEquals("Go to settings", overlay.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(overlay, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(overlay.isShowing());
        assertOffWithoutServiceChange(main);
    }

    @Test
    public void accessibilityIsAskedSecondAndItsCancelOnlyUnchecks() {
        // Overlay is granted and accessibility is missing, so the accessibility dialog is the
        // first one shown.
        ScrollMainActivity main = launch(true, false);
        main.ServiceEnableswitch.performClick();
        click(dialog("Accessibility service"), DialogInterface.BUTTON_NEGATIVE);
        assertOffWithoutServiceChange(main);
    }

    @Test
    public void returningFromOverlaySettingsWithOverlayGrantedAsksForAccessibility() {
        ScrollMainActivity main = launch(false, false);
        Intent settings = goToSettings(main, "Display over other apps");
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // The overlay settings intent points at this app's own package through a package: URI.
        assertEquals("package:com.melvarel.automatiscroll", settings.getDataString());

        ShadowSettings.setCanDrawOverlays(true);
        // The result code is RESULT_CANCELED both here and when nothing was granted, so the screen
        // must decide from the current permission state, not from the code.
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        dialog("Accessibility service");
        // Accessibility is still missing, so no service starts yet.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void returningFromAccessibilitySettingsWithItGrantedStartsService() {
        ScrollMainActivity main = launch(true, false);
        Intent settings = goToSettings(main, "Accessibility service");
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, settings.getAction());

        setAccessibility(true);
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(main.ServiceEnableswitch.isChecked());
        assertEquals(OverlayService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("showFloatingView", lastPanelBroadcast());
        assertTrue(prefs().getBoolean("SWITCH_SERVICE_ENABLE", false));
        // The accessibility dialog confirmed earlier must be gone once the service has started.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void returningFromOverlaySettingsWithoutOverlayStartsNothing() {
        ScrollMainActivity main = launch(false, true);
        // Coming back without granting overlay leaves everything off, just as cancelling the
        // dialog does.
        shadowOf(main).receiveResult(goToSettings(main, "Display over other apps"), Activity.RESULT_CANCELED, null);
        assertOffWithoutServiceChange(main);
    }
}
