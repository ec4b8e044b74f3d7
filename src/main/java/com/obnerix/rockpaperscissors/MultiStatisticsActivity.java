/*
 * Shows a set of saved game counters, all read from keys with an M prefix, and keeps a running
 * total of the time spent on this screen. onCreate loads ten integers from the default shared
 * preferences and writes them into their text views once. onResume formats the stored time total,
 * resumes the shared background music from a saved position and stamps the current time. onPause
 * adds the time since that stamp to the stored total, then pauses the music unless back was
 * pressed.
 */
package com.obnerix.rockpaperscissors;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MultiStatisticsActivity extends AppCompatActivity {

    /**
     * Shared by all instances; onCreate reassigns it before any other method reads it.
     */
    private static SharedPreferences prefs;
    private TextView tvLWS, tvLLS, tvLDS, tvTMP, tvTW, tvTL, tvTD, tvTRL, tvTRP, tvTRW, tvTTLATS;
    /**
     * length holds the music position saved in onPause, passed to seek on the next resume and then
     * cleared.
     */
    private int LWS, LLS, LDS, TMP, TW, TL, TD, TRL, TRP, TRW, length;
    private long time;
    /**
     * Set by onBackPressed so the following onPause leaves the shared player running; every resume
     * clears it again.
     */
    private boolean continueMusic = false;
    /**
     * The mute preference, read once in onCreate; only the value 1 makes this screen touch the
     * music.
     */
    private int sound = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_statistics);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        sound = prefs.getInt("mute", 1);
        initTVs();
        getStats();
        displayValues();
    }

    /**
     * Adds this visit's length to the stored MTTLATS total. For example, a stored 5000 ms plus a
     * 2500 ms visit saves 7500.
     */
    private void writeTTLATS() {
        SharedPreferences.Editor editor = prefs.edit();
        long savedTime = prefs.getLong("MTTLATS", 0);
        savedTime += SystemClock.elapsedRealtime() - time;
        editor.putLong("MTTLATS", savedTime);
        editor.apply();
    }

    private void initTVs() {
        tvLWS = findViewById(R.id.tvLWS);
        tvLLS = findViewById(R.id.tvLLS);
        tvLDS = findViewById(R.id.tvLDS);
        tvTMP = findViewById(R.id.tvTMP);
        tvTW = findViewById(R.id.tvTW);
        tvTL = findViewById(R.id.tvTL);
        tvTD = findViewById(R.id.tvTD);
        tvTRP = findViewById(R.id.tvTRP);
        tvTRW = findViewById(R.id.tvTRW);
        tvTRL = findViewById(R.id.tvTRL);
        tvTTLATS = findViewById(R.id.tvTTLATS);
    }


    private void displayValues() {
        tvLWS.setText(String.valueOf(LWS));
        tvLLS.setText(String.valueOf(LLS));
        tvLDS.setText(String.valueOf(LDS));
        tvTMP.setText(String.valueOf(TMP));
        tvTW.setText(String.valueOf(TW));
        tvTL.setText(String.valueOf(TL));
        tvTD.setText(String.valueOf(TD));
        tvTRP.setText(String.valueOf(TRP));
        tvTRW.setText(String.valueOf(TRW));
        tvTRL.setText(String.valueOf(TRL));
    }


    /**
     * Missing keys read as 0, so before any game is saved every counter shows 0.
     */
    private void getStats() {
        LWS = prefs.getInt("MLWS", 0);
        LLS = prefs.getInt("MLLS", 0);
        LDS = prefs.getInt("MLDS", 0);
        TMP = prefs.getInt("MTMP", 0);
        TW = prefs.getInt("MTW", 0);
        TL = prefs.getInt("MTL", 0);
        TD = prefs.getInt("MTD", 0);
        TRP = prefs.getInt("MTRP", 0);
        TRW = prefs.getInt("MTRW", 0);
        TRL = prefs.getInt("MTRL", 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        continueMusic = false;
        //-----------MUSIC----------------
        if (sound == 1) {
            MusicManager.make(this);
            MusicManager.seek(length);
            MusicManager.start();
        }
        length = 0;
        long ttlats = prefs.getLong("MTTLATS", 0);
        // Splits the total into whole hours, leftover minutes and leftover seconds. For example,
        // 3,725,000 ms gives 1 hour, 62 − 60 = 2 minutes and 3725 − 3600 − 120 = 5 seconds.
        long hours = TimeUnit.MILLISECONDS.toHours(ttlats);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(ttlats) - TimeUnit.HOURS.toMinutes(hours);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(ttlats) - TimeUnit.HOURS.toSeconds(hours) - TimeUnit.MINUTES.toSeconds(minutes);
        String tvText1 = String.format(new Locale("en"), "%d Seconds", seconds);
        String tvText2 = String.format(new Locale("en"), "%d Minutes,\n%d Seconds", minutes, seconds);
        String tvText3 = String.format(new Locale("en"), "%d Hours,\n%d Minutes,\n%d Seconds", hours,
                minutes, seconds);
        // Below 60,000 ms only seconds are shown, and below 3,600,000 ms minutes and seconds;
        // otherwise all three appear.
        if (ttlats < 60000) {
            tvTTLATS.setText(tvText1);
        } else if (ttlats < 3600000) {
            tvTTLATS.setText(tvText2);
        } else {
            tvTTLATS.setText(tvText3);
        }

        time = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onPause() {
        // Runs before the music check, so the time is saved on every pause, including back
        // presses.
        writeTTLATS();
        //-----------MUSIC----------------
        if (sound == 1 && !continueMusic) {
            // get returns 0 when the player isn't playing, so the next resume starts the track
            // from the top.
            length = MusicManager.get();
            MusicManager.pause();
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        continueMusic = true;
        super.onBackPressed();
    }
}
