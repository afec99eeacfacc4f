// Stand-in for the colour picker library (com.flask.colorpicker), which is not served here.
package com.flask.colorpicker;

import java.util.Locale;

public final class Utils {
    /** Returns "#AARRGGBB" when showAlpha is set, otherwise "#RRGGBB", in upper case. */
    public static String getHexString(int color, boolean showAlpha) {
        return showAlpha
                ? String.format(Locale.ROOT, "#%08X", color)
                : String.format(Locale.ROOT, "#%06X", color & 0xFFFFFF);
    }
}
