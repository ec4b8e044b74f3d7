/*
 * Robolectric tests of the game board. They cover the sound button switching "mute" and the music
 * on and off, horizontal swipes cycling the cloud backgrounds, and each drawer item starting its
 * screen or intent, or showing a toast. Games are started through TestSupport, whose helpers read
 * the shared preferences, the current music and the drawable behind a view. setUp registers the
 * music before each test.
 */
package com.obnerix.rockpaperscissors;

import static com.obnerix.rockpaperscissors.TestSupport.drawn;
import static com.obnerix.rockpaperscissors.TestSupport.music;
import static com.obnerix.rockpaperscissors.TestSupport.prefs;
import static com.obnerix.rockpaperscissors.TestSupport.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BoardTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.registerMusic();
    }

    @Test
    public void soundButtonFlipsMuteAndTheMusic() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity game = controller.get();
        ImageView button = game.findViewById(R.id.buttonsound);
        // After setup has resumed the game, with no stored mute value, the music is expected to be
        // playing.
        assertTrue(music().isPlaying());

        button.performClick();
        // Each read uses the opposite default, so a key that was never written fails the check.
        // The first click must store 0 and leave no music, and the second must store 1.
        assertEquals(0, prefs().getInt("mute", 1));
        assertEquals(R.drawable.soundoff, drawn(button.getDrawable()));
        assertNull(music());

        button.performClick();
        assertEquals(1, prefs().getInt("mute", 0));
        assertEquals(R.drawable.soundon, drawn(button.getDrawable()));
        assertTrue(music().isPlaying());

        // Opening another screen of the app keeps the music; leaving the app pauses it.
        NavigationView nav = game.findViewById(R.id.nav_view);
        // Opening statistics before the pause marks it as a move within the app. The next resume
        // and pause has no such step, so the music stops.
        nav.getMenu().performIdentifierAction(R.id.nav_stats, 0);
        controller.pause();
        assertTrue(music().isPlaying());
        controller.resume().pause();
        assertFalse(music().isPlaying());
    }

    /**
     * Sends a down, a halfway move and an up on row 100, 20 ms apart. The swipe listener on the
     * view should take this as a horizontal fling from fromX to toX, for example 400 px in 40 ms.
     */
    private static void fling(View view, float fromX, float toX) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void swipesCycleThroughTheFiveClouds() {
        // The cycle order of the cloud backgrounds. The starting index is found by matching the
        // background that is shown, since the game may begin on any of them.
        int[] clouds = {R.drawable.clouds1, R.drawable.clouds2, R.drawable.clouds3, R.drawable.clouds4, R.drawable.clouds6};
        MainActivity game = startGame();
        View slide = game.findViewById(R.id.slide);
        View cloud = game.findViewById(R.id.cloud);
        int start = 0;
        while (clouds[start] != drawn(cloud.getBackground())) {
            start++;
        }
        for (int swipe = 1; swipe <= 5; swipe++) {
            fling(slide, 50, 450);
            // A right swipe steps forward and wraps, so from start 3 the second swipe expects
            // (3+2)%5 = 0. The left loop adds 5 to keep the index non-negative: from start 0 the
            // first left swipe gives (0-1+5)%5 = 4.
            assertEquals(clouds[(start + swipe) % 5], drawn(cloud.getBackground()));
        }
        for (int swipe = 1; swipe <= 5; swipe++) {
            fling(slide, 450, 50);
            assertEquals(clouds[(start - swipe + 5) % 5], drawn(cloud.getBackground()));
        }
    }

    @Test
    public void drawerItemsOpenTheirPages() {
        MainActivity game = startGame();
        ShadowActivity shadow = shadowOf(game);
        NavigationView nav = game.findViewById(R.id.nav_view);
        String store = "market://details?id=";
        String web = "http://play.google.com/store/apps/details?id=";

        // Play sets up a new board with the settings as they are now.
        game.findViewById(R.id.btn3).performClick();
        // show_score is turned off after a btn3 throw, so Play must build a fresh board that reads
        // the setting as it stands now.
        prefs().edit().putBoolean("show_score", false).apply();
        nav.getMenu().performIdentifierAction(R.id.nav_play, 0);
        assertEquals(View.VISIBLE, game.findViewById(R.id.btn1).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.score).getVisibility());
        assertEquals(View.VISIBLE, game.findViewById(R.id.div).getVisibility());

        nav.getMenu().performIdentifierAction(R.id.nav_stats, 0);
        assertEquals(StatisticsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        nav.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        // The settings screen must be opened for a result with this request code.
        assertEquals(45678, settings.requestCode);

        nav.getMenu().performIdentifierAction(R.id.nav_rate, 0);
        // No app resolves the store links yet, so rate and remove-ads fall back to each package's
        // web page.
        assertEquals(web + "com.obnerix.rockpaperscissors", shadow.getNextStartedActivity().getDataString());
        nav.getMenu().performIdentifierAction(R.id.nav_remove_ads, 0);
        assertEquals(web + "com.obnerix.rockpaperunlock", shadow.getNextStartedActivity().getDataString());

        // With a store app, both open the store's page.
        for (String id : new String[] {"com.obnerix.rockpaperscissors", "com.obnerix.rockpaperunlock"}) {
            ResolveInfo storeApp = new ResolveInfo();
            storeApp.activityInfo = new ActivityInfo();
            storeApp.activityInfo.packageName = "store";
            storeApp.activityInfo.name = "Store";
            // Registers an activity for each store link with the shadow package manager, so the
            // game finds a handler and opens the store link instead.
            shadowOf(game.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(store + id)), storeApp);
        }
        nav.getMenu().performIdentifierAction(R.id.nav_rate, 0);
        assertEquals(store + "com.obnerix.rockpaperscissors", shadow.getNextStartedActivity().getDataString());
        nav.getMenu().performIdentifierAction(R.id.nav_remove_ads, 0);
        assertEquals(store + "com.obnerix.rockpaperunlock", shadow.getNextStartedActivity().getDataString());

        // Clears the queued intents so the null check applies only to the contact item, which must
        // show a toast when no mail client exists.
        shadow.clearNextStartedActivities();
        nav.getMenu().performIdentifierAction(R.id.nav_contact, 0);
        assertNull(shadow.getNextStartedActivity());
        assertEquals("No available e-mail clients", ShadowToast.getTextOfLatestToast());
    }
}
