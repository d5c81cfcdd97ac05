package org.cocos2dx.lib;

import com.anjlab.android.iab.v3.BillingProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

// Starts the game under Robolectric, the Android host, with the app's log on the console:
// mvn -q test -Dtest=StartGame
@RunWith(RobolectricTestRunner.class)
public class StartGame {
    @Test
    public void start() throws Exception {
        // Sends the app's log to the console.
        ShadowLog.stream = System.out;
        GameHost.bindPlayStore();
        Cocos2dxActivity activity = GameHost.start().get();
        // Runs a second of delayed posts, including the phone state request.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        System.out.println("started: " + activity + ", me set: " + (Cocos2dxActivityOld.me == activity)
                + ", interstitial timer: " + Cocos2dxActivityOld.interstitialTimer
                + ", billing set up: " + ((BillingProcessor) GameHost.getStatic("billingProcessor")).isInitialized());
    }
}
