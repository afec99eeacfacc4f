// Stand-in for the colour picker library (com.flask.colorpicker), which is not served here.
package com.flask.colorpicker.renderer;

import com.flask.colorpicker.ColorPickerView;

public final class ColorWheelRendererBuilder {
    public static ColorWheelRenderer getRenderer(ColorPickerView.WHEEL_TYPE type) {
        return new FlowerColorWheelRenderer();
    }
}
