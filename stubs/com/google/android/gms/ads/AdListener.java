// Stand-in for the Google Mobile Ads service, which is not served here.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdClosed() {
    }
}
