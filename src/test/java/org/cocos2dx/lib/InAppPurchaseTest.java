/*
 * Robolectric tests of in-app purchases. GameHost binds a fake Play Store billing service that
 * lists owned products. The game's purchase and restore calls run against it, and their results
 * show up as AndroidJNI log lines. Purchase-screen results are fed in through onActivityResult.
 * Billing state lives in statics that persist across tests in the same JVM, so setStatics clears
 * them before each test. That way every start builds a new processor, with no purchase running and
 * the key treated as valid.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayStoreBillingService;
import com.anjlab.android.iab.v3.BillingProcessor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseTest {
    /**
     * Request code under which onActivityResult gets a purchase-screen result in these tests.
     */
    private static final int PURCHASE_SCREEN = 32459;
    private PlayStoreBillingService store;
    private Cocos2dxActivity activity;

    @Before
    public void setStatics() throws Exception {
        AISCommon.enableInApp = true;
        GameHost.setStatic("billingProcessor", null);
        GameHost.setStatic("isInAppRunning", false);
        GameHost.setStatic("isInvalidBase64Key", false);
    }

    /**
     * Products are owned before start so the purchase history loaded at startup already holds
     * them; the log is cleared so asserts see only lines written after startup.
     */
    private void startWithTheStore(String... ownedProducts) {
        store = GameHost.bindPlayStore();
        for (String product : ownedProducts)
            store.own(RuntimeEnvironment.getApplication().getPackageName(), product);
        activity = GameHost.start().get();
        ShadowLog.clear();
    }

    /**
     * Carries only RESPONSE_CODE; purchase data and signature are added by the test that needs
     * them.
     */
    private Intent purchaseScreenResult(int responseCode) {
        return new Intent().putExtra("RESPONSE_CODE", responseCode);
    }

    /**
     * With the store bound, an unowned product fails at once, and the failure ends the running
     * purchase, so the second call is handled as well.
     */
    @Test
    public void unpaidPurchaseFailsAndDoesNotBlockTheNext() throws Exception {
        startWithTheStore();
        Cocos2dxActivityOld.purchaseProduct("coins", false);
        Cocos2dxActivityOld.purchaseProduct("coins", false);
        assertEquals(Arrays.asList("purchaseMessage purchaseFailed", "purchaseMessage purchaseFailed"),
                GameHost.log("AndroidJNI"));
    }

    /**
     * With "gems" owned, a non-consumable purchase reports it as already owned. A consumable
     * purchase consumes it and succeeds. The third call fails because nothing is owned any more.
     */
    @Test
    public void ownedProductIsReportedAndAConsumableIsUsedUp() throws Exception {
        startWithTheStore("gems");
        Cocos2dxActivityOld.purchaseProduct("gems", false);
        Cocos2dxActivityOld.purchaseProduct("gems", true);
        Cocos2dxActivityOld.purchaseProduct("gems", true);
        assertEquals(Arrays.asList("purchaseResponse gems false", "purchaseMessage alreadyPurchased",
                "purchaseResponse gems true", "purchaseMessage purchaseSucceed",
                "purchaseMessage purchaseFailed"), GameHost.log("AndroidJNI"));
    }

    /**
     * The first restore finds nothing. The products are owned afterwards, so the processor's list
     * is reloaded before the second restore.
     */
    @Test
    public void restoreReportsEachOwnedProduct() throws Exception {
        startWithTheStore();
        Cocos2dxActivityOld.restorePurchase();
        store.own(activity.getPackageName(), "noads");
        store.own(activity.getPackageName(), "level_pack");
        ((BillingProcessor) GameHost.getStatic("billingProcessor")).loadOwnedPurchasesFromGoogle();
        Cocos2dxActivityOld.restorePurchase();
        List<String> log = GameHost.log("AndroidJNI");
        // Index 0 is the failed restore and 1 and 2 are the two product responses, in either order
        // (hence containsAll); index 3 is the success message.
        assertEquals(Arrays.asList("purchaseMessage productRestoreFailed", "purchaseMessage productRestored"),
                Arrays.asList(log.get(0), log.get(3)));
        assertTrue(log.containsAll(Arrays.asList("purchaseResponse noads false", "purchaseResponse level_pack false")));
    }

    /**
     * As the log shows, response code 7 is handled as already owned (false plus alreadyPurchased),
     * and code 1 with RESULT_CANCELED as a failure.
     */
    @Test
    public void purchaseScreenResultsReachTheGame() throws Exception {
        startWithTheStore();
        Cocos2dxActivityOld.purchaseProduct("gems", false);
        ShadowLog.clear();
        activity.onActivityResult(PURCHASE_SCREEN, Activity.RESULT_OK, purchaseScreenResult(7));
        activity.onActivityResult(PURCHASE_SCREEN, Activity.RESULT_CANCELED, purchaseScreenResult(1));
        assertEquals(Arrays.asList("purchaseResponse gems false", "purchaseMessage alreadyPurchased",
                "purchaseMessage purchaseFailed"), GameHost.log("AndroidJNI"));
    }

    /**
     * A signature that does not verify shows the "Invalid Base64Key" alert and tells the game the
     * purchase failed. A later purchase shows the alert again without adding any AndroidJNI line,
     * so the count stays 1.
     */
    @Test
    public void purchaseThatFailsTheKeyCheckShowsTheAlertAndAsksAgain() throws Exception {
        startWithTheStore();
        // a key that is no key: the library rejects every signature with it
        activity.setupPlayInApp("not-a-key");
        // setupPlayInApp builds billing anew, and its history load runs as an AsyncTask, so it
        // must finish before the purchase.
        GameHost.finishBackgroundTasks();
        Cocos2dxActivityOld.purchaseProduct("gems", false);
        ShadowLog.clear();
        activity.onActivityResult(PURCHASE_SCREEN, Activity.RESULT_OK, purchaseScreenResult(0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gems\",\"purchaseToken\":\"token.gems\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "forged"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Invalid Base64Key", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        assertEquals("asked again, unpaid", Arrays.asList("purchaseMessage purchaseFailed"),
                GameHost.log("AndroidJNI"));

        ShadowDialog.reset();
        Cocos2dxActivityOld.purchaseProduct("coins", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Invalid Base64Key", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        assertEquals(1, GameHost.log("AndroidJNI").size());
    }

    /**
     * Without a bound store, the first purchase cannot finish by itself, so "coins" is dropped;
     * the one screen result answers "gems".
     */
    @Test
    public void purchaseWhileOneRunsIsIgnored() throws Exception {
        activity = GameHost.start().get();
        // no store is bound, so the first purchase stays running until a purchase screen answers
        Cocos2dxActivityOld.purchaseProduct("gems", false);
        Cocos2dxActivityOld.purchaseProduct("coins", false);
        activity.onActivityResult(PURCHASE_SCREEN, Activity.RESULT_OK, purchaseScreenResult(7));
        assertEquals(Arrays.asList("purchaseResponse gems false", "purchaseMessage alreadyPurchased"),
                GameHost.log("AndroidJNI"));
    }

    /**
     * With enableInApp off before start, no processor is made, and a purchase writes nothing for
     * the game.
     */
    @Test
    public void noBillingWhenInAppIsOff() throws Exception {
        AISCommon.enableInApp = false;
        GameHost.start();
        assertNull(GameHost.getStatic("billingProcessor"));
        Cocos2dxActivityOld.purchaseProduct("gems", false);
        assertFalse(GameHost.log("AndroidJNI").iterator().hasNext());
    }
}
