/*
 * Static helpers: two permission checks read from system settings, an error logger that passes
 * straight to Log.e, and a pixel to dp conversion.
 */
package com.melvarel.automatiscroll;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

public class Utils {

    /**
     * Whether this app may draw over other apps.
     */
    public static boolean OverlayPermissionEnabled(Context context) {
        return Settings.canDrawOverlays(context);
    }

    /**
     * Whether the given accessibility service of this app is listed among the enabled ones.
     */
    public static boolean AccessibilityServiceEnabled(Context context, Class<?> service) {
        ComponentName expected = new ComponentName(context, service);
        // The setting holds flattened component names joined by colons, and it is null when unset,
        // which the early return treats as not enabled.
        String enabled = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabled == null) {
            return false;
        }
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        splitter.setString(enabled);
        for (String component : splitter) {
            // unflattenFromString returns null for an entry without a slash, and equals(null) is
            // false, so such entries are skipped rather than failing.
            if (expected.equals(ComponentName.unflattenFromString(component))) {
                return true;
            }
        }
        return false;
    }

    public static void logError(String tag, String message) {
        Log.e(tag, message);
    }

    public static int pxToDp(Context context, int px) {
        // Divides by the screen density and rounds to nearest: at density 2.0, 45 px gives 22.5,
        // which rounds to 23 dp.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }
}
