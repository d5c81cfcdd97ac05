package org.cocos2dx.lib;

import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;

import com.android.vending.billing.PlayStoreBillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

// The host's part, as a phone gives it to the game: the Play Store's billing service and the activity's life.
class GameHost {
    /**
     * Answers the billing library's bind intent with a fake store. Call it before start, so the
     * activity's billing setup finds it.
     */
    static PlayStoreBillingService bindPlayStore() {
        PlayStoreBillingService store = new PlayStoreBillingService();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), store);
        return store;
    }

    static ActivityController<Cocos2dxActivity> start() {
        // a phone's own id, which Robolectric leaves unset
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5d3f1c2a9b8e7f60");
        ActivityController<Cocos2dxActivity> controller = Robolectric.buildActivity(Cocos2dxActivity.class);
        controller.create().start().resume();
        // Runs what was posted to the main looper during start.
        shadowOf(Looper.getMainLooper()).idle();
        finishBackgroundTasks();
        return controller;
    }

    // lets the AsyncTasks queued so far (the billing library's purchase history) finish and post their results
    static void finishBackgroundTasks() {
        // SERIAL_EXECUTOR runs tasks in order, so once this marker completes, every task queued
        // before it has run. The idle below then delivers their posted results.
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        try {
            // After 10 seconds the test fails with an AssertionError.
            marker.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    // runs the main looper's posted work until the condition holds, for work that background threads post
    static void runUntil(Callable<Boolean> condition) throws Exception {
        // At most 500 rounds of 10 ms, about 5 seconds. It returns quietly when time runs out, so
        // callers must assert afterwards.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // what was logged under a tag: the game's calls (AndroidJNI), the ad network's (Ads)
    static List<String> log(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).toList();
    }

    /**
     * Reflection reaches the private statics of Cocos2dxActivityOld, which tests reset before each
     * run.
     */
    static Object getStatic(String name) throws Exception {
        Field field = Cocos2dxActivityOld.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    static void setStatic(String name, Object value) throws Exception {
        Field field = Cocos2dxActivityOld.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
