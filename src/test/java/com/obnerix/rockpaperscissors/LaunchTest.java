/*
 * Robolectric test of SplashActivity: Back during the splash is ignored. After the main looper
 * runs ten seconds of posted work, the splash has started MainMenuActivity and is finishing.
 */
package com.obnerix.rockpaperscissors;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashPlaysItsAnimationsThenOpensTheMainMenu() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).create();
        SplashActivity splash = controller.get();
        // Pressed right after create, before the animations run, and it must not finish the
        // splash.
        splash.onBackPressed();
        assertFalse(splash.isFinishing());

        controller.start().resume().visible();
        // Advances the main looper's clock by ten seconds, running every animation frame and
        // delayed post that falls within that time.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
