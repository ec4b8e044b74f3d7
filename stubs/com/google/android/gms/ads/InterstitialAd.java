// Stand-in for the Google Mobile Ads service, which is not served here: it contacts nothing.
// loadAd makes the ad loaded; show() ends it at once, leaves it unloaded until the next loadAd and
// tells the listener that it closed.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        if (listener != null) {
            // The real ad calls this only later, when the user dismisses it.
            listener.onAdClosed();
        }
    }
}
