/*
 * Global static switches and numbers: whether interstitials and in-app billing run, the family and
 * child-directed ad flags, and the timer and tap-count pacing modes. By default the limits are 60
 * 000 ms and 5 taps.
 */
package org.cocos2dx.lib;

public class AISCommon {
    public static boolean enableInterstitial = true;
    public static boolean enableInApp = true;
    public static boolean enableAisTesting = false;
    public static boolean isDesignedForFamily = false;
    public static boolean isForChildDirectedTreatment = false;
    public static boolean enableTimerInterstitialAd = false;
    public static boolean enableCountOnClickInterstitialAd = false;
    public static long INTERSTITIAL_INTERVAL_IN_MILLISECONDS = 60 * 1000;
    public static int INTERSTITIAL_INTERVAL_IN_NUMBER_OF_CLICKS = 5;
}
