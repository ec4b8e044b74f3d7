package com.obnerix.rockpaperscissors;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;

/** Set-up shared by the tests: the music, the game screen, preferences and the looper. */
final class TestSupport {
    /**
     * The music's length: long enough never to loop in a test, since each loop of Robolectric's
     * player that a second start() overlaps doubles its pending events.
     */
    private static final int DAY = 24 * 60 * 60 * 1000;

    private TestSupport() {
    }

    /**
     * Registers res/raw/bg with Robolectric's media player and drops the shared player that an
     * earlier test left in MusicManager.
     */
    static void registerMusic() throws Exception {
        // The key must equal the data source the player is given; MediaInfo(DAY, 0) gives a
        // DAY-long track with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
                "android.resource://com.obnerix.rockpaperscissors/" + R.raw.bg),
                new ShadowMediaPlayer.MediaInfo(DAY, 0));
        // The field is static and so outlives each activity; without this, a player from an
        // earlier test would carry over.
        musicField().set(null, null);
    }

    /** MusicManager's shared player, or null once released. */
    static MediaPlayer music() throws Exception {
        return (MediaPlayer) musicField().get(null);
    }

    private static Field musicField() throws Exception {
        // Tests depend on the field name mp; renaming it makes this throw NoSuchFieldException.
        Field field = MusicManager.class.getDeclaredField("mp");
        field.setAccessible(true);
        return field;
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Launches the game screen with no match score left over from an earlier test. */
    static MainActivity startGame() {
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Reset only after setup(), which has already run onCreate through onResume.
        game.resetScore();
        return game;
    }

    /** Runs the animations and the posted work of the next two seconds. */
    static void idle() {
        // Anything scheduled more than two seconds ahead stays pending.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static int drawn(Drawable drawable) {
        // Drawables do not override equals, so tests compare images by their source resource id.
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** The latest dialog while it shows, else null. */
    static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog still returns a dismissed dialog, hence the isShowing check.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }
}
