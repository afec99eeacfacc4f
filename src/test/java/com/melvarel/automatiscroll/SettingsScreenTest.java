/*
 * Covers the settings screen. It is reached from the main screen, shows stored background and icon
 * colours as round swatches, switches between black and white themes, picks colours from the
 * picker dialog and goes back to the main screen. Themes are stored as ThemeBlack or ThemeWhite. A
 * colour confirmed with OK is stored and broadcast under ConstantVariable.INTENT_FILTER_ACTION,
 * while cancel stores and sends nothing. The picker is driven by tapping the colour wheel at a
 * fixed point, and the colour that tap stores is checked exactly.
 */
package com.melvarel.automatiscroll;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.flask.colorpicker.ColorPickerView;
import com.melvarel.automatiscroll.appactivities.ScrollMainActivity;
import com.melvarel.automatiscroll.appactivities.ScrollSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private SharedPreferences prefs() {
        return app.getSharedPreferences(ConstantVariable.SHARE_PREFERENCE_NAME, 0);
    }

    private ScrollSettingsActivity open() {
        return Robolectric.buildActivity(ScrollSettingsActivity.class, new Intent(app, ScrollSettingsActivity.class)).setup().get();
    }

    /**
     * The background must be an oval GradientDrawable, and the swatch colour is the default colour
     * of its ColorStateList.
     */
    private int swatch(ImageView view) {
        GradientDrawable shape = (GradientDrawable) view.getBackground();
        assertEquals(GradientDrawable.OVAL, shape.getShape());
        return shape.getColor().getDefaultColor();
    }

    /**
     * Builds the expected tint, an SRC_IN filter in the given colour, which is compared against
     * the view's filter with assertEquals.
     */
    private PorterDuffColorFilter tint(int colour) {
        return new PorterDuffColorFilter(colour, PorterDuff.Mode.SRC_IN);
    }

    private int colour(View view) {
        // Fails with a ClassCastException if the background is not a plain ColorDrawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /**
     * The black theme means a black background, white labels and the black selector mark shown;
     * the white theme is the exact inverse, with the white selector shown instead.
     */
    private void assertTheme(ScrollSettingsActivity settings, boolean black) {
        assertEquals(black ? Color.BLACK : Color.WHITE, colour(settings.ll_MainLayout));
        assertEquals(black ? Color.WHITE : Color.BLACK, settings.AppTheme_text.getCurrentTextColor());
        assertEquals(black ? Color.WHITE : Color.BLACK, settings.IconColor_text.getCurrentTextColor());
        assertEquals(black ? View.VISIBLE : View.GONE, settings.img_theme_selector.getVisibility());
        assertEquals(black ? View.GONE : View.VISIBLE, settings.img_theme_white_selector.getVisibility());
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the picker from a settings card, checks the dialog title, and finds the wheel as the
     * first child of the first child of the dialog's custom frame. The wheel must already have a
     * positive width, since the tap is placed from its size.
     */
    private AlertDialog pickRed(View card) {
        card.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Choose color", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        ColorPickerView wheel = (ColorPickerView) ((ViewGroup) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).getChildAt(0);
        assertTrue(wheel.getWidth() > 0);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Taps one pixel in from the right edge at mid-height, where the wheel's angle is 0
            // degrees; down and then up share one timestamp.
            wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, action, wheel.getWidth() - 1, wheel.getHeight() / 2f, 0));
        }
        return dialog;
    }

    @Test
    public void settingsShowsStoredSwatchesAndThemeTapsRecolourAndStore() {
        // Two distinct colours are seeded so each swatch can be matched to its own key.
        prefs().edit().putBoolean("ONLY_FIRST_TIME", false).putInt("LAST_SELECTED_BACKGROUND_COLOR", 0xFF00FF00)
                .putInt("LAST_SELECTED_ICON_COLOR", 0xFF0000FF).commit();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ScrollMainActivity main = Robolectric.buildActivity(ScrollMainActivity.class, new Intent(app, ScrollMainActivity.class)).setup().get();
        main.image_settings.performClick();
        // The settings icon starts the settings screen and finishes the main one.
        assertTrue(main.isFinishing());
        // Built from the intent the main screen actually started, so any extras it carries are
        // included.
        ScrollSettingsActivity settings = Robolectric.buildActivity(ScrollSettingsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(0xFF00FF00, swatch(settings.image_back_color));
        assertEquals(0xFF0000FF, swatch(settings.image_icon_color));
        assertTheme(settings, false);

        settings.image_theme.performClick();
        assertTheme(settings, true);
        assertEquals("ThemeBlack", prefs().getString("LAST_SELECTED_APP_THEME", null));

        settings.img_theme_white.performClick();
        assertTheme(settings, false);
        assertEquals("ThemeWhite", prefs().getString("LAST_SELECTED_APP_THEME", null));

        // Back starts the main screen with FROM set to Settings and finishes the settings screen.
        settings.onBackPressed();
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(ScrollMainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("Settings", back.getStringExtra("FROM"));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void storedBlackThemeOpensSettingsBlack() {
        prefs().edit().putString("LAST_SELECTED_APP_THEME", "ThemeBlack").commit();
        // Only the theme is seeded, so the screen must read it when it is created.
        assertTheme(open(), true);
    }

    @Test
    public void pickerOkStoresColourRepaintsSwatchAndBroadcastsIt() {
        ScrollSettingsActivity settings = open();
        AlertDialog dialog = pickRed(settings.ll_bg_color);
        click(dialog, DialogInterface.BUTTON_POSITIVE);

        int picked = prefs().getInt("LAST_SELECTED_BACKGROUND_COLOR", 0);
        // The exact stored value depends on the wheel's size and the point tapped, so it changes
        // if either changes.
        assertEquals(0x9F970000, picked);
        assertEquals(picked, swatch(settings.image_back_color));
        // After this pick the swatch's picker icon is tinted white, following the same rule
        // checked in the last test.
        assertEquals(tint(Color.WHITE), settings.imge_back_color_picker.getColorFilter());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The newest broadcast must name its source as Background and carry the same colour that
        // was stored.
        Intent last = sent.get(sent.size() - 1);
        assertEquals(ConstantVariable.INTENT_FILTER_ACTION, last.getAction());
        assertEquals("Background", last.getStringExtra("COLOR_FROM_BG_OR_ICON"));
        assertEquals(picked, last.getIntExtra("SELECTED_COLOR_CODE", 0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pickerCancelStoresAndSendsNothing() {
        ScrollSettingsActivity settings = open();
        AlertDialog dialog = pickRed(settings.ll_icon_color);
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        // Cancel leaves the key absent, and the icon swatch keeps its default of opaque black.
        assertFalse(prefs().contains("LAST_SELECTED_ICON_COLOR"));
        assertEquals(0xFF000000, swatch(settings.image_icon_color));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void swatchTintIsWhiteUpToThresholdAndBlackAbove() {
        // The two values are one apart: the lower must tint the background picker icon white and
        // the higher must tint the icon picker black, which fixes the point where the rule
        // switches.
        prefs().edit().putInt("LAST_SELECTED_BACKGROUND_COLOR", -10000000).putInt("LAST_SELECTED_ICON_COLOR", -9999999).commit();
        ScrollSettingsActivity settings = open();
        assertEquals(tint(Color.WHITE), settings.imge_back_color_picker.getColorFilter());
        assertEquals(tint(Color.BLACK), settings.imgIconColorPicker.getColorFilter());
    }
}
