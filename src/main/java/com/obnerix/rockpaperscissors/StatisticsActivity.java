/*
 * Shows the game counters stored under unprefixed keys and keeps a running total of the time spent
 * on this screen. It follows the same lifecycle as MultiStatisticsActivity, with its own keys and
 * the extra LU, LUW and LUL counters. onCreate loads thirteen integers and fills their views once.
 * onResume formats the TTLATS total, resumes the shared music and stamps the current time. onPause
 * adds the visit's length to TTLATS and pauses the music unless back was pressed.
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

public class StatisticsActivity extends AppCompatActivity {

    /**
     * Static and reassigned in every onCreate; the lifecycle methods read it afterwards.
     */
    private static SharedPreferences prefs;
    private TextView tvLWS, tvLLS, tvLDS, tvTMP, tvTW, tvTL, tvTD, tvTRL, tvTRP, tvTRW, tvLUW, tvLUL, tvTTLATS, tvLU;
    /**
     * length carries the player position from onPause to the next onResume; 0 means start the
     * track from the top.
     */
    private int LWS, LLS, LDS, TMP, TW, TL, TD, TRL, TRP, TRW, LUW, LUL, LU, length;
    /**
     * Set from elapsedRealtime at the end of onResume and used by writeTTLATS to measure the
     * visit.
     */
    private long time;
    /**
     * True only between a back press and the onPause that follows it, so leaving by back doesn't
     * pause the music.
     */
    private boolean continueMusic = false;
    private int sound = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        sound = prefs.getInt("mute", 1);
        initTVs();
        getStats();
        displayValues();
    }


    /**
     * Reads, adds and writes back the TTLATS total. For example, a stored 60,000 ms plus a 15,000
     * ms visit becomes 75,000. The same preferences object returns the new value right after
     * apply.
     */
    private void writeTTLATS() {
        SharedPreferences.Editor editor = prefs.edit();
        long savedTime = prefs.getLong("TTLATS", 0);
        savedTime += SystemClock.elapsedRealtime() - time;
        editor.putLong("TTLATS", savedTime);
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
        tvLU = findViewById(R.id.tvLU);
        tvLUW = findViewById(R.id.tvLUW);
        tvLUL = findViewById(R.id.tvLUL);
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
        tvLU.setText(String.valueOf(LU));
        tvLUW.setText(String.valueOf(LUW));
        tvLUL.setText(String.valueOf(LUL));
    }


    /**
     * Each key defaults to 0, so a counter that was never saved displays 0.
     */
    private void getStats() {
        LWS = prefs.getInt("LWS", 0);
        LLS = prefs.getInt("LLS", 0);
        LDS = prefs.getInt("LDS", 0);
        TMP = prefs.getInt("TMP", 0);
        TW = prefs.getInt("TW", 0);
        TL = prefs.getInt("TL", 0);
        TD = prefs.getInt("TD", 0);
        TRP = prefs.getInt("TRP", 0);
        TRW = prefs.getInt("TRW", 0);
        TRL = prefs.getInt("TRL", 0);
        LU = prefs.getInt("LU", 0);
        LUW = prefs.getInt("LUW", 0);
        LUL = prefs.getInt("LUL", 0);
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
        long ttlats = prefs.getLong("TTLATS", 0);
        // For example, 90,000 ms gives 0 hours, 1 minute and 90 − 60 = 30 seconds, which is shown
        // as the minutes-and-seconds text.
        long hours = TimeUnit.MILLISECONDS.toHours(ttlats);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(ttlats) - TimeUnit.HOURS.toMinutes(hours);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(ttlats) - TimeUnit.HOURS.toSeconds(hours) - TimeUnit.MINUTES.toSeconds(minutes);
        String tvText1 = String.format(new Locale("en"), "%d Seconds", seconds);
        String tvText2 = String.format(new Locale("en"), "%d Minutes,\n%d Seconds", minutes, seconds);
        String tvText3 = String.format(new Locale("en"), "%d Hours,\n%d Minutes,\n%d Seconds", hours,
                minutes, seconds);
        // Picks the shortest text that fits: seconds only below one minute, minutes and seconds
        // below one hour, otherwise hours as well.
        if (ttlats < 60000) {
            tvTTLATS.setText(tvText1);
        } else if (ttlats < 3600000) {
            tvTTLATS.setText(tvText2);
        } else {
            tvTTLATS.setText(tvText3);
        }

        // Stamped after the display work, so the visit is measured from the moment the screen is
        // ready.
        time = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onPause() {
        writeTTLATS();
        //-----------MUSIC----------------
        if (sound == 1 && !continueMusic) {
            // Saves the position before pausing, because after the pause get would return 0.
            length = MusicManager.get();
            MusicManager.pause();
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Marks the exit so onPause skips pausing and the music carries on into the screen that
        // appears next.
        continueMusic = true;
        super.onBackPressed();
    }
}
