/*
 * Robolectric tests of MainActivity's play. They cover judging and scoring each throw, keeping
 * totals and streaks in shared preferences, ending a match at the score goal with a dialog, and
 * recording matches and achievements. They also cover showing an interstitial after a number of
 * matches set by the goal, rebuilding the board on restart or automatic replay, and unlimited
 * games. Throws are made by clicking btn1 to btn3, idle runs the game's posted work, and btn4 sets
 * up the next throw. throwToWin reads the computer's move by reflection to force wins.
 */
package com.obnerix.rockpaperscissors;

import static com.obnerix.rockpaperscissors.TestSupport.drawn;
import static com.obnerix.rockpaperscissors.TestSupport.idle;
import static com.obnerix.rockpaperscissors.TestSupport.prefs;
import static com.obnerix.rockpaperscissors.TestSupport.shownDialog;
import static com.obnerix.rockpaperscissors.TestSupport.startGame;
import static com.obnerix.rockpaperscissors.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * BUTTONS and MOVES share an index: 0 rock, 1 paper, 2 scissors.
     */
    private static final int[] BUTTONS = {R.id.btn1, R.id.btn2, R.id.btn3};
    private static final int[] MOVES = {R.drawable.rock, R.drawable.paper, R.drawable.scissors};

    @Before
    public void setUp() throws Exception {
        TestSupport.registerMusic();
    }

    /** The computer's move that iv_you shows: 0 rock, 1 paper, 2 scissors. */
    private static int moveShown(MainActivity game) {
        // Maps the drawable shown in iv_you back to its index in MOVES. It fails the test if none
        // matches.
        int drawable = drawn(((ImageView) game.findViewById(R.id.iv_you)).getDrawable());
        for (int move = 0; move < 3; move++) {
            if (MOVES[move] == drawable) {
                return move;
            }
        }
        throw new AssertionError("iv_you shows no move");
    }

    /**
     * Reads the computer's next move, which create() picks at random, and throws the move that
     * beats it.
     */
    private static void throwToWin(MainActivity game) throws Exception {
        // The code treats comInput as 1 to 3, so subtracting 1 gives a MOVES index, and the next
        // index in the cycle beats it. For example, comInput 3 gives 2, and (2+1)%3 = 0 throws
        // rock against scissors.
        Field comInput = MainActivity.class.getDeclaredField("comInput");
        comInput.setAccessible(true);
        int computer = comInput.getInt(game) - 1;
        game.findViewById(BUTTONS[(computer + 1) % 3]).performClick();
        idle();
    }

    /**
     * Keeps throwing winning moves, pressing btn4 between them, until a throw brings up a dialog,
     * and returns that dialog.
     */
    private static Dialog winMatch(MainActivity game) throws Exception {
        while (true) {
            throwToWin(game);
            if (shownDialog() != null) {
                return shownDialog();
            }
            game.findViewById(R.id.btn4).performClick();
        }
    }

    @Test
    public void eachThrowIsJudgedScoredAndCounted() {
        // A high goal keeps the match from ending, so no dialog interrupts the loop while pairs
        // are collected.
        prefs().edit().putString("score_goal", "100").apply();
        MainActivity game = startGame();
        int[] texts = {R.string.win, R.string.lose, R.string.draw};
        String[] totals = {"TW", "TL", "TD"};
        String[] records = {"LWS", "LLS", "LDS"};
        int[] counts = new int[3];
        int[] streaks = new int[3];
        int[] best = new int[3];
        boolean[][] seen = new boolean[3][3];
        int pairs = 0;
        // Throws paper, scissors and rock in turn via play % 3 until all nine pairs of player and
        // computer moves have been seen, with a limit of 300 throws.
        for (int play = 1; play <= 300 && pairs < 9; play++) {
            int me = play % 3;
            game.findViewById(BUTTONS[me]).performClick();
            // After a throw the other moves are hidden. The button checked here is the next one in
            // the cycle.
            assertEquals(View.GONE, game.findViewById(BUTTONS[(me + 1) % 3]).getVisibility());
            int you = moveShown(game);
            // Paper beats rock, scissors beat paper and rock beats scissors.
            int result = me == you ? 2 : (me - you + 3) % 3 == 1 ? 0 : 1;
            // result indexes texts, totals and records as 0 win, 1 lose, 2 draw. For example,
            // paper (1) against rock (0) gives (1-0+3)%3 = 1, a win, while rock against paper
            // gives 2, a loss.
            assertEquals(game.getString(texts[result]), text(game, R.id.tv));
            counts[result]++;
            // Only the streak for this result grows and the other two reset. best keeps each
            // maximum, which the game must match under LWS, LLS and LDS.
            for (int kind = 0; kind < 3; kind++) {
                streaks[kind] = kind == result ? streaks[kind] + 1 : 0;
            }
            best[result] = Math.max(best[result], streaks[result]);

            // The figures are checked after idle lets the game's posted work run.
            idle();
            assertEquals(String.valueOf(counts[0]), text(game, R.id.my_score));
            assertEquals(String.valueOf(counts[1]), text(game, R.id.your_score));
            assertEquals(play, prefs().getInt("TMP", 0));
            for (int kind = 0; kind < 3; kind++) {
                assertEquals(counts[kind], prefs().getInt(totals[kind], 0));
                assertEquals(best[kind], prefs().getInt(records[kind], 0));
            }
            if (!seen[me][you]) {
                seen[me][you] = true;
                pairs++;
            }
            game.findViewById(R.id.btn4).performClick();
        }
        assertEquals(9, pairs);
    }

    @Test
    public void aMatchEndsAtTheScoreGoalWithItsDialogAndRecords() throws Exception {
        // Uses the default goal and throws rock until a dialog shows. btn4 is also pressed after
        // the final throw, before the scores are read.
        MainActivity game = startGame();
        Dialog dialog = null;
        while (dialog == null) {
            game.findViewById(R.id.btn1).performClick();
            idle();
            dialog = shownDialog();
            game.findViewById(R.id.btn4).performClick();
        }
        int my = Integer.parseInt(text(game, R.id.my_score));
        int your = Integer.parseInt(text(game, R.id.your_score));
        // The winner must stop at 3. The dialog title follows who won, and its text shows both
        // scores with an em dash between them.
        assertEquals(3, Math.max(my, your));
        assertEquals(game.getString(my > your ? R.string.win : R.string.lose), text(dialog, R.id.title));
        assertEquals(my + " \u2014 " + your, text(dialog, R.id.dialog));
        // After one match, TRP is 1 and exactly one of TRW and TRL is 1.
        assertEquals(1, prefs().getInt("TRP", 0));
        assertEquals(my > your ? 1 : 0, prefs().getInt("TRW", 0));
        assertEquals(my > your ? 0 : 1, prefs().getInt("TRL", 0));
        // The shown dialog can take focus, so Back reaches it and not the game.
        assertEquals(0, dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        // Clicking b1 on the dialog must reset both scores to 0 and show the move buttons and tv
        // again.
        dialog.findViewById(R.id.b1).performClick();
        assertEquals("0", text(game, R.id.my_score));
        assertEquals("0", text(game, R.id.your_score));
        assertEquals(View.VISIBLE, game.findViewById(R.id.btn1).getVisibility());
        assertEquals(View.VISIBLE, game.findViewById(R.id.tv).getVisibility());

        // A won match to 30 counts for ach_high_roller; one to 100 for ach_bamf too.
        String[] goals = {"30", "100"};
        // Each goal starts a new game and wins one match. After the match to 30, ach_high_roller
        // is 1 and ach_bamf is 0; after the match to 100, they are 2 and 1.
        for (int i = 0; i < goals.length; i++) {
            prefs().edit().putString("score_goal", goals[i]).apply();
            winMatch(startGame()).findViewById(R.id.b1).performClick();
            assertEquals(i + 1, prefs().getInt("ach_high_roller", 0));
            assertEquals(i, prefs().getInt("ach_bamf", 0));
        }
    }

    @Test
    public void interstitialFollowsTheThirdSecondOrFirstMatchByScoreGoal() throws Exception {
        // goals and matchesPerAd share an index: goal 3 brings the interstitial after the third
        // match, 5 after the second and 10 after the first.
        String[] goals = {"3", "5", "10"};
        int[] matchesPerAd = {3, 2, 1};
        for (int i = 0; i < goals.length; i++) {
            prefs().edit().putString("score_goal", goals[i]).apply();
            MainActivity game = startGame();
            for (int match = 1; match <= matchesPerAd[i]; match++) {
                winMatch(game).findViewById(R.id.b1).performClick();
                // Only the last match of the group leaves please_wait in tv. The earlier matches
                // return to the normal prompt.
                int expected = match == matchesPerAd[i] ? R.string.please_wait : R.string.rock_paper_or_scissors;
                assertEquals(game.getString(expected), text(game, R.id.tv));
                assertEquals(View.VISIBLE, game.findViewById(R.id.tv).getVisibility());
            }
            // The stand-in ad shows after a second and closes at once; a new board follows.
            idle();
            assertEquals(game.getString(R.string.rock_paper_or_scissors), text(game, R.id.tv));
            assertEquals(View.VISIBLE, game.findViewById(R.id.tv).getVisibility());
            assertEquals(View.VISIBLE, game.findViewById(R.id.btn1).getVisibility());
        }
    }

    @Test
    public void restartOrAutomaticReplaySetsUpANewBoard() {
        // Without automatic replay, a throw leaves btn4 shown and btn1 hidden until btn4 is
        // pressed.
        MainActivity game = startGame();
        game.findViewById(R.id.btn2).performClick();
        idle();
        assertEquals(View.VISIBLE, game.findViewById(R.id.btn4).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.btn1).getVisibility());

        // Turned on after launch, so the game must read it at restart time and not only when it
        // starts.
        prefs().edit().putBoolean("automatic_replay", true).apply();
        game.findViewById(R.id.btn4).performClick();
        assertEquals(game.getString(R.string.rock_paper_or_scissors), text(game, R.id.tv));
        for (int id : BUTTONS) {
            assertEquals(View.VISIBLE, game.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, game.findViewById(R.id.btn4).getVisibility());

        // With automatic replay, a throw is followed straight away by a new board without btn4.
        game.findViewById(R.id.btn2).performClick();
        idle();
        assertEquals(View.VISIBLE, game.findViewById(R.id.btn1).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.btn4).getVisibility());
    }

    @Test
    public void unlimitedGameKeepsItsRecordsAndShowsAnInterstitialAfterTwentyPlays() {
        // Throws rock every time, so a scissors reply (index 2) is a win and a paper reply (index
        // 1) a loss. No dialog may ever appear, and please_wait follows the 20th play.
        prefs().edit().putBoolean("unlimited_game", true).apply();
        MainActivity game = startGame();
        int wins = 0;
        int losses = 0;
        for (int play = 1; play <= 20; play++) {
            game.findViewById(R.id.btn1).performClick();
            int you = moveShown(game);
            wins += you == 2 ? 1 : 0;
            losses += you == 1 ? 1 : 0;
            idle();
            assertNull(shownDialog());
            game.findViewById(R.id.btn4).performClick();
            int expected = play == 20 ? R.string.please_wait : R.string.rock_paper_or_scissors;
            assertEquals(game.getString(expected), text(game, R.id.tv));
        }
        // LU counts the unlimited plays, and LUW and LUL count their wins and losses.
        assertEquals(20, prefs().getInt("LU", 0));
        assertEquals(wins, prefs().getInt("LUW", 0));
        assertEquals(losses, prefs().getInt("LUL", 0));
        idle();
        assertEquals(View.VISIBLE, game.findViewById(R.id.btn1).getVisibility());
    }
}
