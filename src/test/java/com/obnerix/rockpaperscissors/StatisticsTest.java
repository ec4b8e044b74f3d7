/*
 * Robolectric tests of StatisticsActivity and MultiStatisticsActivity. Each screen shows stored
 * integer figures in its text views and adds its time on screen to a stored millisecond total on
 * pause. It formats that total as hours, minutes and seconds on resume. showFigures stores a
 * distinct value per key, so a view showing the wrong key fails.
 */
package com.obnerix.rockpaperscissors;

import static android.os.Looper.getMainLooper;
import static com.obnerix.rockpaperscissors.TestSupport.prefs;
import static com.obnerix.rockpaperscissors.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    /**
     * KEYS and VIEWS share an index. The multiplayer screen uses only the first ten, with "M" put
     * before each key.
     */
    private static final String[] KEYS = {"LWS", "LLS", "LDS", "TMP", "TW", "TL", "TD", "TRP", "TRW", "TRL", "LU", "LUW", "LUL"};
    private static final int[] VIEWS = {R.id.tvLWS, R.id.tvLLS, R.id.tvLDS, R.id.tvTMP, R.id.tvTW, R.id.tvTL,
            R.id.tvTD, R.id.tvTRP, R.id.tvTRW, R.id.tvTRL, R.id.tvLU, R.id.tvLUW, R.id.tvLUL};

    @Before
    public void setUp() throws Exception {
        TestSupport.registerMusic();
    }

    /**
     * Shows each figure stored under prefix + key (the first count keys), then checks that five
     * seconds on the screen are added to the stored time, in whole seconds.
     */
    private static ActivityController<? extends Activity> showFigures(Class<? extends Activity> screen,
                                                                       String prefix, int count) {
        SharedPreferences.Editor editor = prefs().edit();
        for (int i = 0; i < count; i++) {
            // Stores values 1 to count, so LWS holds 1 and LUL holds 13, and each view must show
            // its index plus one.
            editor.putInt(prefix + KEYS[i], i + 1);
        }
        editor.apply();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
        for (int i = 0; i < count; i++) {
            assertEquals(String.valueOf(i + 1), text(controller.get(), VIEWS[i]));
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        controller.pause();
        // Five seconds on screen must add 5000 to 5999 ms to the total, read here in whole
        // seconds.
        assertEquals(5, prefs().getLong(prefix + "TTLATS", 0) / 1000);
        return controller;
    }

    @Test
    public void statisticsShowTheFiguresAndTheTimeSpentInHoursMinutesAndSeconds() {
        ActivityController<? extends Activity> controller = showFigures(StatisticsActivity.class, "", KEYS.length);
        // 125000 ms is 125 s, which is 2 min 5 s. 3725000 ms is 1 h 2 min 5 s. Under a minute only
        // seconds show, under an hour the hours part is dropped, and from an hour all three parts
        // show even when zero.
        long[] times = {59000, 125000, 3600000, 3725000};
        String[] texts = {"59 Seconds", "2 Minutes,\n5 Seconds", "1 Hours,\n0 Minutes,\n0 Seconds",
                "1 Hours,\n2 Minutes,\n5 Seconds"};
        for (int i = 0; i < times.length; i++) {
            // The value set here replaces what the previous pause saved, and each resume reads it
            // again.
            prefs().edit().putLong("TTLATS", times[i]).apply();
            controller.resume();
            assertEquals(texts[i], text(controller.get(), R.id.tvTTLATS));
            controller.pause();
        }
    }

    @Test
    public void multiplayerStatisticsShowTheMFiguresAndTheirTime() {
        ActivityController<? extends Activity> controller = showFigures(MultiStatisticsActivity.class, "M", 10);
        // The multiplayer screen reads its total from "MTTLATS". 3,600,000 ms is exactly one hour.
        prefs().edit().putLong("MTTLATS", 3600000).apply();
        controller.resume();
        assertEquals("1 Hours,\n0 Minutes,\n0 Seconds", text(controller.get(), R.id.tvTTLATS));
    }
}
