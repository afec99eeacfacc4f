// Stand-in for the colour picker library (com.flask.colorpicker), which is not served here.
package com.flask.colorpicker.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/** Draws the wheel as rings of dots, the dots growing towards the rim. */
public class FlowerColorWheelRenderer implements ColorWheelRenderer {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] hsv = new float[3];

    /**
     * The library's renderer also records each dot it draws so the picker can find the colour
     * nearest a touch; this stub only paints.
     */
    @Override
    public void draw(Canvas canvas, float cx, float cy, float radius, int density, float lightness, float alpha) {
        int rings = Math.max(2, density);
        float step = radius / (rings - 1);
        int a = Math.round(alpha * 255);
        hsv[2] = lightness;
        for (int i = 0; i < rings; i++) {
            float fraction = i / (float) (rings - 1);
            float ringRadius = radius * fraction;
            float dotRadius = step * (0.3f + 0.25f * fraction);
            int dots = i == 0 ? 1 : Math.max(6, (int) (2 * Math.PI * ringRadius / step));
            hsv[1] = fraction;
            for (int j = 0; j < dots; j++) {
                double angle = 2 * Math.PI * j / dots;
                hsv[0] = (float) Math.toDegrees(angle);
                paint.setColor(Color.HSVToColor(a, hsv));
                canvas.drawCircle(cx + (float) Math.cos(angle) * ringRadius,
                        cy - (float) Math.sin(angle) * ringRadius, dotRadius, paint);
            }
        }
    }
}
