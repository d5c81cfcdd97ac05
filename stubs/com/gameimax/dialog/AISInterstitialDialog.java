// Stand-in for the house-ad library's AISInterstitialDialog (no house-ad server is here): a blank house
// interstitial, one solid shape over the whole screen; back on it tells the listener, without an exit dialog.
package com.gameimax.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AISInterstitialDialog extends Dialog {
    public static AISInterstitialDialog shown;
    private static OnBackPressedListener onBackPressedListener;
    public final View ad;

    public interface OnBackPressedListener {
        void onBackPressed(boolean openExitDialog);
    }

    public AISInterstitialDialog(Context context) {
        super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        ad = new View(context);
        ad.setBackgroundColor(Color.rgb(255, 152, 0));
        setContentView(ad);
    }

    public static void setOnBackPressedListener(OnBackPressedListener listener) {
        onBackPressedListener = listener;
    }

    @Override
    public void onBackPressed() {
        if (onBackPressedListener != null)
            onBackPressedListener.onBackPressed(false);
    }
}
