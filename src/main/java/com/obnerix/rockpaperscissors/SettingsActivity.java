/*
 * Shows the preference screen from R.xml.settings and listens for changes while it is open,
 * turning each change into the activity result. The listener is registered in onCreate and removed
 * in onDestroy. The music follows the same pattern as the menu: it resumes from the saved position
 * on resume and is paused on pause. The exception is when Back has set continueMusic, so the music
 * keeps playing into the screen that returns.
 */
package com.obnerix.rockpaperscissors;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * Shows R.xml.settings and tells MainActivity what changed: result 555 for a new language, 444 for
 * a new score goal or unlimited game setting; no result when nothing changed.
 */
public class SettingsActivity extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    private SharedPreferences prefs;
    private boolean continueMusic = false;
    private int sound = 1;
    private int length;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The mute flag is read only here, not on each resume.
        sound = prefs.getInt("mute", 1);
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("languages".equals(key)) {
            // Each change overwrites the previous result. Changing the language and then the score
            // goal returns 444, not 555.
            setResult(555);
        } else if ("score_goal".equals(key) || "unlimited_game".equals(key)) {
            setResult(444);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        continueMusic = false;
        if (sound == 1) {
            MusicManager.make(this);
            // length holds the position that the last music-pausing onPause saved, and is 0
            // otherwise, so playback restarts there.
            MusicManager.seek(length);
            MusicManager.start();
        }
        length = 0;
    }

    @Override
    protected void onPause() {
        if (sound == 1 && !continueMusic) {
            // The position is saved before pausing so that the next onResume can seek back to it.
            length = MusicManager.get();
            MusicManager.pause();
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // The music carries on into the game screen.
        continueMusic = true;
        // The flag must be set before the default Back handling, which finishes the screen and
        // leads to onPause.
        super.onBackPressed();
    }
}
