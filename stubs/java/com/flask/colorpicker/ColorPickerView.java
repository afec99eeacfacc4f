// Stand-in for the colour picker library (com.flask.colorpicker), which is not served here.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.flask.colorpicker.renderer.ColorWheelRenderer;
import com.flask.colorpicker.renderer.ColorWheelRendererBuilder;
import com.flask.colorpicker.slider.AlphaSlider;
import com.flask.colorpicker.slider.LightnessSlider;

import java.util.ArrayList;

/** Hue = angle, saturation = distance from centre. */
public class ColorPickerView extends View {
    public enum WHEEL_TYPE { FLOWER }

    public ArrayList<OnColorSelectedListener> listeners = new ArrayList<>();
    public ArrayList<OnColorChangedListener> colorChangedListeners = new ArrayList<>();
    public Integer[] initialColors = new Integer[5];
    public int colorSelection;
    public LinearLayout colorPreview;

    private ColorWheelRenderer renderer = ColorWheelRendererBuilder.getRenderer(WHEEL_TYPE.FLOWER);
    private int density = 10;
    private boolean showBorder;
    private final float[] hsv = {0f, 0f, 1f};
    private float alpha = 1f;
    private int color = Color.WHITE;
    private LightnessSlider lightnessSlider;
    private AlphaSlider alphaSlider;
    private EditText colorEdit;
    private Integer colorEditTextColor;
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Only the Context constructor exists here, so this view cannot be inflated from XML, while
     * the library's view also takes an AttributeSet and reads wheel settings from it.
     */
    public ColorPickerView(Context context) {
        super(context);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setRenderer(ColorWheelRenderer renderer) {
        this.renderer = renderer;
        invalidate();
    }

    public void setDensity(int density) {
        this.density = Math.max(2, density);
        invalidate();
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        invalidate();
    }

    public void setColorEditTextColor(int argb) {
        colorEditTextColor = argb;
        if (colorEdit != null) {
            colorEdit.setTextColor(argb);
        }
    }

    public void setLightnessSlider(LightnessSlider slider) {
        lightnessSlider = slider;
        slider.setColorPicker(this);
        slider.setColor(color);
    }

    public void setAlphaSlider(AlphaSlider slider) {
        alphaSlider = slider;
        slider.setColorPicker(this);
        slider.setColor(color);
    }

    public void setColorEdit(EditText edit) {
        colorEdit = edit;
        if (colorEditTextColor != null) {
            edit.setTextColor(colorEditTextColor);
        }
        edit.setVisibility(View.VISIBLE);
        updateControls(true);
    }

    /** Moves the picker to a colour without storing it in a slot or telling the listeners. */
    public void setInitialColor(int color, boolean updateText) {
        this.color = color;
        Color.colorToHSV(color, hsv);
        alpha = Color.alpha(color) / 255f;
        updateControls(updateText);
    }

    /** Moves the picker to a colour as if the user had picked it. */
    public void setColor(int color) {
        setInitialColor(color, true);
        colorSelected(false);
    }

    public int getSelectedColor() {
        return color;
    }

    public void setLightness(float value) {
        hsv[2] = clamp(value);
        colorSelected(true);
    }

    public void setAlphaValue(float value) {
        alpha = clamp(value);
        colorSelected(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(width, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = wheelRadius();
        if (radius <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float step = radius / (density - 1);
        renderer.draw(canvas, cx, cy, radius, density, hsv[2], alpha);
        if (showBorder) {
            markPaint.setColor(Color.LTGRAY);
            canvas.drawCircle(cx, cy, radius + step, markPaint);
        }
        double angle = Math.toRadians(hsv[0]);
        markPaint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
        canvas.drawCircle(cx + (float) Math.cos(angle) * hsv[1] * radius,
                cy - (float) Math.sin(angle) * hsv[1] * radius, step * 0.6f, markPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        float radius = wheelRadius();
        if (radius <= 0 || (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE
                && action != MotionEvent.ACTION_UP)) {
            return super.onTouchEvent(event);
        }
        float dx = event.getX() - getWidth() / 2f;
        float dy = getHeight() / 2f - event.getY();
        float degrees = (float) Math.toDegrees(Math.atan2(dy, dx));
        hsv[0] = degrees < 0 ? degrees + 360f : degrees;
        hsv[1] = clamp((float) Math.hypot(dx, dy) / radius);
        // Every down, move and up takes the colour from the exact touch point and notifies both
        // listener lists at once. The library instead snaps to the nearest circle drawn on the
        // wheel and notifies the selected listeners only when the finger lifts.
        colorSelected(true);
        return true;
    }

    private float wheelRadius() {
        float half = Math.min(getWidth(), getHeight()) / 2f;
        return half - half / density;
    }

    private void colorSelected(boolean fromHsv) {
        if (fromHsv) {
            color = Color.HSVToColor(Math.round(alpha * 255), hsv);
            updateControls(true);
        }
        if (colorSelection >= 0 && colorSelection < initialColors.length) {
            initialColors[colorSelection] = color;
        }
        for (OnColorChangedListener listener : colorChangedListeners) {
            listener.onColorChanged(color);
        }
        for (OnColorSelectedListener listener : listeners) {
            listener.onColorSelected(color);
        }
    }

    private void updateControls(boolean updateText) {
        if (lightnessSlider != null) {
            lightnessSlider.setColor(color);
        }
        if (alphaSlider != null) {
            alphaSlider.setColor(color);
        }
        if (updateText && colorEdit != null) {
            colorEdit.setText(Utils.getHexString(color, alphaSlider != null));
        }
        if (colorPreview != null && colorSelection >= 0 && colorSelection < colorPreview.getChildCount()) {
            View swatch = colorPreview.getChildAt(colorSelection).findViewById(R.id.image_preview);
            if (swatch instanceof ImageView) {
                ((ImageView) swatch).setImageDrawable(new ColorDrawable(color));
            }
        }
        invalidate();
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }
}
