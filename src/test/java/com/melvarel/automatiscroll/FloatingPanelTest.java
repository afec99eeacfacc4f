/*
 * Robolectric tests of the floating scroll panel that the accessibility service
 * NotificationServiceAccess puts into overlay windows. Each test builds and connects the service,
 * then drives it the way the app does: shared preferences for the switches, update broadcasts
 * carrying show/hide and colour commands, accessibility events, and clicks or touches on the
 * panel's views. Results are read from the shadow window manager's view list, the gestures the
 * service dispatched, and the actions recorded on fake accessibility nodes. The paused main looper
 * is idled so the scroll timers fire.
 */
package com.melvarel.automatiscroll;

import static android.view.accessibility.AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD;
import static android.view.accessibility.AccessibilityNodeInfo.ACTION_SCROLL_FORWARD;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.GestureDescription;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeInfo.AccessibilityAction;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.melvarel.automatiscroll.appactivities.ScrollMainActivity;
import com.melvarel.automatiscroll.appactivities.ScrollSettingsActivity;
import com.melvarel.automatiscroll.notification.NotificationServiceAccess;
import com.melvarel.automatiscroll.notification.ServiceNotification;
import com.melvarel.automatiscroll.view.ScrollVerticalSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatingPanelTest {
    /**
     * Extra keys of the update broadcast: SHOW carries showFloatingView or hideFloatingView, and
     * COLOR carries Background or Icon to say which part to recolour.
     */
    private static final String SHOW = "FLOATING_VIEW_HIDE_OR_SHOW", COLOR = "COLOR_FROM_BG_OR_ICON";
    private final Application app = RuntimeEnvironment.getApplication();
    private NotificationServiceAccess s;

    /**
     * Returns an uncommitted editor on the app's preference file with the service switch set, so
     * callers can add keys before committing.
     */
    private SharedPreferences.Editor prefs(boolean serviceOn) {
        return app.getSharedPreferences("EasyAutoScrollerForReadingSharePreference", 0).edit()
                .putBoolean("SWITCH_SERVICE_ENABLE", serviceOn);
    }

    /**
     * create() runs only onCreate, so onServiceConnected is called directly to finish the
     * service's start-up before any event or broadcast.
     */
    private void connect() {
        s = Robolectric.buildService(NotificationServiceAccess.class).create().get();
        s.onServiceConnected();
    }

    /**
     * Sends the update broadcast with the sender's class name, one command and a colour, then
     * idles the looper without advancing time so the receiver runs before the caller asserts.
     */
    private void broadcast(Class<?> from, String key, String value, int color) {
        app.sendBroadcast(new Intent("comm.melvarel.forreader.UPDATE_FLOATING_VIEW")
                .putExtra("COME_FROM_WITCH_ACTIVITY", from.getName()).putExtra(key, value)
                .putExtra("SELECTED_COLOR_CODE", color));
        idle(0);
    }

    /** Switch stored on, service bound, panel shown, and a scroll seen in the reader app. */
    private void showPanel() {
        prefs(true).commit();
        connect();
        broadcast(ScrollMainActivity.class, SHOW, "showFloatingView", 0);
        // A scroll event with no package makes the last event a scroll, which the scroll buttons
        // need before they act.
        event(AccessibilityEvent.TYPE_VIEW_SCROLLED, null);
    }

    private void event(int type, String pkg) {
        AccessibilityEvent e = AccessibilityEvent.obtain(type);
        e.setPackageName(pkg);
        e.setClassName("Screen");
        s.onAccessibilityEvent(e);
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Views currently added through the service's window manager, in the order they were added.
     */
    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(s.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /**
     * Both dots and the main panel must share one visibility, and hidden means GONE, not
     * INVISIBLE.
     */
    private void assertShown(boolean shown) {
        assertEquals(Collections.nCopies(3, shown ? View.VISIBLE : View.GONE), asList(
                s.UpImage.getVisibility(), s.DownImage.getVisibility(), s.mainLayout.getVisibility()));
    }

    private List<?> gestures() {
        return shadowOf(s).getGesturesDispatched();
    }

    private int[] at(View v) {
        int[] l = new int[2];
        v.getLocationOnScreen(l);
        return l;
    }

    /** Gesture i is one straight swipe of the given duration from one dot's window to the other's. */
    private void assertSwipe(int i, View from, View to, long duration) {
        // Path.approximate returns triples of fraction, x and y, so a straight two-point swipe
        // gives exactly the start at fraction 0 and the end at fraction 1. These are compared with
        // zero tolerance against the dots' screen positions.
        GestureDescription.StrokeDescription stroke = shadowOf(s).getGesturesDispatched().get(i).description().getStroke(0);
        int[] a = at(from), b = at(to);
        assertArrayEquals(new float[]{0, a[0], a[1], 1, b[0], b[1]}, stroke.getPath().approximate(1), 0);
        assertEquals(duration, stroke.getDuration());
    }

    private int image(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /**
     * A node that offers both scroll actions, so page scrolling can act on it.
     */
    private AccessibilityNodeInfo scrollable() {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.addAction(AccessibilityAction.ACTION_SCROLL_FORWARD);
        node.addAction(AccessibilityAction.ACTION_SCROLL_BACKWARD);
        return node;
    }

    /**
     * Each synthetic touch uses the current uptime as both its down time and event time, with no
     * meta state.
     */
    private void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void panelIsBuiltOnShowWhenTheSwitchIsOnAndHidingStopsScrolling() {
        // With the switch stored off, the show broadcast and the later rotation and colour
        // broadcasts add no windows.
        prefs(false).commit();
        connect();
        broadcast(ScrollMainActivity.class, SHOW, "showFloatingView", 0);
        // with no panel built, a rotation or a colour picked in settings changes nothing
        app.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        broadcast(ScrollSettingsActivity.class, COLOR, "Icon", Color.BLUE);
        assertTrue(windows().isEmpty());

        prefs(true).commit();
        broadcast(ScrollMainActivity.class, SHOW, "showFloatingView", 0);
        // Four overlay windows in this order: the two target dots, the panel, and a corner
        // reference view at 0,0.
        assertEquals(asList(s.UpImage, s.DownImage, s.mainLayout, s.topLeftView), windows());
        assertEquals(R.drawable.target, image(s.UpImage));
        assertEquals(R.drawable.target, image(s.DownImage));
        assertArrayEquals(new int[]{0, 0}, at(s.topLeftView));
        // The controller holds nine buttons, and the last one shows the cancel image.
        assertEquals(9, s.controllerLayout.getChildCount());
        assertEquals(R.drawable.ic_img_cancel, image((ImageView) s.controllerLayout.getChildAt(8)));
        assertShown(true);

        event(AccessibilityEvent.TYPE_VIEW_SCROLLED, null);
        // A continuous scroll starts and the panel is hidden 1 ms later; after 10 s only the first
        // immediate swipe exists, so hiding cancelled the repeat.
        s.imgPageDownScroll.performClick();
        idle(1);
        broadcast(ScrollMainActivity.class, SHOW, "hideFloatingView", 0);
        idle(10000);
        assertShown(false);
        assertEquals(1, gestures().size());
    }

    @Test
    public void continuousScrollSwipesBetweenTheDotsEveryDelayAndShowsTheSpeedPanel() {
        showPanel();
        s.imgPageDownScroll.performClick();
        // 3001 ms passes the 3000 ms default delay once, giving the immediate swipe plus one
        // repeat: 2 gestures, the second from the lower dot to the upper one over 3000 ms.
        idle(3001);
        assertEquals(View.VISIBLE, s.speedLl.getVisibility());
        assertEquals(2, gestures().size());
        assertSwipe(1, s.DownImage, s.UpImage, 3000);

        // Switching to up adds its own immediate swipe and one repeat, 4 in total, the last from
        // the upper dot to the lower one.
        s.imgPageUpScroll.performClick();
        idle(3001);
        assertEquals(4, gestures().size());
        assertSwipe(3, s.UpImage, s.DownImage, 3000);
    }

    @Test
    public void pageScrollScrollsTheScrollableNodeForwardOrBackwardEveryDelay() {
        showPanel();
        AccessibilityNodeInfo root = scrollable();
        shadowOf(s).setRootInActiveWindow(root);
        // Page down acts at once and again at 3000 ms; page up then acts at once and replaces it.
        // That gives forward, forward, backward on the node and no gestures.
        s.imgScreenPageDown.performClick();
        idle(3001);
        s.imgScreenPageUp.performClick();
        idle(1);
        assertEquals(asList(ACTION_SCROLL_FORWARD, ACTION_SCROLL_FORWARD, ACTION_SCROLL_BACKWARD),
                shadowOf(root).getPerformedActions());
        assertEquals(View.VISIBLE, s.speedLl.getVisibility());
        assertTrue(gestures().isEmpty());
    }

    @Test
    public void toBottomAndToTopFireABurstOfFastSwipesThatEndsAfter100ms() {
        showPanel();
        // The burst is bounded by time, not by count: between 90 and 100 swipes of 1 ms each fit
        // the 100 ms window, and the to-top burst must match the to-bottom count exactly.
        s.imgToBottom.performClick();
        idle(1000);
        int burst = gestures().size();
        assertTrue("" + burst, burst >= 90 && burst <= 100);
        assertSwipe(burst - 1, s.DownImage, s.UpImage, 1);

        s.imgToTop.performClick();
        idle(1000);
        assertEquals(2 * burst, gestures().size());
        assertSwipe(burst, s.UpImage, s.DownImage, 1);
        // Bursts leave the speed panel closed.
        assertEquals(View.GONE, s.speedLl.getVisibility());
    }

    @Test
    public void playPauseSpeedCloseAndTheSliderDelay() {
        showPanel();
        s.imgPageDownScroll.performClick();
        idle(1);
        SeekBar bar = s.speedSeekBarlayout;
        // Down, move and up at mid-height on the slider set the delay and stop the running scroll.
        touch(bar, MotionEvent.ACTION_DOWN, 5, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_MOVE, 5, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, 5, bar.getHeight() / 2f);
        idle(9000);
        // the middle of the bar is progress 22: (22 + 4) * 100 ms
        assertEquals(2600, app.getSharedPreferences("EasyAutoScrollerForReadingSharePreference", 0)
                .getInt("DURATION_MILLI_SECOND", 0));
        // After the slider touch the play icon shows, and only the first swipe exists even 9 s
        // later.
        assertEquals(R.drawable.ic_img_play, image(s.imgPlayPause));
        assertEquals(1, gestures().size());

        // Play resumes with an immediate swipe and one repeat at the stored delay: after 2601 ms
        // there are gestures 2 and 3, the last one 2600 ms long.
        s.imgPlayPause.performClick();
        idle(2601);
        assertEquals(R.drawable.ic_img_stop, image(s.imgPlayPause));
        assertEquals(3, gestures().size());
        assertSwipe(2, s.DownImage, s.UpImage, 2600);
        // A second tap stops scrolling again, so 9 s later the count has not grown.
        s.imgPlayPause.performClick();
        idle(9000);
        assertEquals(3, gestures().size());

        // Play adds one swipe; closing the speed panel then stops scrolling, hides the panel and
        // resets the icon to play, for 4 gestures in all.
        s.imgPlayPause.performClick();
        idle(1);
        s.imgCloseSpeed.performClick();
        idle(9000);
        assertEquals(4, gestures().size());
        assertEquals(View.GONE, s.speedLl.getVisibility());
        assertEquals(R.drawable.ic_img_play, image(s.imgPlayPause));
    }

    @Test
    public void directionButtonTurnsThePanelAndRebuildsTheSeekBar() {
        showPanel();
        // the first tap sets the layout the panel was built with (reported); the second turns it
        s.imgLandscape.performClick();
        s.imgLandscape.performClick();
        // After two taps the panel stacks vertically with a horizontal button row and a plain
        // SeekBar. A third tap flips both and swaps in the vertical seek bar, with the close
        // button third in both layouts.
        assertEquals(LinearLayout.VERTICAL, s.mainLayout.getOrientation());
        assertEquals(LinearLayout.HORIZONTAL, s.controllerLayout.getOrientation());
        assertEquals(SeekBar.class, s.speedLl.getChildAt(1).getClass());
        assertSame(s.imgCloseSpeed, s.speedLl.getChildAt(2));

        s.imgLandscape.performClick();
        assertEquals(LinearLayout.HORIZONTAL, s.mainLayout.getOrientation());
        assertEquals(LinearLayout.VERTICAL, s.controllerLayout.getOrientation());
        assertTrue(s.speedLl.getChildAt(1) instanceof ScrollVerticalSeekBar);
        assertSame(s.imgCloseSpeed, s.speedLl.getChildAt(2));
    }

    @Test
    public void dragMovesThePanelToTheNearerEdgeAndATapOnlyFlashes() throws InterruptedException {
        showPanel();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) s.mainLayout.getLayoutParams();
        // The panel's window params object is live, so x and y are read again after each touch.
        int[] start = {lp.x, lp.y};
        // A tap without movement leaves the position unchanged and only sets a background on the
        // move handle, which clears after 100 ms.
        touch(s.imgMove, MotionEvent.ACTION_DOWN, 10, 10);
        touch(s.imgMove, MotionEvent.ACTION_UP, 10, 10);
        idle(0);
        assertNotNull(s.imgMove.getBackground());
        assertArrayEquals(start, new int[]{lp.x, lp.y});
        idle(100);
        assertNull(s.imgMove.getBackground());

        // Dragging from (300,100) to (100,150) moves the window by the same amount: x minus 200, y
        // plus 50.
        touch(s.imgMove, MotionEvent.ACTION_DOWN, 300, 100);
        touch(s.imgMove, MotionEvent.ACTION_MOVE, 100, 150);
        assertArrayEquals(new int[]{start[0] - 200, start[1] + 50}, new int[]{lp.x, lp.y});
        touch(s.imgMove, MotionEvent.ACTION_UP, 100, 150);
        // The snap to the edge runs on real elapsed time, so the loop sleeps 10 ms and runs due
        // looper tasks, up to 500 times, until x reaches 0.
        for (int i = 0; i < 500 && lp.x != 0; i++) {
            Thread.sleep(10);
            idle(0);
        }
        assertArrayEquals(new int[]{0, start[1] + 50}, new int[]{lp.x, lp.y});
        assertNull(s.imgMove.getBackground());
    }

    @Test
    public void closeButtonHidesThePanelStoresTheSwitchOffAndStopsTheNotification() {
        showPanel();
        s.imgCloseButton.performClick();
        assertShown(false);
        assertFalse(app.getSharedPreferences("EasyAutoScrollerForReadingSharePreference", 0)
                .getBoolean("SWITCH_SERVICE_ENABLE", true));
        assertEquals(ServiceNotification.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void rotationSnapsThePanelToItsSideAndRecentresTheDots() {
        showPanel();
        // Landscape qualifiers plus a configuration-change broadcast snap the panel to x equal to
        // the screen width and re-centre the dots: the upper dot imageWidth above mid-height, the
        // lower one imageHeight below.
        RuntimeEnvironment.setQualifiers("+land");
        app.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        idle(0);
        int w = app.getResources().getDisplayMetrics().widthPixels, h = app.getResources().getDisplayMetrics().heightPixels;
        assertTrue(w > h);
        assertEquals(w, ((WindowManager.LayoutParams) s.mainLayout.getLayoutParams()).x);
        assertArrayEquals(new int[]{w / 2, h / 2 - s.imageWidth}, at(s.UpImage));
        assertArrayEquals(new int[]{w / 2, h / 2 + s.imageHeight}, at(s.DownImage));
        s.imgPageDownScroll.performClick();
        idle(1);
        // The first swipe after rotation uses the new dot positions.
        assertSwipe(0, s.DownImage, s.UpImage, 3000);
    }

    @Test
    public void windowChangesShowThePanelInAChosenAppOnlyWhileBothSwitchesAreOn() {
        // com.reader is chosen, but the selected-apps switch is off, so entering it shows nothing.
        prefs(true).putBoolean("com.reader", true).commit();
        connect();
        event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, "com.reader");
        assertTrue(windows().isEmpty());

        // With both switches on, entering the chosen app builds all four windows, and moving to an
        // unchosen app hides the panel.
        prefs(true).putBoolean("SWITCH_SELECTED_APPS_ENABLE", true).commit();
        event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, "com.reader");
        assertEquals(4, windows().size());
        assertShown(true);
        event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, "com.other");
        assertShown(false);
    }

    @Test
    public void filterShowsThePanelInEachChosenAppAndThisAppAndHidesItElsewhere() {
        prefs(true).putBoolean("SWITCH_SELECTED_APPS_ENABLE", true).putBoolean("com.a", true)
                .putBoolean("com.b", true).putBoolean("com.c", false).commit();
        connect();
        // Expected visibility after each window change: com.a and com.b show the panel, org.x with
        // no key and com.c stored false hide it, this app's own package shows it, and returning to
        // a chosen app shows it again.
        String[] apps = {"com.a", "org.x", "com.b", "com.c", "com.b", app.getPackageName(), "com.a"};
        boolean[] shown = {true, false, true, false, true, true, true};
        for (int i = 0; i < apps.length; i++) {
            event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, apps[i]);
            assertShown(shown[i]);
        }
    }

    @Test
    public void pageScrollFindsANestedScrollableNodeAndDoesNothingWithoutOne() {
        showPanel();
        // A two-level tree with no scrollable node, so page down acts on neither node.
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain(), child = AccessibilityNodeInfo.obtain();
        AccessibilityNodeInfo leaf = scrollable();
        shadowOf(root).addChild(child);
        shadowOf(s).setRootInActiveWindow(root);
        s.imgScreenPageDown.performClick();
        idle(1);
        assertTrue(shadowOf(root).getPerformedActions().isEmpty());
        assertTrue(shadowOf(child).getPerformedActions().isEmpty());

        // A scrollable grandchild added later is found by the repeat at 3001 ms, which scrolls
        // only that leaf.
        shadowOf(child).addChild(leaf);
        idle(3000);
        assertEquals(asList(ACTION_SCROLL_FORWARD), shadowOf(leaf).getPerformedActions());
        assertTrue(shadowOf(root).getPerformedActions().isEmpty());
    }

    @Test
    public void scrollButtonsActOnlyWhileTheLastEventWasAScroll() {
        showPanel();
        AccessibilityNodeInfo root = scrollable();
        shadowOf(s).setRootInActiveWindow(root);
        // A non-scroll event as the last one turns every scroll button, including the bursts, into
        // a no-op and leaves the speed panel closed.
        event(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED, "com.reader");
        for (View v : asList(s.imgPageDownScroll, s.imgPageUpScroll, s.imgScreenPageDown,
                s.imgScreenPageUp, s.imgToBottom, s.imgToTop)) {
            v.performClick();
        }
        idle(9000);
        assertTrue(gestures().isEmpty());
        assertTrue(shadowOf(root).getPerformedActions().isEmpty());
        assertEquals(View.GONE, s.speedLl.getVisibility());

        // A new scroll event makes the buttons act again.
        event(AccessibilityEvent.TYPE_VIEW_SCROLLED, "com.reader");
        s.imgScreenPageDown.performClick();
        idle(1);
        assertEquals(asList(ACTION_SCROLL_FORWARD), shadowOf(root).getPerformedActions());
    }

    @Test
    public void colourBroadcastFromSettingsRecoloursThePanel() {
        showPanel();
        // Background tints the panel and speed backgrounds, and Icon tints all nine buttons, both
        // with SRC_IN.
        broadcast(ScrollSettingsActivity.class, COLOR, "Background", Color.RED);
        broadcast(ScrollSettingsActivity.class, COLOR, "Icon", Color.BLUE);
        PorterDuffColorFilter red = new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
        assertEquals(red, s.controllerLayout.getBackground().getColorFilter());
        assertEquals(red, s.speedLl.getBackground().getColorFilter());
        for (int i = 0; i < 9; i++) {
            assertEquals(new PorterDuffColorFilter(Color.BLUE, PorterDuff.Mode.SRC_IN),
                    ((ImageView) s.controllerLayout.getChildAt(i)).getColorFilter());
        }
    }
}
