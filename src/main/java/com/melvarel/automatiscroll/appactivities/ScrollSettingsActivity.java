/*
 * Lets the user pick a background colour and an icon colour, plus a light or dark look for this
 * screen, and keeps each choice in a private preferences file. onCreate opens the preferences and
 * one editor, then findViewById wires the views, paints both colour swatches from stored values
 * and replays the stored theme through onClick. Tapping a swatch opens colorPickerDialog, whose OK
 * handler stores the colour, repaints the swatch and broadcasts it through
 * CallAccessibilityService. The toolbar arrow and the back button both return to
 * ScrollMainActivity with FROM set to Settings.
 */
package com.melvarel.automatiscroll.appactivities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.melvarel.automatiscroll.AppController;
import com.melvarel.automatiscroll.R;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorChangedListener;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.SwatchClickListener;
import com.flask.colorpicker.Utils;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.flask.colorpicker.builder.PositiveButtonListener;
import com.flask.colorpicker.renderer.ColorWheelRenderer;
import com.flask.colorpicker.renderer.ColorWheelRendererBuilder;
import com.flask.colorpicker.slider.AlphaSlider;
import com.flask.colorpicker.slider.LightnessSlider;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Implements View.OnClickListener itself, so one onClick switch on the view id serves both colour
 * cards and both theme circles.
 */
public class ScrollSettingsActivity extends AppCompatActivity implements View.OnClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_settings);
        // Every read and write in this class goes through this one private file. The editor made
        // on the next line is reused by onClick and by the picker's OK handler, and each write
        // ends with apply().
        sharedPreferences = getSharedPreferences("EasyAutoScrollerForReadingSharePreference", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // Calls the no-argument private helper below, not Activity.findViewById(int). It must run
        // after setContentView, because every lookup inside it targets that layout.
        findViewById();
        AdView mAdView = findViewById(R.id.banner1);
        AdRequest adRequest = new AdRequest.Builder().build();
        // A fresh banner request is built and loaded on each onCreate.
        mAdView.loadAd(adRequest);
    }

    public Toolbar toolbar;
    public CardView ll_bg_color, ll_icon_color;
    public ImageView image_back_color, image_icon_color, image_theme, imge_back_color_picker, imgIconColorPicker, img_theme_white, img_theme_selector, img_theme_white_selector;
    public TextView AppTheme_text, BackgroundColor_text, IconColor_text;
    public LinearLayout ll_MainLayout;
    /**
     * Holds this value only until findViewById reads the stored colour. The same literal is the
     * preference default, so a first run shows 0X9F979797.
     */
    public int Colorbackgroud = 0X9F979797;
    /**
     * Opaque black, which is also the default when no icon colour has been stored.
     */
    public int iconColor = 0XFF000000;
    public SharedPreferences sharedPreferences;
    public SharedPreferences.Editor editor;

    private void findViewById() {
        toolbar = findViewById(R.id.settings_toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar() is non-null here only because the toolbar was installed on the
        // line before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_img_back, null);
        // DrawableCompat.wrap gives a tintable copy, so setTint works on older API levels too.
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, getResources().getColor(R.color.colorWhite));
        toolbar.setNavigationIcon(drawable);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the toolbar arrow through the same onBackPressed override as the system
                // back button.
                onBackPressed();
            }
        });
        ll_bg_color = findViewById(R.id.ll_bg_color);
        image_back_color = findViewById(R.id.image_back_color);
        ll_icon_color = findViewById(R.id.ll_icon_color);
        image_icon_color = findViewById(R.id.image_icon_color);
        imge_back_color_picker = findViewById(R.id.imge_back_color_picker);
        imgIconColorPicker = findViewById(R.id.img_icon_color_picker);
        image_theme = findViewById(R.id.image_theme);
        img_theme_white = findViewById(R.id.img_theme_white);
        img_theme_selector = findViewById(R.id.img_theme_selector);
        img_theme_white_selector = findViewById(R.id.img_theme_white_selector);

//        All Texts
        ll_MainLayout = findViewById(R.id.ll_MainLayout);
        AppTheme_text = findViewById(R.id.AppTheme_text);
        BackgroundColor_text = findViewById(R.id.BackgroundColor_text);
        IconColor_text = findViewById(R.id.IconColor_text);
        // Both tick marks start hidden. The theme replay at the end of this method then makes
        // exactly one of them visible.
        img_theme_white_selector.setVisibility(View.GONE);
        img_theme_selector.setVisibility(View.GONE);
        // Listeners must be attached before the theme replay below, because that replay relies on
        // performClick reaching onClick.
        ll_bg_color.setOnClickListener(this);
        ll_icon_color.setOnClickListener(this);
        image_theme.setOnClickListener(this);
        img_theme_white.setOnClickListener(this);

        Colorbackgroud = sharedPreferences.getInt("LAST_SELECTED_BACKGROUND_COLOR", 0X9F979797);
        // The view's background must already be a GradientDrawable, or this cast throws
        // ClassCastException. The drawable is recoloured in place and then set back on the view.
        GradientDrawable shape = (GradientDrawable) image_back_color.getBackground();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(Colorbackgroud);
        shape.setStroke(3, getResources().getColor(R.color.colorPrimary));
        image_back_color.setBackground(shape);

        // Compares the raw signed ARGB int. Opaque black 0xFF000000 is -16777216, so it gets a
        // white glyph. Opaque white 0xFFFFFFFF is -1, so it gets a black one. The default
        // 0x9F979797 is -1617455209, so it also gets a white glyph.
        if (Colorbackgroud <= -10000000) {
            imge_back_color_picker.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
        } else {
            imge_back_color_picker.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_IN);
        }

        iconColor = sharedPreferences.getInt("LAST_SELECTED_ICON_COLOR", 0XFF000000);
        GradientDrawable shapeIcon = (GradientDrawable) image_icon_color.getBackground();
        shapeIcon.setShape(GradientDrawable.OVAL);
        shapeIcon.setColor(iconColor);
        shapeIcon.setStroke(3, getResources().getColor(R.color.colorPrimary));
        image_icon_color.setBackground(shapeIcon);

        // Uses the same signed-int threshold as the background swatch. The default icon colour,
        // -16777216, gives a white picker glyph.
        if (iconColor <= -10000000) {
            imgIconColorPicker.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
        } else {
            imgIconColorPicker.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_IN);
        }

//        Theme Img
        GradientDrawable shapeAppBlackTheme = (GradientDrawable) image_theme.getBackground();
        shapeAppBlackTheme.setShape(GradientDrawable.OVAL);
        shapeAppBlackTheme.setColor(Color.parseColor("#000000"));
        shapeAppBlackTheme.setStroke(3, getResources().getColor(R.color.colorPrimary));
        image_theme.setBackground(shapeAppBlackTheme);
        img_theme_selector.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);

        GradientDrawable shapeAppWhiteTheme = (GradientDrawable) img_theme_white.getBackground();
        shapeAppWhiteTheme.setShape(GradientDrawable.OVAL);
        shapeAppWhiteTheme.setColor(Color.WHITE);
        shapeAppWhiteTheme.setStroke(3, getResources().getColor(R.color.colorPrimary));
        img_theme_white.setBackground(shapeAppWhiteTheme);
        img_theme_white_selector.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_IN);


        // A missing entry counts as the white theme. Any stored value other than ThemeWhite,
        // ignoring case, selects the black one.
        String SelectedAppTheme = sharedPreferences.getString("LAST_SELECTED_APP_THEME", "ThemeWhite");
        if (SelectedAppTheme.equalsIgnoreCase("ThemeWhite")) {
            // performClick runs onClick, which recolours the layout and texts and writes the same
            // theme back. It needs the listeners, layout and text views set up above.
            img_theme_white.performClick();
        } else {
            image_theme.performClick();
        }

    }

    /**
     * Broadcasts on this action string with three extras: this class name, which target changed
     * ("Background" or "Icon"), and the ARGB int. Any receiver registered for the action gets it;
     * nothing is returned or awaited.
     */
    public void CallAccessibilityService(int selectedColor, String FromWhich) {
        Intent intent = new Intent("comm.melvarel.forreader.UPDATE_FLOATING_VIEW");
        intent.putExtra("COME_FROM_WITCH_ACTIVITY", ScrollSettingsActivity.class.getName());
        intent.putExtra("COLOR_FROM_BG_OR_ICON", FromWhich);
        intent.putExtra("SELECTED_COLOR_CODE", selectedColor);
        sendBroadcast(intent);
    }

    @Override
    public void onBackPressed() {
        // Always starts ScrollMainActivity with FROM=Settings instead of just popping the stack.
        // It then finishes, so this screen is not left underneath.
        Intent intentSetting = new Intent(this, ScrollMainActivity.class);
        intentSetting.putExtra("FROM", "Settings");
        startActivity(intentSetting);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_bg_color:
                // When requestNewInterstitial returns true, the picker is opened only from
                // onAdClosed, after LoadAds. When it returns false, the picker opens at once.
                if (AppController.getInstance().requestNewInterstitial()) {
                    AppController.getInstance().mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();

                            AppController.getInstance().LoadAds();
                            colorPickerDialog("Background");
                        }
                    });
                } else {
                    colorPickerDialog("Background");
                }
                break;
            // The icon card opens the picker straight away, with no interstitial step.
            case R.id.ll_icon_color:
                colorPickerDialog("Icon");
                break;
            // The dark and light cases mirror each other. Each shows one tick and hides the other,
            // swaps the background and text colours, and stores the theme name that findViewById
            // reads back.
            case R.id.image_theme:
                img_theme_selector.setVisibility(View.VISIBLE);
                img_theme_white_selector.setVisibility(View.GONE);
                ll_MainLayout.setBackgroundColor(getResources().getColor(R.color.colorBlack));
                AppTheme_text.setTextColor(getResources().getColor(R.color.colorWhite));
                BackgroundColor_text.setTextColor(getResources().getColor(R.color.colorWhite));
                IconColor_text.setTextColor(getResources().getColor(R.color.colorWhite));
                editor.putString("LAST_SELECTED_APP_THEME", "ThemeBlack");
                editor.apply();
                break;
            case R.id.img_theme_white:
                img_theme_white_selector.setVisibility(View.VISIBLE);
                img_theme_selector.setVisibility(View.GONE);
                ll_MainLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                AppTheme_text.setTextColor(getResources().getColor(R.color.colorBlack));
                BackgroundColor_text.setTextColor(getResources().getColor(R.color.colorBlack));
                IconColor_text.setTextColor(getResources().getColor(R.color.colorBlack));
                editor.putString("LAST_SELECTED_APP_THEME", "ThemeWhite");
                editor.apply();
                break;

            default:
                break;
        }
    }

    private void colorPickerDialog(final String FromWhich) {
        // Any FromWhich other than "Background", ignoring case, is treated as the icon colour,
        // both here and in the OK handler.
        int currentColor = FromWhich.equalsIgnoreCase("Background") ? Colorbackgroud : iconColor;
        ColorPickerDialogBuilder builder = new ColorPickerDialogBuilder(ScrollSettingsActivity.this);
        builder.builder.setTitle("Choose color");
        // Only slot 0 of the builder's initial colour array is set here, so the wheel starts on
        // the colour currently stored for the chosen target.
        builder.initialColor[0] = currentColor;
        ColorWheelRenderer renderer = ColorWheelRendererBuilder.getRenderer(ColorPickerView.WHEEL_TYPE.FLOWER);
        builder.colorPickerView.setRenderer(renderer);
        builder.colorPickerView.setDensity(12);
        int primaryColor = getResources().getColor(R.color.colorPrimary);
        builder.colorPickerView.setColorEditTextColor(primaryColor);
        // Live selection and change events are ignored. Stored colours change only in the OK
        // handler below, so cancelling leaves everything as it was.
        builder.colorPickerView.listeners.add(new OnColorSelectedListener() {
            @Override
            public void onColorSelected(int selectedColor) {
            }
        });
        builder.colorPickerView.colorChangedListeners.add(new OnColorChangedListener() {
            @Override
            public void onColorChanged(int selectedColor) {
            }
        });

        ColorPickerClickListener positiveListener = new ColorPickerClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                // The OK handler updates the field first, then the preference, swatch, glyph tint
                // and broadcast. So the field already holds the new colour when the threshold
                // check and CallAccessibilityService read it.
                if (FromWhich.equalsIgnoreCase("Background")) {
                    Colorbackgroud = selectedColor;
                    editor.putInt("LAST_SELECTED_BACKGROUND_COLOR", Colorbackgroud);
                    editor.apply();

                    // Recolours the swatch in place, just as findViewById did, so the card shows
                    // the new colour at once.
                    GradientDrawable shapeTimeBack = (GradientDrawable) image_back_color.getBackground();
                    shapeTimeBack.setShape(GradientDrawable.OVAL);
                    shapeTimeBack.setColor(selectedColor);
                    shapeTimeBack.setStroke(3, getResources().getColor(R.color.colorPrimary));
                    image_back_color.setBackground(shapeTimeBack);

                    if (Colorbackgroud <= -10000000) {
                        imge_back_color_picker.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
                    } else {
                        imge_back_color_picker.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_IN);
                    }
                    // The preference write comes first, so the in-memory preference already holds
                    // this colour when the broadcast goes out.
                    CallAccessibilityService(Colorbackgroud, FromWhich);
                } else {
                    iconColor = selectedColor;
                    editor.putInt("LAST_SELECTED_ICON_COLOR", iconColor);
                    editor.apply();

                    GradientDrawable shapeTimeBack = (GradientDrawable) image_icon_color.getBackground();
                    shapeTimeBack.setShape(GradientDrawable.OVAL);
                    shapeTimeBack.setColor(selectedColor);
                    shapeTimeBack.setStroke(3, getResources().getColor(R.color.colorPrimary));
                    image_icon_color.setBackground(shapeTimeBack);

                    if (iconColor <= -10000000) {
                        imgIconColorPicker.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
                    } else {
                        imgIconColorPicker.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_IN);
                    }
                    CallAccessibilityService(iconColor, FromWhich);
                }
            }
        };

        // OK goes through PositiveButtonListener, which is given both the builder and
        // positiveListener. Cancel does nothing, so no field, preference or swatch changes.
        builder.builder.setPositiveButton("ok", new PositiveButtonListener(builder, positiveListener));
        builder.builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // Assemble the picker: initial colour, optional sliders, hex field and preview row
        Context context = builder.builder.getContext();
        ColorPickerView colorPickerView = builder.colorPickerView;
        Integer[] initialColors = builder.initialColor;
        // getStartOffset picks which slot of initialColors the wheel starts on. That slot's colour
        // seeds both the view and colorSelection.
        int startIndex = builder.getStartOffset(initialColors);
        colorPickerView.initialColors = initialColors;
        colorPickerView.colorSelection = startIndex;
        Integer startColor = initialColors[startIndex];
        // A null slot falls back to opaque white.
        colorPickerView.setInitialColor(startColor == null ? Color.WHITE : startColor, true);
        colorPickerView.setShowBorder(builder.isBorderEnabled);

        // Each optional control is appended to pickerContainer in turn. For whichever flags are
        // set, the on-screen order is lightness slider, alpha slider, hex field, then preview row.
        if (builder.isLightnessSliderEnabled) {
            LinearLayout.LayoutParams sliderParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    ColorPickerDialogBuilder.getDimensionAsPx(context, com.flask.colorpicker.R.dimen.default_slider_height));
            // A new slider is created on every dialog, stored on the builder and attached to the
            // picker view. It is then seeded with the same start colour as the wheel.
            builder.lightnessSlider = new LightnessSlider(context);
            builder.lightnessSlider.setLayoutParams(sliderParams);
            builder.pickerContainer.addView(builder.lightnessSlider);
            colorPickerView.setLightnessSlider(builder.lightnessSlider);
            builder.lightnessSlider.setColor(builder.getStartColor(builder.initialColor));
            builder.lightnessSlider.setShowBorder(builder.isBorderEnabled);
        }
        if (builder.isAlphaSliderEnabled) {
            LinearLayout.LayoutParams sliderParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    ColorPickerDialogBuilder.getDimensionAsPx(context, com.flask.colorpicker.R.dimen.default_slider_height));
            builder.alphaSlider = new AlphaSlider(context);
            builder.alphaSlider.setLayoutParams(sliderParams);
            builder.pickerContainer.addView(builder.alphaSlider);
            colorPickerView.setAlphaSlider(builder.alphaSlider);
            builder.alphaSlider.setColor(builder.getStartColor(builder.initialColor));
            builder.alphaSlider.setShowBorder(builder.isBorderEnabled);
        }
        if (builder.isColorEditEnabled) {
            LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            builder.colorEdit = (EditText) View.inflate(context, com.flask.colorpicker.R.layout.color_edit, null);
            builder.colorEdit.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
            builder.colorEdit.setSingleLine();
            // The hex field is added hidden. Its text is set from the start colour, with or
            // without alpha depending on the alpha slider flag.
            builder.colorEdit.setVisibility(View.GONE);
            // Allows two more characters when the alpha slider is on, leaving room for the alpha
            // byte's two hex digits in the text set below.
            int maxLength = builder.isAlphaSliderEnabled ? 9 : 7;
            builder.colorEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            builder.pickerContainer.addView(builder.colorEdit, editParams);
            builder.colorEdit.setText(Utils.getHexString(builder.getStartColor(builder.initialColor),
                    builder.isAlphaSliderEnabled));
            colorPickerView.setColorEdit(builder.colorEdit);
        }
        if (builder.isPreviewEnabled) {
            // The preview row is inflated hidden and added to the container before any swatches go
            // in. It is made visible only after they are all added.
            builder.colorPreview = (LinearLayout) View.inflate(context, com.flask.colorpicker.R.layout.color_preview, null);
            builder.colorPreview.setVisibility(View.GONE);
            builder.pickerContainer.addView(builder.colorPreview);
            if (builder.initialColor.length != 0) {
                // Adds one swatch per initial colour. It stops at the array end, at pickerCount,
                // or at the first null slot, whichever comes first.
                for (int i = 0; i < builder.initialColor.length && i < builder.pickerCount
                        && builder.initialColor[i] != null; i++) {
                    LinearLayout selector = (LinearLayout) View.inflate(context,
                            com.flask.colorpicker.R.layout.color_selector, null);
                    ((ImageView) selector.findViewById(com.flask.colorpicker.R.id.image_preview))
                            .setImageDrawable(new ColorDrawable(builder.initialColor[i]));
                    builder.colorPreview.addView(selector);
                }
            } else {
                ((ImageView) View.inflate(context, com.flask.colorpicker.R.layout.color_selector, null))
                        .setImageDrawable(new ColorDrawable(Color.WHITE));
            }
            builder.colorPreview.setVisibility(View.VISIBLE);

            LinearLayout colorPreview = builder.colorPreview;
            // A null offset is treated as 0, so the index comparison in the loop below always has
            // a value.
            Integer previewOffset = builder.getStartOffset(builder.initialColor);
            if (colorPreview != null) {
                colorPickerView.colorPreview = colorPreview;
                if (previewOffset == null) {
                    previewOffset = 0;
                }
                int childCount = colorPreview.getChildCount();
                // Handles only LinearLayout children. The swatch at previewOffset gets a white
                // background, and each swatch image is made clickable, tagged with its index and
                // given a SwatchClickListener bound to the picker view.
                if (childCount != 0 && colorPreview.getVisibility() == View.VISIBLE) {
                    for (int i = 0; i < childCount; i++) {
                        View child = colorPreview.getChildAt(i);
                        if (child instanceof LinearLayout) {
                            LinearLayout childLayout = (LinearLayout) child;
                            if (i == previewOffset) {
                                childLayout.setBackgroundColor(Color.WHITE);
                            }
                            ImageView preview = childLayout.findViewById(com.flask.colorpicker.R.id.image_preview);
                            preview.setClickable(true);
                            preview.setTag(i);
                            preview.setOnClickListener(new SwatchClickListener(colorPickerView));
                        }
                    }
                }
            }
        }

        // The dialog is created only after every control is attached, since the builder's settings
        // are read at create().
        builder.builder.create().show();
    }

}
