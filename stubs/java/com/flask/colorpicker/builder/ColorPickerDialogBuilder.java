// Stand-in for the colour picker library (com.flask.colorpicker), which is not served here.
package com.flask.colorpicker.builder;

import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.slider.AlphaSlider;
import com.flask.colorpicker.slider.LightnessSlider;

/** The dialog's view is pickerContainer. */
public class ColorPickerDialogBuilder {
    public AlertDialog.Builder builder;
    public LinearLayout pickerContainer;
    public ColorPickerView colorPickerView;
    public LightnessSlider lightnessSlider;
    public AlphaSlider alphaSlider;
    public EditText colorEdit;
    public LinearLayout colorPreview;
    public boolean isLightnessSliderEnabled = true;
    public boolean isAlphaSliderEnabled = true;
    public boolean isColorEditEnabled = true;
    public boolean isPreviewEnabled = true;
    public boolean isBorderEnabled = true;
    public int pickerCount = 1;
    public Integer[] initialColor = new Integer[5];

    /**
     * Public here, whereas the library builds this through its static with(context); this stub
     * puts only the wheel into the dialog and adds no sliders, hex field or preview.
     */
    public ColorPickerDialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
        int padding = Math.round(24 * context.getResources().getDisplayMetrics().density);
        pickerContainer = new LinearLayout(context);
        pickerContainer.setOrientation(LinearLayout.VERTICAL);
        pickerContainer.setPadding(padding, padding / 2, padding, 0);
        colorPickerView = new ColorPickerView(context);
        pickerContainer.addView(colorPickerView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        builder.setView(pickerContainer);
    }

    /** Index of the last non-null colour, or 0 when every slot is empty. */
    public Integer getStartOffset(Integer[] colors) {
        int start = 0;
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] != null) {
                start = i;
            }
        }
        return start;
    }

    /** The colour at getStartOffset, or -1 (opaque white) when every slot is empty. */
    public int getStartColor(Integer[] colors) {
        Integer color = colors.length == 0 ? null : colors[getStartOffset(colors)];
        return color == null ? -1 : color;
    }

    public static int getDimensionAsPx(Context context, int dimenRes) {
        return (int) (context.getResources().getDimension(dimenRes) + 0.5f);
    }
}
