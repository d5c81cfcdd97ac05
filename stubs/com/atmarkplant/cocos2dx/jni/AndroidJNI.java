// Stand-in for the native game's JNI bridge (the cocos2d-x game is not rebuilt): each call into the game
// writes one log line under the tag AndroidJNI with its arguments, so that what the game would receive
// can be read; saveBitmapToPath writes the JPEG for real.
package com.atmarkplant.cocos2dx.jni;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

public class AndroidJNI {
    private static final String TAG = "AndroidJNI";
    // where the game asked the camera to save its photo
    public static String imageFilePath;

    public static void purchaseResponse(String productId, boolean consumable) {
        Log.i(TAG, "purchaseResponse " + productId + " " + consumable);
    }

    public static void purchaseMessage(String message) {
        Log.i(TAG, "purchaseMessage " + message);
    }

    public static void saveShareCallback() {
        Log.i(TAG, "saveShareCallback");
    }

    public static void getImageCallback(String imageName) {
        Log.i(TAG, "getImageCallback " + imageName);
    }

    public static void saveBitmapToPath(Bitmap bitmap, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
