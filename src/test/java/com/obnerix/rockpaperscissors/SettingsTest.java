/*
 * Robolectric test of the settings round trip. The game opens SettingsActivity from the drawer for
 * a result. changeSetting builds a settings screen from the same intent, sets at most one list
 * preference, presses Back and returns the result code, which is then fed to the game. No change
 * gives RESULT_CANCELED. A new score goal gives 444 and clears the scores. A new language gives
 * 555 and restarts MainActivity in that language.
 */
package com.obnerix.rockpaperscissors;

import static com.obnerix.rockpaperscissors.TestSupport.idle;
import static com.obnerix.rockpaperscissors.TestSupport.startGame;
import static com.obnerix.rockpaperscissors.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.ListPreference;
import android.support.design.widget.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Opens settings from the drawer, sets one list preference (or none) and returns the result. */
    private static int changeSetting(MainActivity game, Intent request, String key, String value) {
        // Each call builds a fresh screen, so only the change made in this call can set its
        // result.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, request).setup().get();
        if (key != null) {
            ((ListPreference) settings.findPreference(key)).setValue(value);
        }
        settings.onBackPressed();
        return shadowOf(settings).getResultCode();
    }

    @Test
    public void settingsClearTheScoreOrRestartTheGameInTheNewLanguage() throws Exception {
        TestSupport.registerMusic();
        MainActivity game = startGame();
        // Plays until either score leaves 0, so that clearing the scores can be seen.
        while (text(game, R.id.my_score).equals("0") && text(game, R.id.your_score).equals("0")) {
            game.findViewById(R.id.btn1).performClick();
            idle();
            game.findViewById(R.id.btn4).performClick();
        }
        ((NavigationView) game.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        // The intent the drawer sent is reused both to build each settings screen and to route its
        // result back.
        Intent request = shadowOf(game).getNextStartedActivityForResult().intent;

        // With no key nothing changes, so setResult never runs and the default canceled code comes
        // back.
        assertEquals(Activity.RESULT_CANCELED, changeSetting(game, request, null, null));

        int result = changeSetting(game, request, "score_goal", "5");
        assertEquals(444, result);
        // receiveResult finds the request code that the game used for this intent and delivers the
        // code to the game's onActivityResult.
        shadowOf(game).receiveResult(request, result, null);
        assertEquals("0", text(game, R.id.my_score));
        assertEquals("0", text(game, R.id.your_score));

        result = changeSetting(game, request, "languages", "el");
        assertEquals(555, result);
        shadowOf(game).receiveResult(request, result, null);
        assertTrue(game.isFinishing());
        Intent restart = shadowOf(game).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The game is rebuilt from the restart intent and must show its texts from the "el"
        // resources just stored.
        MainActivity greek = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("Πέτρα, Χαρτί ή Ψαλίδι", text(greek, R.id.tv));
        assertEquals("Ξανά", text(greek, R.id.btn4));
    }
}
