// Stand-in for the house-ad library's AISActivity (no house-ad server is here): it shows the house
// interstitial growing and takes it away.
package org.cocos2dx.lib;

import android.view.View;

import com.gameimax.dialog.AISInterstitialDialog;

public class AISActivity {
    public static void scaleUpView() {
        if (AISInterstitialDialog.shown != null) {
            View ad = AISInterstitialDialog.shown.ad;
            ad.setScaleX(0);
            ad.setScaleY(0);
            ad.animate().scaleX(1).scaleY(1).setDuration(300);
        }
    }

    public static void scaleDownView() {
        if (AISInterstitialDialog.shown != null) {
            AISInterstitialDialog.shown.dismiss();
            AISInterstitialDialog.shown = null;
        }
    }
}
