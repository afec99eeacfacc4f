/*
 * Runs the main screen of an auto-scroll app, which has two switches and a list of installed apps.
 * The first switch turns the floating overlay service on; the second enables the app list so the
 * user can choose apps. Turning the service on follows a fixed chain: an overlay permission
 * dialog, then an accessibility dialog, each opening system settings. onActivityResult then moves
 * to the next step, or starts OverlayService and broadcasts a show request. Switch states, theme
 * and per-app flags live in one private SharedPreferences file, read through sharedPreferences and
 * written through the shared editor sharpre_editor. The field alertDialog holds the last dialog
 * shown, and is_permissionNot marks a switch forced off because a permission was refused.
 */
package com.melvarel.automatiscroll.appactivities;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvarel.automatiscroll.AppController;
import com.melvarel.automatiscroll.R;
import com.melvarel.automatiscroll.Scrollfloatigbutton.OverlayService;
import com.melvarel.automatiscroll.Utils;
import com.melvarel.automatiscroll.adpters.DeviceAppListAdapter;
import com.melvarel.automatiscroll.models.PhoneAppModel;
import com.melvarel.automatiscroll.notification.NotificationServiceAccess;
import com.melvarel.automatiscroll.notification.ServiceNotification;
import com.google.android.gms.ads.AdListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The activity is itself the listener for both switches, both toolbar images and the popup menu;
 * each handler dispatches on the view or menu item id.
 */
public class ScrollMainActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    public Switch ServiceEnableswitch, SelectedAppsswitch;
    public RecyclerView recyclerviewSelectedApp;
    public SharedPreferences sharedPreferences;
    public SharedPreferences.Editor sharpre_editor;
    public AlertDialog alertDialog;
    /**
     * Request code for the overlay settings screen, matched in onActivityResult; it must stay
     * distinct from ACCESSIBILITY_REQUEST_CODE (105) or the two results could not be told apart.
     */
    public static final int OVERLAY_PERMISSION_REQUEST_CODE = 103;
    public TextView ShowViewOnSelectedAppText, StartServiceText, LoadingText;
    public ArrayList<PhoneAppModel> phoneappsList = new ArrayList<>();
    public DeviceAppListAdapter deviceAppListAdapter;
    public FrameLayout frameLayRecyview;
    public ImageView image_settings, image_menu;
    public Toolbar toolbar;
    public static final int ACCESSIBILITY_REQUEST_CODE = 105;
    /**
     * Caller tag taken from the "FROM" intent extra in onCreate, defaulting to "SplashScreen";
     * compared case-insensitively when the service switch turns on.
     */
    public String str_from;
    /**
     * True while the service switch is off because a permission dialog was cancelled or a
     * permission is missing; the off branch of onCheckedChanged then only saves false instead of
     * stopping services and broadcasting a hide request.
     */
    public boolean is_permissionNot=false;
    /**
     * Set from the "LAST_SELECTED_APP_THEME" preference in sharedPreferencesMethod. Any value
     * other than "ThemeWhite" (ignoring case) selects the dark colours, and the value is also
     * handed to the list adapter.
     */
    public String Theme="ThemeWhite";
    /**
     * Cover image over the app list, visible while the selected-apps switch is off and hidden
     * while it is on.
     */
    public ImageView view_disable_selected_app;
    public LinearLayout ll_main_layout;

    //------------ Exit Dialog -------------------------------------------//
    private void Dialog_exit_method() {
        // Not cancelable, so only the two buttons close it; Yes calls finishAffinity, which
        // finishes this activity and those below it in the task with the same affinity.
        AlertDialog.Builder dialog = new AlertDialog.Builder(ScrollMainActivity.this);
        dialog.setTitle(getResources().getString(R.string.exit_dialog_title));
        dialog.setMessage(getResources().getString(R.string.exit_dialog_text)).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.exit_dialog_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finishAffinity();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.cancel();

                    }
                });
        alertDialog = dialog.create();
        // Button colours are set in onShow because getButton returns null until the dialog has
        // been shown.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));
            }
        });
        alertDialog.show();
    }


    //-------------- Overlay Permission-------------------------------------//
    private void PermissionDialogoverlay() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(ScrollMainActivity.this);
        dialog.setTitle(getResources().getString(R.string.overlay_permission));
        dialog.setMessage(getResources().getString(R.string.msg_enableOverlayLegacyPermission)).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.perm_dialog_go_to_settings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The "package:" data URI opens the overlay permission page for this app
                        // itself; the result returns to onActivityResult under
                        // OVERLAY_PERMISSION_REQUEST_CODE.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getApplicationContext().getPackageName()));
                        startActivityForResult(intent, OVERLAY_PERMISSION_REQUEST_CODE);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.cancel();
                        // The flag must be set before setChecked(false), because that call runs
                        // onCheckedChanged right away when the state changes, and the off branch
                        // reads the flag to skip stopping services that were never started.
                        is_permissionNot=true;
                        ServiceEnableswitch.setChecked(false);

                    }
                });
        alertDialog = dialog.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));
            }
        });
        alertDialog.show();
    }

    //------------ AccessibilityService Enable-------------------------------------//
    private void accessibilityPermissionDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(ScrollMainActivity.this);
        dialog.setTitle(getResources().getString(R.string.txt_accessibility_permission));
        dialog.setMessage(getResources().getString(R.string.msg_enableAccessibility)).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.perm_dialog_go_to_settings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The generic accessibility settings list opens, where the user must
                        // enable NotificationServiceAccess; the return is handled under
                        // ACCESSIBILITY_REQUEST_CODE.
                        startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), ACCESSIBILITY_REQUEST_CODE);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.cancel();
                        // Same ordering as in the overlay dialog: raise the flag first so the
                        // listener fired by setChecked(false) only stores false.
                        is_permissionNot=true;
                        ServiceEnableswitch.setChecked(false);

                    }
                });
        alertDialog = dialog.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));
            }
        });
        alertDialog.show();
    }

    /**
     * Binds views and attaches listeners; it must run before sharedPreferencesMethod, which uses
     * these views. Because the switch listeners are attached here, the later restoring setChecked
     * calls already fire onCheckedChanged.
     */
    private void findViewById() {
        image_menu = findViewById(R.id.image_menu);
        image_settings = findViewById(R.id.image_settings);
        image_settings.setOnClickListener(this);
        image_menu.setOnClickListener(this);
        toolbar = findViewById(R.id.privacy_toolbar);
        toolbar.setTitle(getResources().getString(R.string.text_title_activity_main));

        toolbar.setTitleTextAppearance(this, R.style.BitterTextAppearance);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        ServiceEnableswitch = findViewById(R.id.ServiceEnableswitch);
        SelectedAppsswitch = findViewById(R.id.SelectedAppsswitch);
        // The list widget is bound to the id frameLayRecyview, while the field named
        // frameLayRecyview holds the frame_layout_recycler container instead.
        recyclerviewSelectedApp = findViewById(R.id.frameLayRecyview);
        view_disable_selected_app = findViewById(R.id.view_disable_selected_app);
        // A clickable but disabled view still consumes touches without reacting, so when visible
        // the cover absorbs taps meant for the list underneath.
        view_disable_selected_app.setClickable(true);
        view_disable_selected_app.setEnabled(false);
        ll_main_layout=findViewById(R.id.ll_main_layout);
        StartServiceText = findViewById(R.id.StartServiceText);
        ShowViewOnSelectedAppText = findViewById(R.id.ShowViewOnSelectedAppText);
        frameLayRecyview = findViewById(R.id.frame_layout_recycler);
        LoadingText = findViewById(R.id.LoadingText);
        recyclerviewSelectedApp.setLayoutManager(new LinearLayoutManager(ScrollMainActivity.this));
        ServiceEnableswitch.setOnCheckedChangeListener(this);
        SelectedAppsswitch.setOnCheckedChangeListener(this);


    }



    //------- isMyServiceRunning ?-------------------------//
    @SuppressLint("WrongConstant")
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Scans the running services and returns on the first one whose component class name
        // equals the full name of the given class; an empty result gives false.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    //------- SharedPreferences Set Here -------------------------//
    private void sharedPreferencesMethod() {
        // When a saved state differs from the switch's current state, these setChecked calls fire
        // onCheckedChanged. For example, a saved true runs the permission checks again and may
        // start the service or show a dialog.
        if (sharedPreferences.getBoolean("SWITCH_SERVICE_ENABLE", false)) {
            ServiceEnableswitch.setChecked(true);

        } else {

            ServiceEnableswitch.setChecked(false);
        }
        if (sharedPreferences.getBoolean("SWITCH_SELECTED_APPS_ENABLE", false)) {
            SelectedAppsswitch.setChecked(true);


        } else {

            SelectedAppsswitch.setChecked(false);
        }
        // The theme defaults to "ThemeWhite" when nothing is saved; the dark branch swaps
        // backgrounds, the switch track drawable, the cover tint and the toolbar popup style.
        Theme=sharedPreferences.getString("LAST_SELECTED_APP_THEME","ThemeWhite");
        if (Theme.equalsIgnoreCase("ThemeWhite")) {
            ll_main_layout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            StartServiceText.setTextColor(getResources().getColor(R.color.colorWhite));
            ShowViewOnSelectedAppText.setTextColor(getResources().getColor(R.color.colorWhite));
            frameLayRecyview.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            SelectedAppsswitch.setTrackResource(R.drawable.switch_track_selector);
            view_disable_selected_app.setBackgroundColor(getResources().getColor(R.color.colorWhiteTransparent));
            toolbar.setPopupTheme(R.style.MyOverFlowMenu);
        }else {
            ll_main_layout.setBackgroundColor(getResources().getColor(R.color.colorBlack));
            StartServiceText.setTextColor(getResources().getColor(R.color.colorWhite));
            ShowViewOnSelectedAppText.setTextColor(getResources().getColor(R.color.colorWhite));
            frameLayRecyview.setBackgroundColor(getResources().getColor(R.color.colorBlack));
            SelectedAppsswitch.setTrackResource(R.drawable.switch_track_selector_for_black);
            view_disable_selected_app.setBackgroundColor(getResources().getColor(R.color.colorBlackTransparent));
            toolbar.setPopupTheme(R.style.PopupOverlay);

        }


    }

    /**
     * Sends an app-wide broadcast with action "comm.melvarel.forreader.UPDATE_FLOATING_VIEW", the
     * sender's class name and the requested action. This file only passes "showFloatingView" or
     * "hideFloatingView", and acting on them is left to whichever receiver listens.
     */
    public void ServiceCallAccessibility(String ServiceAction) {
        Intent broadCastIntent = new Intent("comm.melvarel.forreader.UPDATE_FLOATING_VIEW");
        broadCastIntent.putExtra("COME_FROM_WITCH_ACTIVITY", ScrollMainActivity.class.getName());
        broadCastIntent.putExtra("FLOATING_VIEW_HIDE_OR_SHOW", ServiceAction);
        sendBroadcast(broadCastIntent);
    }
    //-------------- Permission Handaling ----------------------------------//


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result from the overlay screen dismisses the overlay dialog and moves straight to
        // the accessibility step; returning skips the re-check branch below.
        if (resultCode == RESULT_OK && requestCode == OVERLAY_PERMISSION_REQUEST_CODE) {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            accessibilityPermissionDialog();
            return;

        } else if (resultCode == RESULT_OK && requestCode == ACCESSIBILITY_REQUEST_CODE) {

            // An OK accessibility result completes the chain: start OverlayService, ask for the
            // floating view, clear the refusal flag, turn the switch on and persist true.
            startService(new Intent(ScrollMainActivity.this, OverlayService.class));
            ServiceCallAccessibility("showFloatingView");
            is_permissionNot=false;
            ServiceEnableswitch.setChecked(true);
            sharpre_editor.putBoolean("SWITCH_SERVICE_ENABLE", true);
            sharpre_editor.apply();
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            return;

        }
        else {
            // Any other result, such as the user backing out of settings, re-checks the real
            // permission state instead of trusting the result code. On M and later, a granted
            // overlay permission opens the accessibility dialog and then falls through to the
            // accessibility check below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Utils.OverlayPermissionEnabled(ScrollMainActivity.this)) {
                    accessibilityPermissionDialog();

                }else {
                    is_permissionNot=true;
                    ServiceEnableswitch.setChecked(false);
                    // Without the overlay permission nothing starts, whatever the accessibility
                    // state.
                    return;
                }
            }

           // Below M the overlay check is skipped, so only the accessibility service decides
           // whether the overlay service starts here.
           if (Utils.AccessibilityServiceEnabled(ScrollMainActivity.this, NotificationServiceAccess.class)) {
                startService(new Intent(ScrollMainActivity.this, OverlayService.class));
                ServiceCallAccessibility("showFloatingView");
                is_permissionNot=false;
                ServiceEnableswitch.setChecked(true);
                sharpre_editor.putBoolean("SWITCH_SERVICE_ENABLE", true);
                sharpre_editor.apply();
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
           }else {
               // Raising the flag before unchecking makes the listener store false without
               // stopping services or broadcasting a hide.
               is_permissionNot=true;
               ServiceEnableswitch.setChecked(false);
           }

        }

        // Reached only from the re-check branch, since the two OK branches return early.
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour with the exit confirmation; super is not called, so
        // the activity stays open unless Yes is chosen.
        Dialog_exit_method();
    }


    //----------------------- Switch Changes --------------------------------------------------------//
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean is_chaange) {
        switch (compoundButton.getId()) {
            case R.id.SelectedAppsswitch:
                // When requestNewInterstitial returns true, saving the choice and toggling the
                // list cover wait until the ad listener's onAdClosed runs. The is_chaange value
                // captured at toggle time is applied then, not the switch's later state.
                if (AppController.getInstance().requestNewInterstitial()) {
                    AppController.getInstance().mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();

                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {

                        }


                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            // Calls LoadAds before applying the captured choice to the cover and
                            // the preference.
                            AppController.getInstance().LoadAds();
                            if (is_chaange) {
                                view_disable_selected_app.setVisibility(View.GONE);
                                sharpre_editor.putBoolean("SWITCH_SELECTED_APPS_ENABLE", true);
                            } else {
                                view_disable_selected_app.setVisibility(View.VISIBLE);
                                sharpre_editor.putBoolean("SWITCH_SELECTED_APPS_ENABLE", false);
                            }
                            sharpre_editor.apply();
                        }
                    });

                } else {
                    // Without the ad path the choice takes effect at once: on hides the cover so
                    // the list becomes usable, off shows it and stores false.
                    if (is_chaange) {
                        view_disable_selected_app.setVisibility(View.GONE);
                        sharpre_editor.putBoolean("SWITCH_SELECTED_APPS_ENABLE", true);
                    } else {
                        view_disable_selected_app.setVisibility(View.VISIBLE);
                        sharpre_editor.putBoolean("SWITCH_SELECTED_APPS_ENABLE", false);
                    }
                    sharpre_editor.apply();
                }
                break;


            case R.id.ServiceEnableswitch:

                // The on branch checks in order: missing overlay permission opens its dialog,
                // otherwise missing accessibility opens that dialog, otherwise the service starts.
                // Below M none of these steps run, and only the apply at the end executes.
                if (is_chaange) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Utils.OverlayPermissionEnabled(ScrollMainActivity.this)) {
                            PermissionDialogoverlay();

                        } else if (!Utils.AccessibilityServiceEnabled(ScrollMainActivity.this, NotificationServiceAccess.class)) {
                            accessibilityPermissionDialog();

                        } else {
                            // Both outcomes of the caller-tag test act the same way. The service
                            // is started, the show request broadcast and true stored only when
                            // isMyServiceRunning reports OverlayService absent, so a restored or
                            // repeated check does not start it again.
                            if (str_from.equalsIgnoreCase("Settings") || (str_from.equalsIgnoreCase("PrivacyPolicy")) || (str_from.equalsIgnoreCase("Instruction"))) {
                                if (!isMyServiceRunning(OverlayService.class)) {
                                    startService(new Intent(ScrollMainActivity.this, OverlayService.class));
                                    ServiceCallAccessibility("showFloatingView");
                                    is_permissionNot=false;
                                    sharpre_editor.putBoolean("SWITCH_SERVICE_ENABLE", true);

                                }

                            } else {
                                if (!isMyServiceRunning(OverlayService.class)) {
                                    startService(new Intent(ScrollMainActivity.this, OverlayService.class));
                                    ServiceCallAccessibility("showFloatingView");
                                    is_permissionNot=false;
                                    sharpre_editor.putBoolean("SWITCH_SERVICE_ENABLE", true);
                                }

                            }

                        }
                    }

                } else {
                    // A switch forced off after a refused permission only records false; a user
                    // turning it off stops OverlayService and ServiceNotification and broadcasts a
                    // hide request.
                    if(is_permissionNot){
                        sharpre_editor.putBoolean("SWITCH_SERVICE_ENABLE", false);
                    }else {
                        stopService(new Intent(ScrollMainActivity.this, OverlayService.class));
                        stopService(new Intent(ScrollMainActivity.this, ServiceNotification.class));
                        ServiceCallAccessibility("hideFloatingView");
                        sharpre_editor.putBoolean("SWITCH_SERVICE_ENABLE", false);
                    }
                }
                // One apply covers whatever either branch put into the editor.
                sharpre_editor.apply();

                break;
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_settings:
                startActivity(new Intent(ScrollMainActivity.this, ScrollSettingsActivity.class));
                // The main screen finishes after opening settings, so it is not left below the
                // settings screen.
                finish();
                break;
            case R.id.image_menu:
                showPopUpMenuOnclick(image_menu);
                break;
        }


    }

    //------------------Main method Call Here---------------------------------------------------//
    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_main);
        // Same private preferences file used for switch states, theme, first-run flag and per-app
        // checked flags; the editor is created once and reused by every handler.
        sharedPreferences = getSharedPreferences("EasyAutoScrollerForReadingSharePreference", MODE_PRIVATE);
        sharpre_editor = sharedPreferences.edit();
        str_from = getIntent().getStringExtra("FROM");
        if (str_from == null) {
            // A missing "FROM" extra means a plain launch, tagged "SplashScreen" so later string
            // comparisons never see null.
            str_from = "SplashScreen";
        }
        findViewById();
        sharedPreferencesMethod();
        // Only on a fresh start, a "NotiClick" extra of true unchecks the service switch and
        // finishes. For example, with the saved state true and no refusal flag, setChecked(false)
        // runs the off branch, stopping both services, broadcasting a hide and storing false.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                boolean value = extras.getBoolean("NotiClick");
                if (value) {
                    ServiceEnableswitch.setChecked(false);
                    finish();
                }
            }
        }
        // Builds the installed-app list in the background; the activity keeps running while it
        // loads.
        new getALLAppsList().execute();
        // The first-run flag is cleared before redirecting, so the instruction screen opens this
        // way only once, tagged "MainOnlyOneTime", and this screen finishes.
        if (sharedPreferences.getBoolean("ONLY_FIRST_TIME", true)) {
            sharpre_editor.putBoolean("ONLY_FIRST_TIME", false);
            sharpre_editor.apply();
            Intent i = new Intent(ScrollMainActivity.this, ScrollInstructionActivity.class);
            i.putExtra("INTENT_FROM","MainOnlyOneTime");
            startActivity(i);
            finish();
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    //---- this Method for getALL device App List here and set Adpter -------------------------------------------------//
    @SuppressLint("WrongConstant")
    public class getALLAppsList extends AsyncTask<Void, Void, Void> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            LoadingText.setVisibility(View.VISIBLE);

        }

        /**
         * The private constructor is still reachable from the enclosing activity, which is the
         * only place that creates the task.
         */
        private getALLAppsList() {
        }

        @Override
        public Void doInBackground(Void... voids) {
            PackageManager pm = getPackageManager();
            List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
            for (ApplicationInfo packageInfo : packages) {
                PackageInfo pinfo = null;
                try {
                    // A second lookup per package fetches requested permissions. Apps that request
                    // none are left out, and so is this app itself; a package that vanishes
                    // between the two calls throws NameNotFoundException, which is logged and
                    // skipped.
                    pinfo = pm.getPackageInfo(packageInfo.packageName, PackageManager.GET_PERMISSIONS);
                    if (pinfo.requestedPermissions != null) {
                        if (!pinfo.packageName.equals(getPackageName())) {
                            String appName = pinfo.applicationInfo.loadLabel(pm).toString();
                            String packagename = pinfo.packageName;
                            Drawable drawable = pinfo.applicationInfo.loadIcon(pm);
                            PhoneAppModel p = new PhoneAppModel();
                            // Each app's checked state comes from a boolean preference keyed by
                            // its package name, false when absent.
                            p.setChecked(sharedPreferences.getBoolean(packagename, false));
                            p.setAppName(appName);
                            p.setAppPackageName(packagename);
                            p.setAppIcon(drawable);
                            phoneappsList.add(p);
                        }


                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Sorts by label with String.compareTo, which is case-sensitive, so for example
            // "Zebra" comes before "alpha" because uppercase letters sort first.
            Collections.sort(phoneappsList, new Comparator<PhoneAppModel>() {
                @Override
                public int compare(PhoneAppModel element1, PhoneAppModel element2) {
                    return element1.getAppName().compareTo(element2.getAppName());
                }
            });
            LoadingText.setVisibility(View.GONE);
            // The adapter receives the sorted list and the current theme name, so the rows follow
            // the colours chosen in sharedPreferencesMethod.
            deviceAppListAdapter = new DeviceAppListAdapter(ScrollMainActivity.this, phoneappsList,Theme);
            recyclerviewSelectedApp.setAdapter(deviceAppListAdapter);

        }
    }


    //----------- TOP  Popup Menu  -----------------------------------------------------//


    @Override
    public boolean onMenuItemClick(MenuItem item) {


        // Every item returns false; the handling is done by the side effects in each case.
        switch (item.getItemId()) {
            case R.id.privacy_policy:
                Intent intent = new Intent(ScrollMainActivity.this, PrivacyPolicyActivity.class);
                startActivity(intent);
                return false;
            case R.id.item_rate:
                // Opens this app's store page through a market URI; if no installed app can handle
                // it, the exception is ignored and nothing visible happens.
                Intent it=new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + getPackageName()));
                try {
                    startActivity(it);
                } catch (ActivityNotFoundException e) {
                }
                return false;
            case R.id.item_help:
                Intent instntIntent = new Intent(ScrollMainActivity.this, ScrollInstructionActivity.class);
                // Tagged "MainMultipleTime", in contrast to the first-run "MainOnlyOneTime" sent
                // from onCreate; this screen finishes after launching instructions.
                instntIntent.putExtra("INTENT_FROM","MainMultipleTime");
                startActivity(instntIntent);
                finish();
                return false;

            case R.id.item_invite:
                // Shares a plain-text message holding the app name and its store link through a
                // chooser; any exception is swallowed and control falls through to the final
                // return.
                try {
                    Intent intent1 = new Intent(Intent.ACTION_SEND);
                    intent1.setType("text/plain");
                    intent1.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                    intent1.putExtra(Intent.EXTRA_TEXT, "Download " + getResources().getString(R.string.app_name) + " app from - https://play.google.com/store/apps/details?id=" + getPackageName());
                    startActivity(Intent.createChooser(intent1, "Share Application"));
                    return false;
                }catch (Exception e){

                }
        }
        return false;
    }

    /**
     * Builds the popup anchored at the given view, sets this activity as its item listener,
     * inflates the menu and shows it; called from the menu image's click.
     */
    public void showPopUpMenuOnclick(View view) {
        PopupMenu popupMenu =new PopupMenu(ScrollMainActivity.this,view);
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.inflate(R.menu.layout_menu);

        popupMenu.show();
    }
}
