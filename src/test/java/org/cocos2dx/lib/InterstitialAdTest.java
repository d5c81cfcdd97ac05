/*
 * Robolectric tests of interstitial ads. They start the activity, drive ads through showFullAd and
 * showInterstitialAd, and check the ad network's Ads log, the listener count and static flags such
 * as readyToShowInterstitial. Posted work and timers run by advancing the main looper's fake clock
 * with idleFor. All ad state is static, so setStatics resets every flag, threshold, keyword list
 * and shown dialog before each test. Pacing is tested by timer, by tap count and by both together.
 */
package org.cocos2dx.lib;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.gameimax.dialog.AISInterstitialDialog;
import com.gameimax.dialog.AISNewDialog2;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {
    /**
     * Counts calls to the listener given to showFullAd or setOnLoadInterstitialListener. A call
     * right after showFullAd means no ad was shown and the game goes on.
     */
    private int listenerCalls;

    @Before
    public void setStatics() throws Exception {
        AISCommon.isDesignedForFamily = false;
        AISCommon.isForChildDirectedTreatment = false;
        AISCommon.enableTimerInterstitialAd = false;
        AISCommon.enableCountOnClickInterstitialAd = false;
        AISCommon.INTERSTITIAL_INTERVAL_IN_MILLISECONDS = 60 * 1000;
        // The tap threshold is lowered to 3 so the tests tap only a few times.
        AISCommon.INTERSTITIAL_INTERVAL_IN_NUMBER_OF_CLICKS = 3;
        Cocos2dxActivityOld.INTERSTITIAL_AD_TYPE = Cocos2dxActivityOld.INTERSTITIAL_AD_TYPE_ADMOB_AIS_BOTH;
        Cocos2dxActivityOld.isFullAdOpened = false;
        Cocos2dxGLSurfaceView.clickCountBeforeAdShow = 0;
        AISNewDialog2.adkeywords = Collections.emptyList();
        AISNewDialog2.showFullAdAtLevelScreen = true;
        AISInterstitialDialog.shown = null;
        GameHost.setStatic("interstitialListener", null);
    }

    private static void waitSeconds(int seconds) {
        // Runs main-looper tasks due within the given time while advancing the fake clock; 0 runs
        // only the tasks due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private boolean showFullAd() {
        // The result tells whether the call was handled; it is false when ads are off or the
        // ad-free purchase is owned.
        boolean handled = Cocos2dxActivityOld.showFullAd(() -> listenerCalls++);
        waitSeconds(0);
        return handled;
    }

    private static void tap(Cocos2dxActivity activity, int times) {
        // The game's view is the content's first child, set in Cocos2dxActivity.onCreate; each
        // ACTION_DOWN counts as one tap.
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < times; i++)
            content.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    /**
     * Keywords and both family flags reach the ad request. The family flag also adds the
     * is_designed_for_family extra and keeps the first ad waiting for the timer.
     */
    @Test
    public void requestCarriesTestDevicesKeywordsAndFamilyFlags() {
        AISNewDialog2.adkeywords = Collections.singletonList("puzzle");
        AISCommon.isDesignedForFamily = true;
        AISCommon.isForChildDirectedTreatment = true;
        GameHost.start();
        // the second test device is the MD5 of the phone's ANDROID_ID
        assertEquals("loadAd ca-app-pub-3940256099942544/1033173712 keywords=[puzzle] testDevices=["
                + "B3EEABB8EE11C2BE770B684D95219ECB, FADBB2498E0A191652E2C8F0D0C8F2A8]"
                + " extras={AdMobAdapter=Bundle[{is_designed_for_family=true}]}"
                + " designedForFamilies=true childDirectedTreatment=true", GameHost.log("Ads").get(0));
        assertFalse("family apps wait for the timer", Cocos2dxActivityOld.readyToShowInterstitial);
    }

    /**
     * Showing uses up the loaded ad. Pausing and resuming counts as closing it: the listener is
     * called once, and a new InterstitialAd object is loaded.
     */
    @Test
    public void loadedAdIsShownAndResumingClosesItAndLoadsTheNext() {
        ActivityController<Cocos2dxActivity> game = GameHost.start();
        InterstitialAd shownAd = Cocos2dxActivityOld.interstitial;
        assertTrue(showFullAd());
        // Index 1, because index 0 is the load made at start.
        assertEquals("show ca-app-pub-3940256099942544/1033173712", GameHost.log("Ads").get(1));
        assertFalse(shownAd.isLoaded());

        game.pause().resume();
        waitSeconds(0);
        assertEquals(1, listenerCalls);
        assertNotSame(shownAd, Cocos2dxActivityOld.interstitial);
        assertTrue(Cocos2dxActivityOld.interstitial.isLoaded());
    }

    /**
     * When no ad object exists, the AISInterstitialDialog is shown instead. Back closes it, clears
     * the shown reference and loads a new ad.
     */
    @Test
    public void houseAdStandsInWhenNoAdIsLoadedAndBackClosesIt() {
        GameHost.start();
        Cocos2dxActivityOld.interstitial = null;
        Cocos2dxActivityOld.showInterstitialAd();
        waitSeconds(0);
        AISInterstitialDialog houseAd = AISInterstitialDialog.shown;
        assertTrue(houseAd.isShowing());

        houseAd.onBackPressed();
        waitSeconds(0);
        assertFalse(houseAd.isShowing());
        assertNull(AISInterstitialDialog.shown);
        assertTrue(Cocos2dxActivityOld.interstitial.isLoaded());
    }

    /**
     * Before 60 s have passed, no ad is shown and the listener is called at once. After 61 s an ad
     * shows and uses up the readiness, and the listener waits for the close. Closing restarts the
     * interval: not ready at 30 s, ready again at 61 s.
     */
    @Test
    public void timerModeShowsTheAdOnlyAfterTheIntervalAndRestartsOnClose() {
        AISCommon.enableTimerInterstitialAd = true;
        ActivityController<Cocos2dxActivity> game = GameHost.start();
        showFullAd();
        assertEquals("not yet time: the game goes on", 1, listenerCalls);

        waitSeconds(61);
        assertTrue(Cocos2dxActivityOld.readyToShowInterstitial);
        showFullAd();
        assertEquals(1, listenerCalls);
        assertFalse(Cocos2dxActivityOld.readyToShowInterstitial);

        game.pause().resume();
        waitSeconds(30);
        assertFalse(Cocos2dxActivityOld.readyToShowInterstitial);
        waitSeconds(31);
        assertTrue(Cocos2dxActivityOld.readyToShowInterstitial);
    }

    /**
     * Two taps are under the threshold of 3, so the listener is called. The third tap lets the ad
     * show, resets the tap counter to 0 and marks the ad open.
     */
    @Test
    public void clickModeShowsTheAdAfterEnoughTapsOnTheGame() {
        AISCommon.enableCountOnClickInterstitialAd = true;
        Cocos2dxActivity activity = GameHost.start().get();
        tap(activity, 2);
        showFullAd();
        assertEquals(1, listenerCalls);

        tap(activity, 1);
        showFullAd();
        assertEquals(1, listenerCalls);
        assertEquals(0, Cocos2dxGLSurfaceView.clickCountBeforeAdShow);
        assertTrue(Cocos2dxActivityOld.isFullAdOpened);
    }

    /**
     * Three taps before 61 s show no ad. After 61 s, two taps still show none. Only the third tap
     * shows the ad.
     */
    @Test
    public void timerAndClickModeNeedsBoth() {
        AISCommon.enableTimerInterstitialAd = true;
        AISCommon.enableCountOnClickInterstitialAd = true;
        Cocos2dxActivity activity = GameHost.start().get();
        tap(activity, 3);
        showFullAd();
        assertEquals("taps without the interval", 1, listenerCalls);

        waitSeconds(61);
        // Reset by hand because no ad showed, so the first three taps are still counted.
        Cocos2dxGLSurfaceView.clickCountBeforeAdShow = 0;
        tap(activity, 2);
        showFullAd();
        assertEquals("the interval without the taps", 2, listenerCalls);

        tap(activity, 1);
        showFullAd();
        assertEquals(2, listenerCalls);
        assertTrue(Cocos2dxActivityOld.isFullAdOpened);
    }

    /**
     * With showFullAdAtLevelScreen off, showInterstitialAd shows nothing. Type NONE and the
     * ad-free flag in the package-named preferences each make showFullAd return false. Only the
     * startup load reaches the Ads log.
     */
    @Test
    public void noAdWhenTheAdFreePurchaseIsOwnedOrAdsAreOff() {
        Cocos2dxActivity activity = GameHost.start().get();
        AISNewDialog2.showFullAdAtLevelScreen = false;
        Cocos2dxActivityOld.showInterstitialAd();
        Cocos2dxActivityOld.INTERSTITIAL_AD_TYPE = Cocos2dxActivityOld.INTERSTITIAL_AD_TYPE_NONE;
        assertFalse(showFullAd());
        Cocos2dxActivityOld.INTERSTITIAL_AD_TYPE = Cocos2dxActivityOld.INTERSTITIAL_AD_TYPE_ADMOB_AIS_BOTH;
        // commit writes synchronously, so the flag is already set when showFullAd reads it.
        activity.getSharedPreferences(activity.getPackageName(), 0).edit()
                .putBoolean(Cocos2dxActivityOld.IS_AD_PURCHASED, true).commit();
        assertFalse(showFullAd());
        assertEquals(1, GameHost.log("Ads").size());
        assertNull(AISInterstitialDialog.shown);
    }

    /**
     * With a null ad unit id, the reload after closing fails as an invalid request. That clears
     * the ad, calls the load listener and logs getErrorReason's text.
     */
    @Test
    public void failedLoadClearsTheAdAndTellsTheListener() throws Exception {
        GameHost.start().get().setOnLoadInterstitialListener(() -> listenerCalls++);
        GameHost.setStatic("interstitialId", null);
        Cocos2dxActivityOld.closeInterstitialAd();
        waitSeconds(0);
        assertNull(Cocos2dxActivityOld.interstitial);
        assertEquals(1, listenerCalls);
        assertEquals("onAdFailedToLoad Interstitial (Invalid request)",
                ShadowLog.getLogsForTag("onAdFailedToLoad").get(0).msg);
    }
}
