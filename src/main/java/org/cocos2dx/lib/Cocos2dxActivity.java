/*
 * The Play Store build's activity. After the base onCreate, it marks the store as "2", sets up
 * billing with the base64 key resource, sets and starts loading the AdMob interstitial, then shows
 * the game's GL view.
 */
package org.cocos2dx.lib;

import android.os.Bundle;

public class Cocos2dxActivity extends Cocos2dxActivityOld {
    // this build's store: Google Play
    private static final String STORE_PLAY = "2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myStore = STORE_PLAY;
        setupPlayInApp(getString(R.string.base64_key));
        setInterstitialId(getString(R.string.admob_interstitial_id));
        loadAdmobInterstitialAd();
        setContentView(new Cocos2dxGLSurfaceView(this));
    }
}
