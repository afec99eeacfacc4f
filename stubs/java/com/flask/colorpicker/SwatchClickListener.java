// Stand-in for the colour picker library (com.flask.colorpicker), which is not served here.
package com.flask.colorpicker;

import android.graphics.Color;
import android.view.View;

/** Click on a preview swatch tagged with its slot: makes that slot current and shows its colour. */
public class SwatchClickListener implements View.OnClickListener {
    private final ColorPickerView picker;

    public SwatchClickListener(ColorPickerView picker) {
        this.picker = picker;
    }

    @Override
    public void onClick(View v) {
        Integer[] colors = picker.initialColors;
        if (!(v.getTag() instanceof Integer slot) || slot < 0 || slot >= colors.length) {
            return;
        }
        picker.colorSelection = slot;
        for (int i = 0; picker.colorPreview != null && i < picker.colorPreview.getChildCount(); i++) {
            picker.colorPreview.getChildAt(i).setBackgroundColor(i == slot ? Color.WHITE : Color.TRANSPARENT);
        }
        if (colors[slot] != null) {
            picker.setColor(colors[slot]);
        }
    }
}
