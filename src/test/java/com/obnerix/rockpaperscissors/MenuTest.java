/*
 * Robolectric test of MainMenuActivity. Music plays once the menu is set up, and each of the three
 * buttons starts its screen. Because a click sets continueMusic, the pause that follows leaves the
 * music playing.
 */
package com.obnerix.rockpaperscissors;

import static com.obnerix.rockpaperscissors.TestSupport.music;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void menuPlaysTheMusicAndOpensTheGameAndBothStatistics() throws Exception {
        // Must run before setup, whose onResume starts the music.
        TestSupport.registerMusic();
        ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
        MainMenuActivity menu = controller.get();
        assertTrue(music().isPlaying());

        int[] buttons = {R.id.btn_play, R.id.btn_statistics, R.id.btn_multi_statistics};
        Class<?>[] screens = {MainActivity.class, StatisticsActivity.class, MultiStatisticsActivity.class};
        // buttons and screens share an index, and each click's intent is taken from the shadow's
        // queue in order.
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
        // The music carries on into the opened screen.
        controller.pause();
        // continueMusic was set by the last click, so onPause skips pausing the music.
        assertTrue(music().isPlaying());
    }
}
