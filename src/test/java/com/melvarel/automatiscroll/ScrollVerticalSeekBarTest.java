/*
 * Checks the vertical seek bar's touch handling under Robolectric. A bar with max 44, laid out 40
 * by 440 pixels, receives synthetic touches, and a listener records start, stop and user-driven
 * progress so each test can compare the exact sequence of events.
 */
package com.melvarel.automatiscroll;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.view.MotionEvent;
import android.widget.SeekBar;

import com.melvarel.automatiscroll.view.ScrollVerticalSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScrollVerticalSeekBarTest {
    /**
     * Filled by the listener set in setUp and read by both tests; each test gets a fresh instance,
     * so entries never carry over.
     */
    private final List<String> reported = new ArrayList<>();
    private ScrollVerticalSeekBar bar;

    @Before
    public void setUp() {
        bar = new ScrollVerticalSeekBar(RuntimeEnvironment.getApplication());
        bar.setMax(44);
        // Gives the bar the 440-pixel height that the tests' y positions are measured against;
        // with max 44, y 0 gives 44 and y 439 gives 1 in the first test.
        bar.layout(0, 0, 40, 440);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress changes not made by the user are dropped, so setMax and any
                // programmatic setProgress add no entries.
                if (fromUser) {
                    reported.add("user " + progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                reported.add("start");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                reported.add("stop");
            }
        });
    }

    /**
     * Sends one event at x 20, the middle of the 40-pixel width, at the given y; both the down
     * time and the event time are 0.
     */
    private void touch(int action, float y) {
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 20, y, 0));
    }

    @Test
    public void dragMapsTopToMaxAndBottomToZeroIgnoresOutsideTouchesAndACancelStopsTracking() {
        // A move with no down before it still starts tracking, since the expected list begins with
        // start.
        touch(MotionEvent.ACTION_MOVE, 0);
        assertEquals(44, bar.getProgress());
        // y 440 equals the height and -1 lies above the top, so both count as outside the bar:
        // progress stays 44 and nothing is recorded between user 44 and user 1.
        touch(MotionEvent.ACTION_MOVE, 440);
        touch(MotionEvent.ACTION_MOVE, -1);
        assertEquals(44, bar.getProgress());
        // 439 is the last row inside the bar and maps to 1, not 0.
        touch(MotionEvent.ACTION_MOVE, 439);
        assertEquals(1, bar.getProgress());
        // A cancel ends tracking as an up does, adding stop.
        touch(MotionEvent.ACTION_CANCEL, 0);
        assertEquals(asList("start", "user 44", "user 1", "stop"), reported);
    }

    @Test
    public void downAndUpStartAndStopTracking() {
        // A down and up at mid-height record only start and stop, and progress stays at its
        // initial 0, so a down alone does not move the thumb.
        touch(MotionEvent.ACTION_DOWN, 220);
        touch(MotionEvent.ACTION_UP, 220);
        assertEquals(asList("start", "stop"), reported);
        assertEquals(0, bar.getProgress());
    }
}
