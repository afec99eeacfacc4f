/*
 * Robolectric tests of the main screen: the installed-app list and its stored on/off choices, the
 * two switches, the deactivate path from the notification, the overflow menu, themes and the exit
 * dialog. Each launch first stores ONLY_FIRST_TIME as false so the first-run redirect to the
 * instructions is skipped. AsyncTask work runs inline unless a test queues it. Results are read
 * from shared preferences, the started and stopped intents queued on the application shadow, and
 * the views the activity exposes.
 */
package com.melvarel.automatiscroll;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvarel.automatiscroll.appactivities.PrivacyPolicyActivity;
import com.melvarel.automatiscroll.appactivities.ScrollInstructionActivity;
import com.melvarel.automatiscroll.appactivities.ScrollMainActivity;
import com.melvarel.automatiscroll.notification.NotificationServiceAccess;
import com.melvarel.automatiscroll.notification.ServiceNotification;
import com.melvarel.automatiscroll.Scrollfloatigbutton.OverlayService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void loadAppListRightAway() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences(ConstantVariable.SHARE_PREFERENCE_NAME, 0);
    }

    private ScrollMainActivity launch(Intent intent) {
        prefs().edit().putBoolean("ONLY_FIRST_TIME", false).commit();
        return Robolectric.buildActivity(ScrollMainActivity.class, intent).setup().get();
    }

    private ScrollMainActivity main() {
        return launch(new Intent(app, ScrollMainActivity.class));
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Switch stored on, overlay permission granted, and the accessibility service listed in the
     * secure setting, so both Utils permission checks pass.
     */
    private void serviceOnWithPermissions() {
        prefs().edit().putBoolean("SWITCH_SERVICE_ENABLE", true).commit();
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, NotificationServiceAccess.class).flattenToString());
    }

    private int colour(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private void assertTheme(ScrollMainActivity main, int back, int cover, int track, int popup) {
        assertEquals(back, colour(main.ll_main_layout));
        assertEquals(back, colour(main.frameLayRecyview));
        assertEquals(cover, colour(main.view_disable_selected_app));
        // The track's current state drawable is a GradientDrawable, and its colour reflects the
        // theme.
        assertEquals(track, ((GradientDrawable) main.SelectedAppsswitch.getTrackDrawable().getCurrent()).getColor().getDefaultColor());
        assertEquals(popup, main.toolbar.getPopupTheme());
    }

    private void press(AlertDialog dialog, int button, String text) {
        assertEquals(text, dialog.getButton(button).getText().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * With no permissions, requestedPermissions stays null, which is how an app that requests none
     * looks to the list loader.
     */
    private void install(String pkg, String label, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.requestedPermissions = permissions.length == 0 ? null : permissions;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Idles so the adapter lays out rows, then reads each row as label:On or label:Off in screen
     * order.
     */
    private List<String> rows(ScrollMainActivity main) {
        RecyclerView list = main.recyclerviewSelectedApp;
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.app_name);
            rows.add(name.getText() + ":" + ((TextView) list.getChildAt(i).findViewById(R.id.text_selector)).getText());
        }
        return rows;
    }

    @Test
    public void appListShowsAppsRequestingPermissionsSortedWithStoredOnOff() {
        install("org.beta", "Beta", "android.permission.INTERNET");
        install("org.alpha", "Alpha", "android.permission.CAMERA");
        install("org.plain", "Plain");
        prefs().edit().putBoolean("org.beta", true).commit();
        List<Runnable> background = new ArrayList<>();
        // Background tasks are queued instead of run, so the loading text can be checked before
        // the list fills.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        ScrollMainActivity main = main();
        assertEquals(View.VISIBLE, main.LoadingText.getVisibility());
        assertEquals("Loading…", main.LoadingText.getText().toString());

        background.forEach(Runnable::run);
        // Only apps that request permissions are listed, sorted by label; org.plain is left out,
        // and Beta shows On from its stored key.
        assertEquals(List.of("Alpha:Off", "Beta:On"), rows(main));
        assertEquals(View.GONE, main.LoadingText.getVisibility());
        assertNotNull(((ImageView) main.recyclerviewSelectedApp.getChildAt(0).findViewById(R.id.app_icon)).getDrawable());
    }

    @Test
    public void tappingAppRowFlipsOnOffAndStoresIt() {
        install("org.alpha", "Alpha", "android.permission.CAMERA");
        ScrollMainActivity main = main();
        rows(main);
        View row = main.recyclerviewSelectedApp.getChildAt(0).findViewById(R.id.linear_main);

        // Each tap flips the row and writes the new state under the package name key.
        row.performClick();
        assertEquals(List.of("Alpha:On"), rows(main));
        assertTrue(prefs().getBoolean("org.alpha", false));
        row.performClick();
        assertEquals(List.of("Alpha:Off"), rows(main));
        assertFalse(prefs().getBoolean("org.alpha", true));
    }

    @Test
    public void selectedAppsSwitchRestoresAndTogglesCoverOverList() {
        prefs().edit().putBoolean("SWITCH_SELECTED_APPS_ENABLE", true).commit();
        ScrollMainActivity main = main();
        assertTrue(main.SelectedAppsswitch.isChecked());
        assertEquals(View.GONE, main.view_disable_selected_app.getVisibility());

        // Turning the switch off shows the cover view over the list and stores false; turning it
        // on hides the cover again.
        main.SelectedAppsswitch.performClick();
        assertEquals(View.VISIBLE, main.view_disable_selected_app.getVisibility());
        assertFalse(prefs().getBoolean("SWITCH_SELECTED_APPS_ENABLE", true));
        main.SelectedAppsswitch.performClick();
        assertEquals(View.GONE, main.view_disable_selected_app.getVisibility());
        assertTrue(prefs().getBoolean("SWITCH_SELECTED_APPS_ENABLE", false));
    }

    @Test
    public void deactivateFromNotificationTurnsServiceOffAndClosesScreen() {
        serviceOnWithPermissions();
        // NotiClick true with the service on turns the switch off, stores false, stops
        // OverlayService and then ServiceNotification, sends a hide broadcast last, and finishes
        // the screen.
        ScrollMainActivity main = launch(new Intent(app, ScrollMainActivity.class).putExtra("NotiClick", true));
        assertFalse(main.ServiceEnableswitch.isChecked());
        assertFalse(prefs().getBoolean("SWITCH_SERVICE_ENABLE", true));
        assertEquals(new ComponentName(app, OverlayService.class), shadowOf(app).getNextStoppedService().getComponent());
        assertEquals(new ComponentName(app, ServiceNotification.class), shadowOf(app).getNextStoppedService().getComponent());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("hideFloatingView", sent.get(sent.size() - 1).getStringExtra("FLOATING_VIEW_HIDE_OR_SHOW"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void notiClickFalseLeavesServiceOnAndScreenOpen() {
        serviceOnWithPermissions();
        ScrollMainActivity main = launch(new Intent(app, ScrollMainActivity.class).putExtra("NotiClick", false));
        assertTrue(main.ServiceEnableswitch.isChecked());
        assertTrue(prefs().getBoolean("SWITCH_SERVICE_ENABLE", false));
        assertNull(shadowOf(app).getNextStoppedService());
        assertFalse(main.isFinishing());
    }

    @Test
    public void menuOpensPrivacyPolicyRatePageHelpAndInvite() {
        ScrollMainActivity main = main();
        main.image_menu.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        PopupMenu.OnMenuItemClickListener menu = shadowOf(popup).getOnMenuItemClickListener();

        // Privacy policy opens its activity, whose back returns to the main screen with
        // FROM=PrivacyPolicy.
        menu.onMenuItemClick(popup.getMenu().findItem(R.id.privacy_policy));
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, next()).setup().get();
        policy.onBackPressed();
        assertEquals("PrivacyPolicy", next().getStringExtra("FROM"));

        menu.onMenuItemClick(popup.getMenu().findItem(R.id.item_rate));
        Intent rate = next();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.melvarel.automatiscroll", rate.getDataString());

        menu.onMenuItemClick(popup.getMenu().findItem(R.id.item_invite));
        Intent chooser = next();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Download Auto Scroll for Reading app from - https://play.google.com/store/apps/details?id=com.melvarel.automatiscroll",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // Help from the menu finishes the main screen and opens the instructions tagged
        // MainMultipleTime, which show a back arrow, unlike the first-run case.
        menu.onMenuItemClick(popup.getMenu().findItem(R.id.item_help));
        Intent help = next();
        assertEquals("MainMultipleTime", help.getStringExtra("INTENT_FROM"));
        assertTrue(main.isFinishing());
        assertNotNull(Robolectric.buildActivity(ScrollInstructionActivity.class, help).setup().get().toolbar.getNavigationIcon());
    }

    @Test
    public void blackThemeColoursMainScreenBlack() {
        // Black theme: opaque black backgrounds, a translucent black cover with alpha AA, a grey
        // track and the PopupOverlay style.
        prefs().edit().putString("LAST_SELECTED_APP_THEME", "ThemeBlack").commit();
        assertTheme(main(), 0xFF000000, 0xAA000000, 0xFF424242, R.style.PopupOverlay);
    }

    @Test
    public void whiteThemeIsDefaultAndColoursMainScreenWhite() {
        // With no theme stored, the white colours and the MyOverFlowMenu style apply.
        assertTheme(main(), 0xFFFFFFFF, 0xAAFFFFFF, 0xFFB0BEC5, R.style.MyOverFlowMenu);
    }

    @Test
    public void backAsksBeforeExitNoStaysYesCloses() {
        ScrollMainActivity main = main();
        main.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit", shadowOf(dialog).getTitle().toString());
        assertEquals("Do you want to close the app?", shadowOf(dialog).getMessage().toString());
        // No dismisses the dialog and keeps the screen open; Yes then finishes it.
        press(dialog, DialogInterface.BUTTON_NEGATIVE, "No");
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE, "Yes");
        assertTrue(main.isFinishing());
    }
}
