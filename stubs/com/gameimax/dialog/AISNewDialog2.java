// Stand-in for the house-ad library's AISNewDialog2 (no house-ad server is here): a blank house
// interstitial is always ready, asked for with no keywords, and shown at the level screens.
package com.gameimax.dialog;

import org.cocos2dx.lib.Cocos2dxActivityOld;

import java.util.ArrayList;
import java.util.List;

public class AISNewDialog2 {
    public static List<String> adkeywords = new ArrayList<>();
    public static boolean showFullAdAtLevelScreen = true;

    public static boolean getInterstitialStatus() {
        return true;
    }

    // puts the house interstitial up on the running activity
    public static void shownInterstitialAd() {
        AISInterstitialDialog.shown = new AISInterstitialDialog(Cocos2dxActivityOld.me);
        AISInterstitialDialog.shown.show();
    }
}
