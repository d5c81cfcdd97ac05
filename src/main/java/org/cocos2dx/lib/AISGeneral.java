/*
 * Small helpers for ads and dialogs: a test-device id made from ANDROID_ID, readable text for
 * AdRequest error codes, and two alert dialogs that are built on the UI thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.Settings;

import com.google.android.gms.ads.AdRequest;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AISGeneral {

    // the id under which the ad network knows this device as a test device: MD5 of ANDROID_ID, upper-case hex
    public static String getTestDeviceId(Activity activity) {
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            // getBytes uses the platform's default charset; MD5 always gives a 16-byte digest.
            byte[] digest = MessageDigest.getInstance("MD5").digest(androidId.getBytes());
            // BigInteger(1, …) reads the digest as a positive number, so no minus sign appears.
            // %032X pads to 32 upper-case hex digits, so a digest starting with byte 0x0F prints
            // "0F…", not "F…".
            return String.format("%032X", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Standard Java platforms must provide MD5, so this empty result is not expected.
            return "";
        }
    }

    /**
     * Codes other than the four AdRequest constants give an empty string.
     */
    public static String getErrorReason(int errorCode) {
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                return "Internal error";
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                return "Invalid request";
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                return "Network Error";
            case AdRequest.ERROR_CODE_NO_FILL:
                return "No fill";
            default:
                return "";
        }
    }

    public static void showExitDialogWithMessage(final String message, final String button) {
        // Relies on the static me being set; StartTest checks that starting the activity sets it.
        final Activity activity = Cocos2dxActivityOld.me;
        // Dialogs must be built on the UI thread, and runOnUiThread lets any thread call this
        // method.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog cannot be cancelled, so back and outside taps do nothing; its one
                // button finishes the activity.
                new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
                        .setPositiveButton(button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.finish();
                            }
                        }).show();
            }
        });
    }

    public static void showSimpleMessgeDialog(final Activity activity, final String title, final String message, final String button) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null click listener means the button only dismisses the dialog, which stays
                // cancellable.
                new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                        .setPositiveButton(button, null).show();
            }
        });
    }
}
