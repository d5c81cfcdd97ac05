// Stand-in for Google Mobile Ads' AdListener (the ad network is not rebuilt): an ad's events, which do
// nothing themselves.
package com.google.android.gms.ads;

/**
 * Unlike Google's, there is no onAdOpened or onAdLeftApplication.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
