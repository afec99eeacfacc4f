// Stand-in for the colour picker library (com.flask.colorpicker), which is not served here.
package com.flask.colorpicker.slider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import com.flask.colorpicker.ColorPickerView;

/** A gradient bar with a handle for the lightness (HSV value) or the alpha of the picker's colour. */
public abstract class ColorSlider extends View {
    private final boolean lightness;
    private int color = Color.WHITE;
    private float value = 1f;
    private boolean showBorder;
    private ColorPickerView picker;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    ColorSlider(Context context, boolean lightness) {
        super(context);
        this.lightness = lightness;
    }

    public void setColorPicker(ColorPickerView picker) {
        this.picker = picker;
    }

    public void setColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        this.color = color;
        value = lightness ? hsv[2] : Color.alpha(color) / 255f;
        invalidate();
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight() / 2f;
        float right = getWidth() - h;
        if (right <= h) {
            return;
        }
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = 1f;
        // For alpha the bar fades from transparent to opaque over whatever lies behind it; the
        // library's alpha slider lays a checker pattern under the bar, which this stub does not
        // draw.
        int start = lightness ? Color.BLACK : color & 0xFFFFFF;
        int end = lightness ? Color.HSVToColor(hsv) : color | 0xFF000000;
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(new LinearGradient(h, 0, right, 0, start, end, Shader.TileMode.CLAMP));
        canvas.drawRect(h, h / 2, right, h * 1.5f, paint);
        paint.setShader(null);
        paint.setColor(Color.WHITE);
        float x = h + value * (right - h);
        canvas.drawCircle(x, h, h * 0.8f, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.DKGRAY);
        canvas.drawCircle(x, h, h * 0.8f, paint);
        if (showBorder) {
            canvas.drawRect(h, h / 2, right, h * 1.5f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        float h = getHeight() / 2f;
        float span = getWidth() - 2 * h;
        if (span <= 0 || (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE
                && action != MotionEvent.ACTION_UP)) {
            return super.onTouchEvent(event);
        }
        value = Math.max(0f, Math.min(1f, (event.getX() - h) / span));
        invalidate();
        if (picker != null && lightness) {
            picker.setLightness(value);
        } else if (picker != null) {
            picker.setAlphaValue(value);
        }
        return true;
    }
}
