package com.obnerix.rockpaperscissors;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The menu that the splash opens and the game's back returns to: opens the game and the two
 * statistics screens, and plays the music while it shows.
 */
public class MainMenuActivity extends AppCompatActivity {

    /**
     * Set when a button opens another screen, so the pause that follows leaves the music playing;
     * onResume clears it again.
     */
    private boolean continueMusic = false;
    /**
     * 1 means sound on. It is re-read from "mute" on each resume, and onPause uses the value read
     * then.
     */
    private int sound = 1;
    /**
     * Playback position saved by onPause and sought to on the next resume.
     */
    private int length;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);
        findViewById(R.id.btn_play).setOnClickListener(open(MainActivity.class));
        findViewById(R.id.btn_statistics).setOnClickListener(open(StatisticsActivity.class));
        findViewById(R.id.btn_multi_statistics).setOnClickListener(open(MultiStatisticsActivity.class));
    }

    private View.OnClickListener open(final Class<?> screen) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The music carries on into the opened screen.
                continueMusic = true;
                startActivity(new Intent(MainMenuActivity.this, screen));
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        continueMusic = false;
        // Read on every resume, since the game's sound button may have changed it meanwhile.
        sound = PreferenceManager.getDefaultSharedPreferences(this).getInt("mute", 1);
        if (sound == 1) {
            MusicManager.make(this);
            MusicManager.seek(length);
            MusicManager.start();
        }
        // Cleared once used. A pause that keeps the music playing then leaves no old position for
        // the next resume.
        length = 0;
    }

    @Override
    protected void onPause() {
        // Pauses only when the music was started here and is not carried into the screen just
        // opened.
        if (sound == 1 && !continueMusic) {
            length = MusicManager.get();
            MusicManager.pause();
        }
        super.onPause();
    }
}
