// Stand-in for the colour picker library (com.flask.colorpicker), which is not served here.
package com.flask.colorpicker.slider;

import android.content.Context;

/** Slides the picker's colour from black to full brightness. */
public class LightnessSlider extends ColorSlider {
    public LightnessSlider(Context context) {
        super(context, true);
    }
}
