// Stand-in for Google Mobile Ads' InterstitialAd (the ad network is not rebuilt): a plain network with no
// server. loadAd answers on the main thread after the caller returns: a request with an ad unit id loads a
// blank ad, one without fails as invalid; show() uses the loaded ad up.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

public class InterstitialAd {
    private static final String TAG = "Ads";
    private final Handler handler;
    private String adUnitId;
    private AdListener adListener = new AdListener() {
    };
    private boolean loaded;

    public InterstitialAd(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        Log.i(TAG, "loadAd " + adUnitId + " " + request);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Without an ad unit id, Google's loadAd throws instead.
                if (TextUtils.isEmpty(adUnitId)) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                } else {
                    loaded = true;
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Shows nothing and never calls onAdClosed.
     */
    public void show() {
        Log.i(TAG, "show " + adUnitId);
        loaded = false;
    }
}
