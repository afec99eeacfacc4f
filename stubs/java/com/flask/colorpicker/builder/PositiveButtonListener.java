// Stand-in for the colour picker library (com.flask.colorpicker), which is not served here.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

/** The positive button: hands the listener the selected colour and every slot's colour. */
public class PositiveButtonListener implements DialogInterface.OnClickListener {
    private final ColorPickerDialogBuilder builder;
    private final ColorPickerClickListener listener;

    public PositiveButtonListener(ColorPickerDialogBuilder builder, ColorPickerClickListener listener) {
        this.builder = builder;
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.onClick(dialog, builder.colorPickerView.getSelectedColor(),
                builder.colorPickerView.initialColors.clone());
    }
}
