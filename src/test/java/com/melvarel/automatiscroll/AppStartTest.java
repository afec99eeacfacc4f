/*
 * Robolectric tests of start-up: the launcher entry, the splash screen's timed hand-off to the
 * main screen, and the first-run redirect into the two-page instruction screen. Activities are
 * built with Robolectric, and started intents are read back in order from the application shadow's
 * queue. Time moves forward only when the paused main looper is idled.
 */
package com.melvarel.automatiscroll;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvarel.automatiscroll.appactivities.ScrollInstructionActivity;
import com.melvarel.automatiscroll.appactivities.ScrollMainActivity;
import com.melvarel.automatiscroll.appactivities.ScrollSplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * The application Robolectric creates from the manifest, which is the app's own AppController.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Finds which drawable resource an ImageView shows by asking the drawable's shadow which
     * resource id it was created from.
     */
    private int imageRes(ScrollInstructionActivity activity, int id) {
        return shadowOf(((android.widget.ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void launcherShowsSplashThenOpensMainScreenAfterThreeSeconds() {
        assertTrue(app instanceof AppController);
        assertSame(app, AppController.getInstance());
        // an ad loaded again keeps the listener set at start
        AppController controller = (AppController) app;
        controller.LoadAds();
        controller.mInterstitialAd.getAdListener().onAdFailedToLoad(0);
        assertTrue(controller.failed);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(ScrollSplashScreenActivity.class.getName(), launch.getComponent().getClassName());
        ScrollSplashScreenActivity splash = Robolectric.buildActivity(ScrollSplashScreenActivity.class, launch).setup().get();
        ViewGroup screen = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Auto Scroll for Reading", ((TextView) screen.getChildAt(0)).getText().toString());

        // 2900 ms is just under the splash delay, so nothing has started yet and the splash is not
        // finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        // Another 200 ms takes the clock to 3100 ms, past the 3000 ms mark, so the delayed
        // hand-off runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(ScrollMainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("SplashScreen", main.getStringExtra("FROM"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstRunShowsInstructionsOnceThenOkReturnsToMainScreen() {
        // Runs AsyncTask work inline so the main screen's background loading completes during
        // setup.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent fromSplash = new Intent(app, ScrollMainActivity.class).putExtra("FROM", "SplashScreen");
        ScrollMainActivity main = Robolectric.buildActivity(ScrollMainActivity.class, fromSplash).setup().get();
        // On first run the main screen finishes itself at once and opens the instructions tagged
        // MainOnlyOneTime.
        assertTrue(main.isFinishing());
        Intent help = shadowOf(app).getNextStartedActivity();
        assertEquals(ScrollInstructionActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("MainOnlyOneTime", help.getStringExtra("INTENT_FROM"));

        // A second launch with the same intent stays open and starts nothing, which shows the
        // first-run flag was stored.
        assertFalse(Robolectric.buildActivity(ScrollMainActivity.class, fromSplash).setup().get().isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        ScrollInstructionActivity instructions = Robolectric.buildActivity(ScrollInstructionActivity.class, help).setup().get();
        // The first-run instruction screen has no back arrow, and page one shows the Next image.
        assertNull(instructions.toolbar.getNavigationIcon());
        assertEquals(R.drawable.img_help_next, imageRes(instructions, R.id.NextOkImage));

        instructions.findViewById(R.id.NextOkImage).performClick();
        assertEquals(R.drawable.instction_image_two, imageRes(instructions, R.id.imginstructionHelp));
        assertEquals(R.drawable.img_help_ok, imageRes(instructions, R.id.NextOkImage));
        assertNull(shadowOf(app).getNextStartedActivity());

        // On page two the same button shows OK, returns to the main screen with FROM=Instruction,
        // and finishes.
        instructions.findViewById(R.id.NextOkImage).performClick();
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(ScrollMainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("Instruction", back.getStringExtra("FROM"));
        assertTrue(instructions.isFinishing());
    }
}
