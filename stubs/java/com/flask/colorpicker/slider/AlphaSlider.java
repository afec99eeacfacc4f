// Stand-in for the colour picker library (com.flask.colorpicker), which is not served here.
package com.flask.colorpicker.slider;

import android.content.Context;

/** Slides the picker's colour from transparent to opaque. */
public class AlphaSlider extends ColorSlider {
    public AlphaSlider(Context context) {
        super(context, false);
    }
}
