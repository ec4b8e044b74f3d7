/*
 * Owns one process-wide MediaPlayer for the looping background track, shared by screens through
 * static methods. A screen calls make, seek and start on resume, then reads the position with get
 * and pauses on pause. toggle starts or releases the player according to the mute preference.
 */
package com.obnerix.rockpaperscissors;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.util.Log;

class MusicManager {
    private static final String TAG = "MusicManager";

    private static MediaPlayer mp = null;


    //--------------------------------FOR MUSIC-----------------------------------
    static void make(Context con) {


        if (mp == null) {
            mp = MediaPlayer.create(con, R.raw.bg);
        }


    }

    public static void start() {
        if (mp != null && !mp.isPlaying()) {
            mp.start();
            mp.setVolume(1.0f, 1.0f);
            mp.setLooping(true);
        }

    }




    static void pause(){
        if(mp.isPlaying()){
            mp.pause();
        }

    }
     /**
      * Reports 0 when the player is not playing, so no position is kept in that case.
      */
     static int get(){
        int position = 0;
        if(mp.isPlaying()){
            position = mp.getCurrentPosition();
        }
        return position;
    }

    static void seek(int position){
        if(position>0)
            mp.seekTo(position);
    }

     /**
      * Drops the player entirely, so the next make builds a new one.
      */
     private static void release() {
        try {
            if (mp != null) {
                if (mp.isPlaying()) mp.stop();
                mp.release();
                mp = null;
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    static void toggle(Context c){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        // The value 1 creates and starts the player, 0 releases it, and any other value changes
        // nothing.
        int prefmute = prefs.getInt("mute",1);
        if(prefmute==1){
            make(c);
            start();
        }

        else if(prefmute==0){
            release();
        }

    }

}
