/*
 * Runs a one-screen rock-paper-scissors game against a random computer move, with a navigation
 * drawer, a music toggle, a swipeable cloud background and banner and interstitial ads that are
 * skipped when a companion package signed with this app's key is installed. create() rebuilds the
 * board from the default preferences and picks the computer's move before the player taps. A tap
 * runs gameLogic() to score the round and save statistics, then animEnd() plays the animations and
 * shows the restart button, restarts on its own, or opens the end-of-match dialog once the score
 * goal is reached. Scores and match counters are static, so they outlive a recreated activity in
 * the same process. Lifecycle callbacks save and restore the MusicManager position, and
 * continueMusic marks navigations that should leave the music playing.
 */
package com.obnerix.rockpaperscissors;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {
    private DrawerLayout drawer;
    private NavigationView navigationView;
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;
    private Typeface tf;
    private String prefLang;
    /**
     * Read from "automatic_replay"; when true, the end-of-animation step calls resetGame() itself
     * instead of showing the restart button.
     */
    private boolean auto;
    /**
     * Player's move: 1 rock, 2 paper, 3 scissors, taken from the tapped button's position in btns;
     * 0 until the first tap.
     */
    private int myInput = 0;
    /**
     * Taps since the last reset; resetGame() shows an interstitial in unlimited mode once this
     * reaches 20. onResume and the interstitial close handler zero it.
     */
    private int plays = 0;
    /**
     * Parsed from the "score_goal" string preference (default "3"); in a limited game the match
     * ends when wins reaches it.
     */
    private int scoreGoal;
    private int textStyle;
    private int textSize;
    /**
     * Matches finished since the last zeroing; showInterstitialAfterRound() compares it with a
     * threshold that depends on scoreGoal.
     */
    private static int rounds = 0;
    /**
     * Kept equal to the larger of myScore and yourScore. Each round raises at most one score by
     * one, and gameLogic then raises wins by one if either score passes it. For example, 2–1
     * becomes 3–1 and wins goes from 2 to 3.
     */
    private static int wins = 0;
    /**
     * The three streak counters count the current run of the same result; any other result zeroes
     * them, and gameLogic compares them with the stored record streaks.
     */
    private int winStreak = 0;
    private int loseStreak = 0;
    private int drawStreak = 0;
    /**
     * Plays in unlimited mode since resetScore(); feeds the "LU" record.
     */
    private static int unlimPlays = 0;
    private static int myScore = 0;
    private static int yourScore = 0;
    /**
     * Computer move in the same 1–3 coding as myInput, chosen at the end of create() before the
     * player taps.
     */
    private int comInput = 0;
    private RelativeLayout cloud;
    private TextView tv;
    private TextView myScoreTv;
    private TextView yourScoreTv;
    private ImageView iv_me;
    private ImageView iv_you;
    private ImageView btn1;
    private ImageView btn2;
    private ImageView btn3;
    private Button btn4;
    /**
     * Array order gives the move number: index 0 maps to 1, index 1 to 2, index 2 to 3.
     */
    private final int btns[] = {R.id.btn1, R.id.btn2, R.id.btn3};
    private long mLastClickTime = 0;
    /**
     * Index into clouds, kept in 0–4 by the swipe handlers, which wrap around.
     */
    private int cloudIndex;
    /**
     * scale and pivotY are set in create() from the screen size and are used by animate() to
     * enlarge the chosen button.
     */
    private float scale;
    private float pivotY;
    private boolean gameUnlim;
    private SharedPreferences prefs;
    /**
     * When true, onPause leaves the music playing; set before moves to other screens and cleared
     * again in onResume.
     */
    private boolean continueMusic = false;
    /**
     * Music position saved by onPause and sought to in onResume, then zeroed.
     */
    private int length;
    /**
     * Animation speed from preferences: 1 is slow (400 ms), 3 is fast (225 ms), and any other
     * value uses 300 ms and the normal animation resources.
     */
    private int speed;
    private boolean proInstalled;
    private ImageView buttonSound;
    /**
     * Indexed by sound, so 0 shows the muted icon and 1 the sound-on icon.
     */
    private final int drawables[] = {R.drawable.soundoff, R.drawable.soundon};
    private final int clouds[] = {R.drawable.clouds1, R.drawable.clouds2, R.drawable.clouds3, R.drawable.clouds4, R.drawable.clouds6};
    /**
     * 1 when music is on and 0 when muted, mirroring the "mute" preference.
     */
    private int sound = 1;

    /**
     * Counts launches in its own private preferences file and shows a rating dialog once enough
     * launches and waiting days have passed. Its choices either stop the prompts for good or push
     * them back a day.
     */
    public class AppRater {
        private final int LAUNCHES_UNTIL_PROMPT = 4;

        /**
         * The prompt needs at least 4 launches and days_until_prompt days since date_firstlaunch.
         * With the default of 0 days, the 4th launch prompts at once. After "remind me later" the
         * count is already past 4, so only the 1-day wait (86,400,000 ms) matters.
         */
        void app_launched(Context mContext) {
            SharedPreferences prefs = mContext.getSharedPreferences("thiss_apprater", Context.MODE_PRIVATE);
            if (prefs.getBoolean("dontshowagain", false)) {
                return;
            }
            SharedPreferences.Editor editor = prefs.edit();
            long launch_count = prefs.getLong("launch_count", 0) + 1;
            editor.putLong("launch_count", launch_count);
            Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
            if (date_firstLaunch == 0) {
                date_firstLaunch = System.currentTimeMillis();
                editor.putLong("date_firstlaunch", date_firstLaunch);
            }
            int days_until_prompt = prefs.getInt("days_until_prompt", 0);
            if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
                if (System.currentTimeMillis() >= date_firstLaunch +
                        (days_until_prompt * 24 * 60 * 60 * 1000)) {
                    showRateDialog(mContext, editor);
                }
            }
            // Saves the launch count and first-launch time; the dialog's buttons reuse this same
            // editor and commit their own changes later.
            editor.apply();
        }

        /**
         * Builds the dialog from dialog_rate with three buttons. Rate and no-thanks set
         * "dontshowagain" so app_launched returns early from then on; rate also opens the store
         * page. Remind-me-later restarts the waiting period from now with a 1-day wait.
         */
        void showRateDialog(Context mContext, final SharedPreferences.Editor editor) {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_rate);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);

            TextView dialogTitle = dialog.findViewById(R.id.title);
            dialogTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/myfont.otf"));

            TextView tv = dialog.findViewById(R.id.dialog);
            String rateUs = getString(R.string.if_you_enjoy) + getString(R.string.rock_paper_or_scissors) + getString(R.string.take_a_moment);
            tv.setText(rateUs);

            Button b1 = dialog.findViewById(R.id.b1);
            b1.setText(R.string.rate_alt);
            b1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editor != null) {
                        editor.putBoolean("dontshowagain", true);
                        editor.commit();
                    }
                    rate();
                    dialog.dismiss();
                }
            });

            Button b2 = dialog.findViewById(R.id.b2);
            b2.setText(R.string.remind_me_later);
            b2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editor != null) {
                        editor.putLong("date_firstlaunch", System.currentTimeMillis());
                        editor.putInt("days_until_prompt", 1);
                        editor.commit();
                    }
                    dialog.dismiss();
                }
            });

            Button b3 = dialog.findViewById(R.id.b3);
            b3.setText(R.string.no_thanks);
            b3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editor != null) {
                        editor.putBoolean("dontshowagain", true);
                        editor.commit();
                    }
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up the drawer, counts the launch for the rater, picks a random cloud and builds the
        // board before it sets up ads.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_drawer);
        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, null, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        navigationView = findViewById(R.id.nav_view);
        assert navigationView != null;
        navigationView.setNavigationItemSelectedListener(nav);
        AppRater appRater = new AppRater();
        appRater.app_launched(this);
        // Choose a cloud to display
        cloudIndex = (int) (Math.random() * 5);
        // Must run before the ad block below because it sets proInstalled, which that block reads.
        create();

        // AD
        if (!proInstalled) {
            MobileAds.initialize(this, getResources().getString(R.string.application_ad_unit_id));

            // Sets up AdBanner
            mAdView = findViewById(R.id.ad_view);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            // Create the interstitial.
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

            // When an interstitial closes, the next one is loaded and the board is rebuilt. plays
            // and rounds are zeroed so the ad thresholds count again from the start.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                    create();
                    plays = 0;
                    rounds = 0;
                }
            });

            //Request Interstitial
            requestNewInterstitial();
        } else {
            // With the companion package present, no ad objects are created and the banner space
            // is removed.
            FrameLayout adFrame = findViewById(R.id.ad_frame);
            assert adFrame != null;
            adFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the whole board for a new round. It re-reads every setting so changes made in
     * settings take effect, re-arms the move buttons that the play listener detached, and picks
     * the next computer move. It also rescans installed packages to refresh proInstalled.
     */
    private void create() {
        proInstalled = isProInstalled(this);

        // Set up preferences
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // With readAgain false, the defaults from the settings XML are written only the first time
        // this is called, so saved user choices are kept.
        PreferenceManager.setDefaultValues(this, R.xml.settings, false);

        // Handle mute state
        sound = prefs.getInt("mute", 1);
        buttonSound = findViewById(R.id.buttonsound);
        assert buttonSound != null;
        buttonSound.setImageResource(drawables[sound]);
        // writeMute() flips the preference and sound before the music is toggled, so the icon then
        // shows the new state.
        buttonSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeMute();
                MusicManager.toggle(MainActivity.this);
                buttonSound.setImageResource(drawables[sound]);
            }
        });

        // Set the cloud
        cloud = findViewById(R.id.cloud);
        assert cloud != null;
        cloud.setBackgroundResource(clouds[cloudIndex]);

        // Setup swipe to change the cloud
        FrameLayout slide = findViewById(R.id.slide);
        assert slide != null;
        // Swiping right goes forward through the clouds and wraps from 4 to 0; swiping left goes
        // back and wraps from 0 to 4.
        slide.setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public void onSwipeRight() {
                cloudIndex++;
                if (cloudIndex == 5) {
                    cloudIndex = 0;
                }
                cloud.setBackgroundResource(clouds[cloudIndex]);
            }
            @Override
            public void onSwipeLeft() {
                cloudIndex--;
                if (cloudIndex == -1) {
                    cloudIndex = 4;
                }
                cloud.setBackgroundResource(clouds[cloudIndex]);
            }
        });

        // Setup language
        languageSetup();

        // Setup animation speed
        speed = Integer.parseInt(prefs.getString("speed", "2"));

        auto = prefs.getBoolean("automatic_replay", false);

        boolean showScore = prefs.getBoolean("show_score", true);

        LinearLayout score = findViewById(R.id.score);
        View div = findViewById(R.id.div);
        View divUp = findViewById(R.id.score_div_up);
        View divDown = findViewById(R.id.score_div_down);

        // In both branches the score row and its two dividers follow show_score. The single
        // divider is shown only when the companion package is absent and scores are hidden.
        if (proInstalled) {
            assert div != null;
            div.setVisibility(View.GONE);
            if (showScore) {
                assert score != null;
                score.setVisibility(View.VISIBLE);
                assert divUp != null;
                divUp.setVisibility(View.VISIBLE);
                assert divDown != null;
                divDown.setVisibility(View.VISIBLE);
            } else {
                assert score != null;
                score.setVisibility(View.GONE);
                assert divUp != null;
                divUp.setVisibility(View.GONE);
                assert divDown != null;
                divDown.setVisibility(View.GONE);
            }
        } else {
            if (showScore) {
                assert score != null;
                score.setVisibility(View.VISIBLE);
                assert divUp != null;
                divUp.setVisibility(View.VISIBLE);
                assert divDown != null;
                divDown.setVisibility(View.VISIBLE);
                assert div != null;
                div.setVisibility(View.GONE);
            } else {
                assert score != null;
                score.setVisibility(View.GONE);
                assert divUp != null;
                divUp.setVisibility(View.GONE);
                assert divDown != null;
                divDown.setVisibility(View.GONE);
                assert div != null;
                div.setVisibility(View.VISIBLE);
            }
        }

        gameUnlim = prefs.getBoolean("unlimited_game", false);
        scoreGoal = Integer.parseInt(prefs.getString("score_goal", "3"));

        // Get screen size for bigger scale in extra large screens
        int screenSize = this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Extra-large screens grow the chosen button to twice its size around its centre; other
        // screens grow it by 4/3 from its bottom edge.
        scale = screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE ? 2f : 4f / 3;
        pivotY = screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE ? 0.5f : 1f;

        // Drawn here and used at the end of the method to set comInput.
        double rng = Math.random();

        tv = findViewById(R.id.tv);
        assert tv != null;
        tv.setText(R.string.rock_paper_or_scissors);

        myScoreTv = findViewById(R.id.my_score);
        yourScoreTv = findViewById(R.id.your_score);

        // Greek ("el") gets a different font, bold style and larger text. Sizes: Greek 90 on
        // extra-large and 70 otherwise; other languages 70 on extra-large and 50 otherwise.
        tf = prefLang.equals("el") ? Typeface.createFromAsset(getAssets(), "fonts/VAG-HandWritten.otf") : Typeface.createFromAsset(getAssets(), "fonts/myfont.otf");
        textStyle = prefLang.equals("el") ? Typeface.BOLD : Typeface.NORMAL;
        textSize = prefLang.equals("el") ? screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE ? 90 : 70 : screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE ? 70 : 50;
        tv.setTypeface(tf, textStyle);
        tv.setTextSize(textSize);

        iv_me = findViewById(R.id.iv_me);
        assert iv_me != null;
        // The two result images stay hidden until a move is played.
        iv_me.setVisibility(View.INVISIBLE);
        iv_you = findViewById(R.id.iv_you);
        assert iv_you != null;
        iv_you.setVisibility(View.INVISIBLE);
        iv_you.clearAnimation();

        btn1 = findViewById(R.id.btn1);
        assert btn1 != null;
        btn1.setVisibility(View.VISIBLE);
        btn1.setOnClickListener(play);
        btn1.clearAnimation();

        btn2 = findViewById(R.id.btn2);
        assert btn2 != null;
        btn2.setVisibility(View.VISIBLE);
        btn2.setOnClickListener(play);
        btn2.clearAnimation();

        btn3 = findViewById(R.id.btn3);
        assert btn3 != null;
        btn3.setVisibility(View.VISIBLE);
        btn3.setOnClickListener(play);
        btn3.clearAnimation();

        // The restart button stays hidden until the result animation finishes.
        btn4 = findViewById(R.id.btn4);
        assert btn4 != null;
        btn4.setVisibility(View.GONE);
        btn4.setText(R.string.restart);
        btn4.setOnClickListener(restart);

        ImageView btnDrawer = findViewById(R.id.btn_drawer);
        assert btnDrawer != null;
        btnDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(GravityCompat.START);
            }
        });

        // Pick the computer's move: 1 rock, 2 paper, 3 scissors
        if (rng < 0.34d) {
            comInput = 1;
        } else if (rng <= 0.67d) {
            comInput = 2;
        } else {
            comInput = 3;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared so the next pause stops the music unless a navigation sets it again first.
        continueMusic = false;
        // Restarts the music at the position saved by onPause when sound is on; length is then
        // zeroed.
        if (sound == 1) {
            MusicManager.make(this);
            MusicManager.seek(length);
            MusicManager.start();
        }
        length = 0;
        create();
        fullscreenFlags();
        if (mAdView != null) {
            mAdView.resume();
        }
        // Rebuilds the board on every return, marks the first drawer item, shows the static scores
        // and zeroes the per-visit counters.
        navigationView.getMenu().getItem(0).setChecked(true);
        // Load scores
        myScoreTv.setText(String.valueOf( myScore ));
        yourScoreTv.setText(String.valueOf( yourScore ));
        rounds = 0;
        plays = 0;
    }

    @Override
    public void onPause() {
        // Saves the music position and pauses the music unless continueMusic says a move to
        // another screen wants it kept playing.
        if (!proInstalled) {
            if (mAdView != null) {
                mAdView.pause();
            }
        }
        if (sound == 1 && !continueMusic) {
            length = MusicManager.get();
            MusicManager.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (!proInstalled) {
            if (mAdView != null) {
                mAdView.destroy();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        assert drawer != null;
        // Back closes an open drawer first; otherwise it leaves the screen with continueMusic set
        // so onPause keeps the music going.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            continueMusic = true;
            super.onBackPressed();
        }
    }

    private final NavigationView.OnNavigationItemSelectedListener nav =
            new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    int id = item.getItemId();
                    switch (id) {
                        case R.id.nav_play:
                            create();
                            break;
                        case R.id.nav_stats:
                            startActivity(new Intent(MainActivity.this, StatisticsActivity.class));
                            continueMusic = true;
                            break;
                        case R.id.nav_settings:
                            startActivityForResult(new Intent(MainActivity.this, SettingsActivity.class), 45678);
                            continueMusic = true;
                            break;
                        case R.id.nav_rate:
                            rate();
                            break;
                        case R.id.nav_remove_ads:
                            removeAds();
                            break;
                        case R.id.nav_contact:
                            contactUs();
                            break;
                    }
                    DrawerLayout drawer = findViewById(R.id.drawer_layout);
                    assert drawer != null;
                    drawer.closeDrawer(GravityCompat.START);
                    return true; // return whether or not we want the selection to be shown.
                }
            };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 555 from settings applies the new locale and restarts this activity so every view
        // is built again with the new strings. Result 444 clears the scores.
        if (requestCode == 45678) {
            if (resultCode == 555) {
                languageSetup();
                finish();
                startActivity(new Intent(this, MainActivity.class));
                continueMusic = true;
            }
            if (resultCode == 444) {
                resetScore();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            fullscreenFlags();
        }
    }

    @SuppressLint("InlinedApi")
    private void fullscreenFlags() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Flips the stored mute value between 1 and 0; any other stored value becomes 1. For example,
     * 1 becomes 0 and 0 becomes 1. The field sound is updated to match.
     */
    private void writeMute() {
        int prefmute = prefs.getInt("mute", 1);
        int newMute = 1;
        if (prefmute == 1) {
            newMute = 0;
        } else if (prefmute == 0) {
            newMute = 1;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("mute", newMute);
        editor.apply();
        sound = newMute;
    }

    private void languageSetup() {
        prefLang = prefs.getString("languages", "en");
        changeLang();
    }

    /**
     * Changes the app resources' locale. Text already set on views keeps its old language until it
     * is set again, which is why a language change restarts the activity.
     */
    private void changeLang() {
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = new Locale(prefLang);
        res.updateConfiguration(conf, dm);
    }

    /**
     * Slides the tapped move button onto iv_me's position while growing it by scale. fillAfter
     * keeps it there until create() or hideButtons() clears the animation.
     */
    private void animate() {
        View to = iv_me;
        View from;
        if (myInput == 1) {
            from = btn1;
        } else if (myInput == 2) {
            from = btn2;
        } else {
            from = btn3;
        }

        // For example, speed 3 gives 225 ms, 1 gives 400 ms and 2 gives 300 ms; the same speed
        // picks the animation resources in animEnd().
        int duration = speed == 3 ? 225 : speed == 1 ? 400 : 300;

        TranslateAnimation animation = new TranslateAnimation(
                0, to.getX() - from.getX(),
                0, to.getY() - from.getY());
        animation.setRepeatMode(0);
        animation.setDuration(duration);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setFillAfter(true);

        Animation an = new ScaleAnimation(1, scale, 1, scale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, pivotY);
        an.setRepeatMode(0);
        an.setDuration(duration);
        an.setInterpolator(new DecelerateInterpolator());
        an.setFillAfter(true);

        AnimationSet ani = new AnimationSet(true);
        ani.setFillAfter(true);
        ani.addAnimation(an);
        ani.addAnimation(animation);

        from.startAnimation(ani);
    }

    /**
     * Plays the button move, the result text and the computer's move image. The listener on the
     * result text's animation decides what happens next when it ends.
     */
    private void animEnd() {
        if (comInput != 0) {
            animate();
        }

        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The next step is posted 5 ms after the text animation ends instead of running
                // inside the animation callback.
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // In a limited game, the dialog opens when the higher score reaches the
                        // goal: with goal 3, a score of 3–1 gives wins 3 and opens it. Otherwise
                        // auto-replay starts the next round, or the restart button appears.
                        if (!gameUnlim && wins >= scoreGoal) {
                            showGameDialog();
                        } else {
                            if (!auto) {
                                btn4.setVisibility(View.VISIBLE);
                            } else {
                                resetGame();
                            }
                        }
                    }
                };
                handler.postDelayed(runnable, 5);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };

        Animation appear = AnimationUtils.loadAnimation(this, speed == 3 ? R.anim.appear_fast : speed == 1 ? R.anim.appear_slow : R.anim.appear);
        appear.setAnimationListener(listener);
        tv.startAnimation(appear);
        Animation yourInput = AnimationUtils.loadAnimation(this, speed == 3 ? R.anim.your_input_fast : speed == 1 ? R.anim.your_input_slow : R.anim.your_input);
        iv_you.setVisibility(View.VISIBLE);
        iv_you.startAnimation(yourInput);
    }

    /**
     * Shows the computer's move, decides the result, updates scores and streaks and writes
     * statistics: TW, TL and TD are totals, LWS, LLS and LDS are the longest streaks. A streak
     * grows by one per round, so raising the record by one whenever the streak passes it keeps
     * them equal. For example, record 3 and streak 4 give record 4.
     */
    private void gameLogic() {
        if ((comInput > 0) & (comInput < 4)) {
                iv_you.setImageResource(comInput == 1 ? R.drawable.rock : comInput == 2 ? R.drawable.paper : R.drawable.scissors);
                iv_you.setBackgroundResource(comInput == 1 ? R.drawable.background4 : comInput == 2 ? R.drawable.background2 : R.drawable.background3);
        }
        // Winning pairs: rock beats scissors, paper beats rock, scissors beats paper; the next
        // branch is the mirror image and the last one covers equal moves.
        if (((myInput == 1) & (comInput == 3)) | ((myInput == 2) & (comInput == 1)) | ((myInput == 3) & (comInput == 2))) {
            tv.setText(R.string.win);
            myScore++;
            winStreak++;
            loseStreak = 0;
            drawStreak = 0;
            writeStat("TW", prefs.getInt("TW", 0) + 1);
            if (winStreak > prefs.getInt("LWS", 0)) {
                writeStat("LWS", prefs.getInt("LWS", 0) + 1);
            }
            // The score label changes only when the first pop ends, inside animateScore().
            animateScore(myScoreTv);
        } else if (((myInput == 3) & (comInput == 1)) | ((myInput == 1) & (comInput == 2)) | ((myInput == 2) & (comInput == 3))) {
            tv.setText(R.string.lose);
            yourScore++;
            loseStreak++;
            winStreak = 0;
            drawStreak = 0;
            writeStat("TL", prefs.getInt("TL", 0) + 1);
            if (loseStreak > prefs.getInt("LLS", 0)) {
                writeStat("LLS", prefs.getInt("LLS", 0) + 1);
            }
            animateScore(yourScoreTv);
        } else if (((myInput == 1) & (comInput == 1)) | ((myInput == 2) & (comInput == 2)) | ((myInput == 3) & (comInput == 3))) {
            tv.setText(R.string.draw);
            drawStreak++;
            winStreak = 0;
            loseStreak = 0;
            writeStat("TD", prefs.getInt("TD", 0) + 1);
            if (drawStreak > prefs.getInt("LDS", 0)) {
                writeStat("LDS", prefs.getInt("LDS", 0) + 1);
            }
        }
        // Limited games keep wins equal to the higher score. Unlimited games instead raise the
        // stored highest-score records LUW or LUL by one when the current score passes them.
        if (!gameUnlim) {
            if ((myScore > wins) | (yourScore > wins))
                wins++;
        } else {
            if (myScore > prefs.getInt("LUW", 0))
                writeStat("LUW", prefs.getInt("LUW", 0) + 1);
            else if (yourScore > prefs.getInt("LUL", 0))
                writeStat("LUL", prefs.getInt("LUL", 0) + 1);
        }
    }

    private final View.OnClickListener play = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The time check applies only at speed 3, where taps less than 800 ms apart are
            // dropped. At every speed the loop below detaches all three listeners, so later taps
            // do nothing until create() re-arms them.
            long block = speed == 3 ? 800 : 1000;
            if (speed != 3 || SystemClock.elapsedRealtime() - mLastClickTime >= block) {
                mLastClickTime = SystemClock.elapsedRealtime();
                plays++;
                writeStat("TMP", prefs.getInt("TMP", 0) + 1);
                if (gameUnlim) {
                    unlimPlays++;
                    if (unlimPlays > prefs.getInt("LU", 0)) {
                        writeStat("LU", prefs.getInt("LU", 0) + 1);
                    }
                }
                int id = v.getId();
                // Any id other than the first two buttons counts as move 3.
                myInput = id == btns[0] ? 1 : id == btns[1] ? 2 : 3;
                // Leaves only the tapped button visible, as the piece that animate() moves.
                for (int bId : btns) {
                    findViewById(bId).setVisibility(id == bId ? View.VISIBLE : View.GONE);
                    findViewById(bId).setOnClickListener(null);
                }
                // gameLogic() must run first: it updates wins and the score labels that the
                // end-of-animation step in animEnd() relies on.
                gameLogic();
                animEnd();
            }
        }
    };

    private final View.OnClickListener restart = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            resetGame();
        }
    };

    /**
     * True only if a package with the companion name is installed and its signature matches this
     * app's.
     */
    private boolean isProInstalled(Context context) {
        final String proPackage = "com.obnerix.rockpaperunlock";
        final PackageManager pm = context.getPackageManager();
        final List<PackageInfo> list = pm.getInstalledPackages(512);
        boolean found = false;
        for (PackageInfo info : list) {
            if ((info.packageName.equals(proPackage))
                    && (pm.checkSignatures(context.getPackageName(),
                    info.packageName) == PackageManager.SIGNATURE_MATCH)) {
                found = true;
                break;
            }
        }
        return found;
    }

    private void resetGame() {
        // proInstalled is tested first, so mInterstitialAd, which is created only when the
        // companion package is absent, is not read otherwise. The ad is shown only in unlimited
        // games after 20 or more plays and once it has loaded; otherwise the board is rebuilt.
        if (!proInstalled && gameUnlim && plays >= 20 && mInterstitialAd.isLoaded()) {
            showInterstitial();
        } else {
            create();
        }
    }

    /**
     * Writes one integer to the default preferences; apply() saves it in the background.
     */
    private void writeStat(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Opens this app's store page through the market scheme if any activity can handle it,
     * otherwise through the web address.
     */
    private void rate() {
        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
        Uri uriAlt = Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
        Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
        Intent rateAppIntentAlt = new Intent(Intent.ACTION_VIEW, uriAlt);
        if (getPackageManager().queryIntentActivities(rateAppIntent, 0).size() > 0) {
            startActivity(rateAppIntent);
            continueMusic = false;
        } else {
            startActivity(rateAppIntentAlt);
            continueMusic = false;
        }
    }

    /**
     * Same market-then-web choice as rate(), aimed at the companion package's store page.
     */
    private void removeAds() {
        Uri uri = Uri.parse("market://details?id=com.obnerix.rockpaperunlock");
        Uri uriAlt = Uri.parse("http://play.google.com/store/apps/details?id=com.obnerix.rockpaperunlock");
        Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
        Intent rateAppIntentAlt = new Intent(Intent.ACTION_VIEW, uriAlt);
        if (getPackageManager().queryIntentActivities(rateAppIntent, 0).size() > 0) {
            startActivity(rateAppIntent);
            continueMusic = false;
        } else {
            startActivity(rateAppIntentAlt);
            continueMusic = false;
        }
    }

    /**
     * Opens a mail composer to the contact address; if no app can handle mailto, a toast says so.
     */
    private void contactUs() {
        Uri uri = Uri.parse("mailto:contact@rockpaper.example");
        Intent i = new Intent(Intent.ACTION_SENDTO, uri);
        if (getPackageManager().queryIntentActivities(i, 0).size() > 0) {
            startActivity(i);
            continueMusic = false;
        } else {
            String er = "No available e-mail clients";
            Toast.makeText(this, er, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears the static match state and the labels; rounds is left as it is, so the between-match
     * ad count keeps going.
     */
    public void resetScore() {
        wins = 0;
        unlimPlays = 0;
        myScore = 0;
        yourScore = 0;

        myScoreTv.setText(String.valueOf( myScore ));
        yourScoreTv.setText(String.valueOf( yourScore ));
    }

    /**
     * Pops the label twice: the new score text is set between the first and second pop, and the
     * animation is cleared at the end.
     */
    private void animateScore(final TextView tvScoreAnim) {
        final Animation pop1 = AnimationUtils.loadAnimation(this, R.anim.pop1);
        final Animation pop2 = AnimationUtils.loadAnimation(this, R.anim.pop2);

        pop1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                myScoreTv.setText(String.valueOf( myScore ));
                yourScoreTv.setText(String.valueOf( yourScore ));
                tvScoreAnim.startAnimation(pop2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        pop2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tvScoreAnim.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        tvScoreAnim.startAnimation(pop1);
    }

    /**
     * Clears the board before the end-of-match dialog; tv is made invisible, so later paths must
     * show it again.
     */
    private void hideButtons() {
        btn1.setVisibility(View.GONE);
        btn1.clearAnimation();
        btn2.setVisibility(View.GONE);
        btn2.clearAnimation();
        btn3.setVisibility(View.GONE);
        btn3.clearAnimation();
        btn4.setVisibility(View.GONE);
        tv.setVisibility(View.INVISIBLE);
        iv_you.setVisibility(View.INVISIBLE);
        iv_you.clearAnimation();
    }

    @SuppressLint("InlinedApi")
    private void showGameDialog() {
        hideButtons();

        rounds++;
        writeStat("TRP", prefs.getInt("TRP", 0) + 1);
        if (myScore > yourScore) {
            writeStat("TRW", prefs.getInt("TRW", 0) + 1);
            if (scoreGoal >= 30) {
                writeStat("ach_high_roller", prefs.getInt("ach_high_roller", 0) + 1);
                if (scoreGoal == 100) {
                    writeStat("ach_bamf", prefs.getInt("ach_bamf", 0) + 1);
                }
            }
        } else if (myScore < yourScore) {
            writeStat("TRL", prefs.getInt("TRL", 0) + 1);
        }
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_game);
        // Touching outside the dialog does not close it, but Back does. Back runs the cancel
        // listener, which does the same as the restart button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);

        TextView dialogTitle = dialog.findViewById(R.id.title);
        dialogTitle.setTypeface(tf, textStyle);
        dialogTitle.setTextSize(textSize);
        dialogTitle.setText(myScore > yourScore ? R.string.win : R.string.lose);

        TextView tvDialog = dialog.findViewById(R.id.dialog);
        String scoreDialog = myScore + " \u2014 " + yourScore;
        tvDialog.setText(scoreDialog);

        Button b1 = dialog.findViewById(R.id.b1);
        b1.setText(R.string.restart);
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInterstitialAfterRound();
                resetScore();
                dialog.dismiss();
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                showInterstitialAfterRound();
                resetScore();
            }
        });

        // Keeps the dialog from taking window focus until it is shown, so it is drawn with the same
        // hidden system bars as the game and still gets Back.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // Keeps the screen on while the dialog is showing.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        dialog.show();
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Loads the next interstitial; isLoaded() later reports whether it is ready.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Clears the board, shows the wait message and shows the interstitial after 1 second. Closing
     * the ad runs the listener in onCreate, which rebuilds the board.
     */
    private void showInterstitial() {
        tv.setText(R.string.please_wait);
        tv.setVisibility(View.VISIBLE);
        btn1.clearAnimation();
        btn1.setVisibility(View.GONE);
        btn2.clearAnimation();
        btn2.setVisibility(View.GONE);
        btn3.clearAnimation();
        btn3.setVisibility(View.GONE);
        btn4.clearAnimation();
        btn4.setVisibility(View.GONE);
        iv_me.clearAnimation();
        iv_me.setVisibility(View.GONE);
        iv_you.clearAnimation();
        iv_you.setVisibility(View.GONE);

        if (mInterstitialAd.isLoaded()) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mInterstitialAd.show();
                }
            }, 1000);
        }
    }

    /**
     * The number of matches needed before an ad depends on the goal. A goal of 4 or less needs 3
     * matches, 5 to 7 needs 2 and 8 or more needs 1. With goal 3, the ad comes after the third
     * match if it has loaded. Otherwise the board is rebuilt and tv is shown again, because
     * create() does not undo the invisibility set by hideButtons().
     */
    private void showInterstitialAfterRound() {
        if (!proInstalled) {
            if (scoreGoal <= 4) {
                if (rounds >= 3 && mInterstitialAd.isLoaded()) {
                    showInterstitial();
                } else {
                    create();
                    tv.setVisibility(View.VISIBLE);
                }
            } else if (scoreGoal <= 7) {
                if (rounds >= 2 && mInterstitialAd.isLoaded()) {
                    showInterstitial();
                } else {
                    create();
                    tv.setVisibility(View.VISIBLE);
                }
            } else {
                if (rounds >= 1 && mInterstitialAd.isLoaded()) {
                    showInterstitial();
                } else {
                    create();
                    tv.setVisibility(View.VISIBLE);
                }
            }
        } else {
            create();
            tv.setVisibility(View.VISIBLE);
        }
    }
}
