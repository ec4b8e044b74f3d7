/*
 * Shows an animated title, then opens the main menu. The saved language is applied before the
 * layout is inflated. Three animations run one after another on the title. When the last one ends,
 * a device with the matching signed companion package goes straight to the menu. Otherwise the
 * interstitial ad is shown if it has loaded, or checked once more after 3 seconds. Closing the ad
 * also opens the menu, and back presses are ignored.
 */
package com.obnerix.rockpaperscissors;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.List;
import java.util.Locale;

public class SplashActivity extends AppCompatActivity {

    /**
     * Created only when the companion package is absent; every use of it is reached only when
     * proInstalled is false.
     */
    private InterstitialAd mInterstitialAd;

    private boolean proInstalled;

    private Handler handler;

    private Runnable runnable;

    private String prefLang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the layout's strings come from the chosen locale.
        languageSetup();
        setContentView(R.layout.activity_splash);


        final TextView tv1 = findViewById(R.id.tv1);
        handler = new Handler();
        // Posted 3 seconds after the animations end if the ad wasn't ready then. It shows the ad
        // if it has loaded since, or else finishes and opens the menu. No further check follows.
        runnable = new Runnable() {
            @Override
            public void run() {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {


                    finish();
                    Intent intent = new Intent(SplashActivity.this, MainMenuActivity.class);
                    startActivity(intent);
                }
            }
        };
        proInstalled = isProInstalled(this);
        if (!proInstalled) {
            // The ad is initialised and requested here, at the start, so it has the whole
            // animation time to load.
            MobileAds.initialize(this, getResources().getString(R.string.application_ad_unit_id));

            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_splash_ad_unit_id));

            if (!mInterstitialAd.isLoaded()) {
                requestNewInterstitial();

            }

            //------------COUNTER ACTIVITY CHANGE -> ADS----------------

            mInterstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                    finish();
                    Intent intent = new Intent(SplashActivity.this, MainMenuActivity.class);
                    startActivity(intent);
                }

            });
        } else {
            assert tv1 != null;
            tv1.setVisibility(View.GONE);
        }
        final Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/myfont.otf");
        final TextView tv = findViewById(R.id.tv);
        tv.setTypeface(tf);

        final Animation an = AnimationUtils.loadAnimation(getBaseContext(), R.anim.rotate);
        final Animation an1 = AnimationUtils.loadAnimation(getBaseContext(), R.anim.rotate1);
        final Animation an2 = AnimationUtils.loadAnimation(getBaseContext(), R.anim.rotate2);
        // Each listener starts the next animation when its own ends, chaining an, an1 and an2 on
        // the same view.
        an.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tv.startAnimation(an1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        an1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tv.startAnimation(an2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        an2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Without the companion package, the ad is shown now if it has loaded; otherwise
                // runnable gives it 3 more seconds.
                if (!proInstalled) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        handler.postDelayed(runnable, 3000);
                    }
                } else {
                    finish();
                    Intent intent = new Intent(SplashActivity.this, MainMenuActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        tv.startAnimation(an);


    }

    //---------------COUNTER ADS----------------------------
    @Override
    public void onBackPressed() {
        //empty
    }

    /**
     * Builds a default request and starts the interstitial loading in the background; isLoaded
     * turns true once it arrives.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Returns true only when the fixed package name is installed and checkSignatures reports
     * SIGNATURE_MATCH with this app. A package with the same name but a different signature counts
     * as absent, and so does an empty list.
     */
    private boolean isProInstalled(Context context) {
        String proPackage = "com.obnerix.rockpaperunlock";
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> list = pm.getInstalledPackages(512);
        for (PackageInfo p : list) {
            if (p.packageName.equals(proPackage) && pm.checkSignatures(context.getPackageName(), p.packageName) == PackageManager.SIGNATURE_MATCH) {
                return true;
            }
        }
        return false;
    }

    private void languageSetup() {
        // Falls back to "en" when no language has been saved.
        prefLang = PreferenceManager.getDefaultSharedPreferences(this).getString("languages", "en");
        changeLang();
    }

    private void changeLang() {
        Resources res = getResources();

        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();

        // updateConfiguration applies the locale to this Resources object, which later string and
        // layout lookups use.
        conf.locale = new Locale(prefLang);

        res.updateConfiguration(conf, dm);
    }

}
