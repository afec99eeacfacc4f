/*
 * Walks the app's launch chain under Robolectric with native graphics, so the final screen is
 * really drawn into the bitmap. Results go to standard output and to target/start-screen.png.
 */
package com.melvarel.automatiscroll;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The host's part of starting the app (run by the README's start command, not a test): launches
 * the activity named by the package's launch intent, follows the activities it starts, runs the
 * main looper past the splash's 3 s, prints the screen that shows and saves it as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Null if no launcher activity is declared; the loop then never runs and shown stays null.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity shown = null;
        while (intent != null) {
            // Each activity class is loaded by name from the intent's component, so an intent with
            // no explicit component fails here.
            Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
            // Advances the main looper's clock by 3.5 s so delayed posts due within that time,
            // such as the splash's handoff, have run before the finishing check.
            ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
            // An activity that is finishing only handed off to the next one, so the last one still
            // running is the screen on top.
            if (!activity.isFinishing()) {
                shown = activity;
            }
            // Each started intent is taken from the record only once; the loop ends when an
            // activity starts nothing more.
            intent = shadowOf(app).getNextStartedActivity();
        }
        // Throws a NullPointerException if every activity in the chain finished.
        View root = shown.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Showing: " + shown.getClass().getSimpleName() + "\nTexts:" + texts);

        // createBitmap throws if the decor view has zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Appends the text of each shown, non-empty TextView in depth-first order, one per indented
     * line; isShown also checks ancestors, so a hidden view's whole subtree is skipped.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
