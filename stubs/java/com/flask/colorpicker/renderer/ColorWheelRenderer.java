// Stand-in for the colour picker library (com.flask.colorpicker), which is not served here.
package com.flask.colorpicker.renderer;

import android.graphics.Canvas;

/** Draws a wheel at (cx, cy): hue = angle counter-clockwise from +x, saturation = distance / radius. */
public interface ColorWheelRenderer {
    void draw(Canvas canvas, float cx, float cy, float radius, int density, float lightness, float alpha);
}
