/*
 * Robolectric tests of startup and of the phone-state permission. Starting sets the static
 * activity, store "2", the interstitial timer, billing and a loaded ad. A target SDK below 23
 * brings up the exit dialog. READ_PHONE_STATE is requested with code 6 only after the main looper
 * advances one second. The tests follow the refusal, rationale, already-granted and
 * granted-in-settings paths. Each one ends by checking that, once the permission is held, a
 * ringing call mutes the music stream and idle unmutes it.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.anjlab.android.iab.v3.BillingProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.concurrent.TimeUnit;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startSetsUpTheGameAndAsksForThePhoneStateASecondLater() throws Exception {
        GameHost.bindPlayStore();
        Cocos2dxActivity activity = GameHost.start().get();
        final BillingProcessor billing = (BillingProcessor) GameHost.getStatic("billingProcessor");

        assertSame(activity, Cocos2dxActivityOld.me);
        assertEquals("2", Cocos2dxActivity.myStore);
        assertNotNull(Cocos2dxActivityOld.interstitialTimer);
        assertTrue(billing.isInitialized());
        assertTrue(Cocos2dxActivityOld.interstitial.isLoaded());
        assertNull("target 34 passes the version check", ShadowDialog.getLatestDialog());
        // The request is posted with a delay, so none exists until the clock advances 1 s.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // 6 is PermissionUtils.READ_PHONE_STATE, which is also the request code.
        assertEquals(6, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    /**
     * The package's target SDK is lowered to 22 before start. OK on the exit dialog finishes the
     * activity.
     */
    @Test
    public void targetBelow23ShowsTheExitDialog() {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.targetSdkVersion = 22;
        Cocos2dxActivity activity = GameHost.start().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you really think you have set target version 23 or greater in manifest.xml file?",
                shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    // the player's refusal of the permission request, as the system's permission screen returns it
    private void refusePhoneState(Activity activity) {
        // Robolectric delivers permission requests as an activity for result; answering with the
        // system's extras makes onRequestPermissionsResult see a denial.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{READ_PHONE_STATE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PERMISSION_DENIED}));
    }

    private void assertCallsMuteTheMusic() {
        // Muting on ringing shows that the call-state listener was registered, which needs the
        // permission.
        ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
        AudioManager audio = app.getSystemService(AudioManager.class);
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
    }

    /**
     * The refusal keeps the request waiting without asking again. A grant in the settings is
     * picked up on resume by verifyPermission.
     */
    @Test
    public void refusedPhoneStateIsNotAskedAgainAndOnceGrantedInTheSettingsCallsMuteTheMusic() {
        ActivityController<Cocos2dxActivity> controller = GameHost.start();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        refusePhoneState(controller.get());
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        controller.pause().resume();
        assertCallsMuteTheMusic();
    }

    /**
     * When the permission is already held, the listener is answered at once and no system request
     * is made.
     */
    @Test
    public void alreadyGrantedPhoneStateIsNotRequested() {
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        Cocos2dxActivity activity = GameHost.start().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertCallsMuteTheMusic();
    }

    /**
     * A request that was never answered is still waiting, so a grant made meanwhile is picked up
     * on resume.
     */
    @Test
    public void resumingAfterThePermissionWasGrantedInTheSettingsListens() {
        ActivityController<Cocos2dxActivity> controller = GameHost.start();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        controller.pause().resume();
        assertCallsMuteTheMusic();
    }

    /**
     * When Android wants a rationale, the phone_rationale_message dialog comes first, and the
     * request is made only after OK.
     */
    @Test
    public void rationaleIsShownBeforeTheRequestWhenAndroidAsksForIt() {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, true);
        Cocos2dxActivity activity = GameHost.start().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.phone_rationale_message), shadowOf(rationale).getMessage());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, shadowOf(activity).getLastRequestedPermission().requestCode);
    }
}
