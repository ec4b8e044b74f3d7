/*
 * Robolectric test of the rating prompt shown on game launch. It appears from the fourth launch.
 * b2 delays it by at least a day, and b3 and b1 stop it for good, with b1 also opening the app's
 * web page. The prompt's state is kept in its own preferences file, "thiss_apprater", which the
 * test edits to move time back and to start over.
 */
package com.obnerix.rockpaperscissors;

import static com.obnerix.rockpaperscissors.TestSupport.prefs;
import static com.obnerix.rockpaperscissors.TestSupport.shownDialog;
import static com.obnerix.rockpaperscissors.TestSupport.startGame;
import static com.obnerix.rockpaperscissors.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RaterTest {
    /**
     * One day in milliseconds: 24*60*60*1000 = 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000;

    /**
     * mute is set to 0 so that these launches start no music.
     */
    @Before
    public void setUp() {
        // No music: these launches need none.
        prefs().edit().putInt("mute", 0).apply();
    }

    /**
     * Each call starts a new game and returns the dialog it shows, or null if there is none.
     */
    private static Dialog launch() {
        startGame();
        return shownDialog();
    }

    private static SharedPreferences rater() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("thiss_apprater", 0);
    }

    /** Moves the start of the stored wait a day back, as if a day had passed: the clock is real. */
    private static void waitADay() {
        // Subtracting a day makes the stored start look a day older. commit writes synchronously,
        // so the next launch reads the moved date.
        rater().edit().putLong("date_firstlaunch", rater().getLong("date_firstlaunch", 0) - DAY).commit();
    }

    @Test
    public void ratePromptShowsFromTheFourthLaunchUntilRatedOrDeclined() {
        for (int launch = 1; launch <= 3; launch++) {
            assertNull(launch());
        }
        Dialog prompt = launch();
        assertNotNull(prompt);
        assertEquals("If you enjoy Rock, Paper or Scissors, please take a moment to rate it. Thank you!",
                text(prompt, R.id.dialog));

        // After b2 the very next launch shows nothing, but once a day has passed the prompt
        // returns.
        prompt.findViewById(R.id.b2).performClick();
        assertNull(launch());
        waitADay();
        prompt = launch();
        assertNotNull(prompt);

        // After b3 the prompt stays away even when a day has passed.
        prompt.findViewById(R.id.b3).performClick();
        waitADay();
        assertNull(launch());

        // Clearing the file resets the launch count, so the three silent launches and the prompt
        // on the fourth happen again.
        rater().edit().clear().commit();
        for (int launch = 1; launch <= 3; launch++) {
            launch();
        }
        launch().findViewById(R.id.b1).performClick();
        // No store app is registered here, so b1 opens the web page for the package.
        assertEquals("http://play.google.com/store/apps/details?id=com.obnerix.rockpaperscissors",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        waitADay();
        assertNull(launch());
    }
}
