/*
 * After the device finishes booting, starts the overlay service again, but only if the stored
 * service-enabled flag is true. Any other broadcast action, or a null intent, is ignored.
 */
package com.melvarel.automatiscroll;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.melvarel.automatiscroll.Scrollfloatigbutton.OverlayService;

public class DeviceBootReceiver extends BroadcastReceiver {
    public SharedPreferences sharedPreferences;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            sharedPreferences = context.getSharedPreferences(ConstantVariable.SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE);
            // If the key was never written, the default of false keeps the service stopped.
            if (sharedPreferences.getBoolean(ConstantVariable.KEY_SWITCH_SERVICE_ENABLE, false)) {
                context.startService(new Intent(context, OverlayService.class));
            }
        }
    }
}
