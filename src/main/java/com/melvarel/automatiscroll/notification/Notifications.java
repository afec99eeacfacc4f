/*
 * Builds the app's status notification. Constructing the wrapper on Android 8.0 (API 26) or later
 * registers its channel. After that, gettingNotification returns a notification whose custom
 * layout shows the app name and two tappable labels, both opening ScrollMainActivity. The
 * NotificationManager is fetched lazily and cached in mManager, which channel creation and any
 * caller posting the notification share. getNotificationId exposes the fixed ID, so callers post
 * to and cancel the same slot.
 */
package com.melvarel.automatiscroll.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.melvarel.automatiscroll.R;
import com.melvarel.automatiscroll.appactivities.ScrollMainActivity;

public class Notifications extends ContextWrapper {
    /**
     * This string is both the ID the channel is registered under and the channel the builder
     * targets, so the two must stay equal.
     */
    public static final String CHANNEL_ID = "Double Tap Screen On/Off";
    public static final String CHANNEL_NAME = "Double Tap Screen On & Off Notifications";
    public static final int NOTIFICATION_ID = 1094;

    public NotificationManager mManager;

    public Notifications(Context base) {
        super(base);
        // Channels exist only from API 26. On older versions nothing is registered, and the
        // builder's channel ID is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            generateNotification();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void generateNotification() {
        NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
        // No launcher badge dot is shown for notifications on this channel.
        mChannel.setShowBadge(false);
        gettingNotificationManager().createNotificationChannel(mChannel);

    }

    public Notification gettingNotification() {
        // Settings target, carrying NotiClick false. NEW_TASK is needed because this context need
        // not be an Activity, and CLEAR_TOP reuses an existing ScrollMainActivity instead of
        // stacking another.
        Intent settingIntent = new Intent(Notifications.this, ScrollMainActivity.class);
        settingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundleSetting = new Bundle();
        bundleSetting.putBoolean("NotiClick", false);
        settingIntent.putExtras(bundleSetting);
        PendingIntent settingPendingIntent = PendingIntent.getActivity( Notifications.this, 0,
                settingIntent, PendingIntent.FLAG_IMMUTABLE );

        // Deactivate target, built the same way as settingIntent except that NotiClick is true.
        Intent deactiveIntent = new Intent(Notifications.this, ScrollMainActivity.class);
        deactiveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundleDeactive = new Bundle();
        bundleDeactive.putBoolean("NotiClick", true);
        deactiveIntent.putExtras(bundleDeactive);
        PendingIntent deactivePendingIntent = PendingIntent.getActivity( Notifications.this, 0,
                deactiveIntent, PendingIntent.FLAG_UPDATE_CURRENT );

        // The layout must contain txt_settings, txt_deactivate and textView1, because each is
        // filled in or wired to a PendingIntent below.
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.layout_notification_view);
        remoteViews.setTextViewText(R.id.txt_settings, "Settings");
        remoteViews.setTextViewText(R.id.txt_deactivate, "Deactivate");
        remoteViews.setTextViewText(R.id.textView1, getResources().getString(R.string.app_name));
        remoteViews.setOnClickPendingIntent(R.id.txt_settings, settingPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.txt_deactivate, deactivePendingIntent);

        // The custom content view replaces the standard title and text, and a small icon is still
        // required for the notification to be shown.
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this,CHANNEL_ID);

        notification.setCustomContentView(remoteViews);
        notification.setSmallIcon( R.mipmap.ic_launcher);

        return notification.build();
    }

    /**
     * The manager is fetched on first use only, including the call from the constructor's channel
     * setup.
     */
    public NotificationManager gettingNotificationManager() {
        if (mManager == null) {
            mManager = (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE);
        }
        return mManager;
    }

    public int getNotificationId() {
        return NOTIFICATION_ID;
    }
}
