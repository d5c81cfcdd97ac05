/*
 * Base activity that runs the game's interstitial ads, in-app billing, photo import and in-call
 * muting, and reports results to native code through AndroidJNI. onCreate stores the activity in
 * the static field me, which every static method uses to reach the UI thread, preferences and
 * resources, so those methods need onCreate to have run first. Interstitials are loaded from
 * AdMob, and showFullAd falls back to the AISNewDialog2 dialog when no AdMob ad is ready; a
 * countdown timer, a click counter or both decide when an ad may show. Purchases keep the product
 * id, a consumable flag and a busy flag in static fields that the billing callbacks read later. A
 * picked or captured photo comes back through onActivityResult, is decoded and then written to the
 * cache directory on a background task.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.aispermission.PermissionUtils;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.atmarkplant.cocos2dx.jni.AndroidJNI;
import com.gameimax.dialog.AISInterstitialDialog;
import com.gameimax.dialog.AISNewDialog2;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Abstract, so a concrete game activity supplies the rest; nearly all state is static so the
 * native side can reach it without an instance.
 */
public abstract class Cocos2dxActivityOld extends AppCompatActivity {
    /**
     * Stays null unless setupPlayInApp ran with AISCommon.enableInApp set, and purchaseProduct
     * silently does nothing in that case.
     */
    private static BillingProcessor billingProcessor;

    /**
     * Current AdMob interstitial; set to null after a load failure or a close, which tells
     * showFullAd to fall back to the dialog ad and request a new one.
     */
    static InterstitialAd interstitial;
    /**
     * Counts down the minimum gap between interstitials; its onFinish is the only place in this
     * class that sets readyToShowInterstitial back to true after a show.
     */
    static CountDownTimer interstitialTimer;

    // showAd type
    public static final int INTERSTITIAL_AD_TYPE_ADMOB_AIS_BOTH = 3;
    /**
     * Values for INTERSTITIAL_AD_TYPE: 1 allows only AdMob, 2 only the dialog ad, 3 allows both,
     * and 0 makes showFullAd return false at once.
     */
    public static final int INTERSTITIAL_AD_TYPE_ADMOB_ONLY = 1;
    public static final int INTERSTITIAL_AD_TYPE_AIS_ONLY = 2;
    public static final int INTERSTITIAL_AD_TYPE_NONE = 0;

    public static final int BANNER_AD_TYPE_ADMOB_AIS_BOTH = 3;
    public static final int BANNER_AD_TYPE_ADMOB_ONLY = 1;
    public static final int BANNER_AD_TYPE_AIS_ONLY = 2;
    public static final int BANNER_AD_TYPE_NONE = 0;
    /**
     * When true, showFullAd returns false and the timer never re-arms readyToShowInterstitial.
     */
    public static boolean isXieoamiStore;
    /**
     * Gate used only by the timer modes of showFullAd; cleared after each show and restored by the
     * timer.
     */
    public static boolean readyToShowInterstitial;
    public static boolean isAdShowing;
    public static String chooseoption;
    public static String camera;
    public static String gallery;
    public static String imagesavedsuccessfully;

    public static String myStore;
    public static String share;
    public static String savetogallery;
    public static boolean isImInterstitialLoaded;

    /**
     * Preference key read by checkAd; while it holds true, showFullAd shows no interstitial.
     */
    public static final String IS_AD_PURCHASED = "isAdPurchased";
    private static final String PRODUCT_RESTORED = "productRestored";
    private static final String PURCHASE_FAILED = "purchaseFailed";
    private static final String PURCHASE_SUCCEED = "purchaseSucceed";

    private static final String PRODUCT_RESTORE_FAILED = "productRestoreFailed";
    private static final String ALREADY_PURCHASED = "alreadyPurchased";

    /**
     * Product of the purchase in progress; kept here because the billing callbacks only know the
     * request through these fields.
     */
    private static String inAppId;

    private static boolean isConsumable;
    /**
     * Holds the last created activity; static methods dereference it, so calling them before
     * onCreate throws.
     */
    public static Activity me = null;
    private static String deviceId = "";
    /**
     * Set by billing error 102; afterwards purchaseProduct only shows the alert and starts no
     * purchase.
     */
    private static boolean isInvalidBase64Key;
    private static onLoadInterstitialListener interstitialListener;
    /**
     * Busy flag so that only one purchase or restore runs at a time; cleared by the billing
     * callbacks, by restorePurchase and by onActivityResult.
     */
    private static boolean isInAppRunning = false;
    /**
     * Called when an AdMob interstitial fails to load, so the game can react to having no AdMob
     * ad.
     */
    public interface onLoadInterstitialListener {
        void onLoadInterstitial();
    }

    /**
     * Both ad types start at 3, so AdMob and the dialog ad are both allowed until changed.
     */
    public static int INTERSTITIAL_AD_TYPE = INTERSTITIAL_AD_TYPE_ADMOB_AIS_BOTH;
    public static int BANNER_AD_TYPE = BANNER_AD_TYPE_ADMOB_AIS_BOTH;
    TelephonyManager telephonyManager;
    private AudioManager audioManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first: setTimerForInterstitialAd and the image loader below reach the activity
        // through me.
        me = this;
        deviceId = AISGeneral.getTestDeviceId(me);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The timer is only created here, not started; requestForAdMobInterstitial or
        // closeInterstitialAd start it.
        setTimerForInterstitialAd();
        // Lets the first interstitial show without waiting for a full timer interval.
        readyToShowInterstitial = true;
        initImageLoader(me);

        // The phone-state permission request is posted one second after creation rather than made
        // directly inside onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listenPhoneState();
            }
        }, 1000);

        verifyTargetVersion();
    }

    /**
     * Runtime permissions such as the phone-state request below only work as designed from target
     * SDK 23 on, so a lower target blocks the app with an exit dialog.
     */
    void verifyTargetVersion() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (info.applicationInfo.targetSdkVersion < 23) {
                AISGeneral.showExitDialogWithMessage("Do you really think you have set target version 23 or greater in manifest.xml file?", "No, I haven't.");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(getClass().getSimpleName(), e.getMessage());
        }
    }

    void listenPhoneState() {
        // The null check stops a second listener from being registered once permission was granted
        // and the manager obtained.
        if (telephonyManager == null) {
            PermissionUtils.requestPermission(me, PermissionUtils.READ_PHONE_STATE, AISMultiLanguage.getInstance(me).getPhoneRationaleMessage(), new PermissionUtils.OnRequestedPermissionListener() {
                @Override
                public void onPermissionResult(int aisPermission, boolean isPermissionGranted) {
                    if (aisPermission == PermissionUtils.READ_PHONE_STATE && isPermissionGranted) {
                        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        // Mutes the music stream while the phone rings and unmutes it when the
                        // call state returns to idle, so game audio does not play over a call.
                        telephonyManager.listen(new PhoneStateListener() {
                            @Override
                            public void onCallStateChanged(int state, String incomingNumber) {
                                if (TelephonyManager.CALL_STATE_RINGING == state) {
                                    Toast.makeText(me, "RINGING, number: " + incomingNumber, Toast.LENGTH_SHORT).show();
                                    // From API 23 the mute is done with adjustStreamVolume, and
                                    // older versions use setStreamMute; the idle branch below
                                    // mirrors this to unmute.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
                                    else
                                        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                                }

                                if (TelephonyManager.CALL_STATE_IDLE == state) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
                                    else
                                        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                                }
                            }
                        }, PhoneStateListener.LISTEN_CALL_STATE);
                    }
                }
            });
        }
    }

    /**
     * Configures the shared ImageLoader used by useImage: lower thread priority, one cached size
     * per image, MD5-named disk files, a 50 × 1024 × 1024 = 52,428,800 byte disk cache, and newest
     * requests served first.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    /**
     * Builds a new timer on the UI thread so its callbacks run there; the interval is read from
     * AISCommon.INTERSTITIAL_INTERVAL_IN_MILLISECONDS when the timer is built, and onTick logs
     * whole seconds, e.g. 99 then 98 for the 100-second family interval.
     */
    public static void setTimerForInterstitialAd() {
        me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    interstitialTimer = new CountDownTimer(AISCommon.INTERSTITIAL_INTERVAL_IN_MILLISECONDS, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            Log.e("Interstitial Remaining:",
                                    Long.toString(millisUntilFinished / 1000) + " sec");
                        }

                        @Override
                        public void onFinish() {
                            // Re-arms showing only when the store flag is off and interstitials
                            // are enabled; otherwise readyToShowInterstitial stays false.
                            if (!isXieoamiStore) {
                                if (AISCommon.enableInterstitial) {
                                    readyToShowInterstitial = true;
                                }
                            }
                        }
                    };
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Cancels the running timer and builds a new one, so a changed interval (such as the
     * 100-second family value) takes effect.
     */
    public static void changeTimerForInterstital() {
        me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    interstitialTimer.cancel();
                    setTimerForInterstitialAd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Cancel then start restarts the countdown from the full interval rather than continuing an
     * old run.
     */
    public static void startTimerForInterstital() {
        me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    interstitialTimer.cancel();
                    interstitialTimer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Must run before purchaseProduct or restorePurchase; onActivityResult forwards results to
     * this processor, which then calls the handler below.
     */
    public void setupPlayInApp(String LICENSE_KEY) {
        try {
            if (AISCommon.enableInApp) {
                billingProcessor = new BillingProcessor(me, LICENSE_KEY, new BillingProcessor.IBillingHandler() {
                    @Override
                    public void onProductPurchased(String productId, TransactionDetails details) {
                        // Consuming a consumable product lets it be bought again.
                        if (isConsumable)
                            billingProcessor.consumePurchase(inAppId);
                        // After an invalid-key error the purchase is only consumed and nothing is
                        // reported to native code; otherwise native code gets the product and a
                        // success message.
                        if (isInvalidBase64Key)
                            billingProcessor.consumePurchase(inAppId);
                        else {
                            AndroidJNI.purchaseResponse(productId, isConsumable);
                            AndroidJNI.purchaseMessage(PURCHASE_SUCCEED);
                            isInAppRunning = false;
                        }
                    }

                    @Override
                    public void onBillingError(int errorCode, Throwable error) {
                        // For error 102 the key is flagged invalid, an alert is shown and the
                        // purchase is started again for the same product.
                        if (errorCode == 102) {
                            isInvalidBase64Key = true;
                            AISGeneral.showSimpleMessgeDialog(me, "Alert!", "Invalid Base64Key", "Ok");
                            billingProcessor.purchase(me, inAppId);
                        } else if (errorCode == 7) {
                            // For error 7 the product is reported as owned; a consumable is
                            // consumed and reported as a success, anything else as already
                            // purchased.
                            AndroidJNI.purchaseResponse(inAppId, isConsumable);
                            if (isConsumable) {
                                billingProcessor.consumePurchase(inAppId);
                                AndroidJNI.purchaseMessage(PURCHASE_SUCCEED);
                            } else AndroidJNI.purchaseMessage(ALREADY_PURCHASED);
                        } else AndroidJNI.purchaseMessage(PURCHASE_FAILED);
                        // Clears the busy flag for every error code, so a new purchase can be
                        // attempted.
                        isInAppRunning = false;
                    }

                    @Override
                    public void onBillingInitialized() {
                    }

                    @Override
                    public void onPurchaseHistoryRestored() {
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only one listener is kept; a later registration replaces the earlier one.
     */
    public void setOnLoadInterstitialListener(onLoadInterstitialListener toRegister) {
        interstitialListener = toRegister;
    }

    private static String interstitialId;

    /**
     * Only the first id is kept; later calls are ignored because interstitialId is no longer null.
     */
    public void setInterstitialId(String admobId) {
        try {
            if (interstitialId == null) {
                interstitialId = admobId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setInmobiInterstitialId(String inmobiId) {

    }

    /**
     * Does nothing when interstitials are disabled or AIS testing is on, and without an id it only
     * logs.
     */
    public static void loadAdmobInterstitialAd() {
        if (AISCommon.enableInterstitial && !AISCommon.enableAisTesting) {
            // Family mode forces timer mode with a 100 × 1000 = 100,000 ms interval and blocks
            // showing until that timer finishes.
            if (AISCommon.isDesignedForFamily) {
                AISCommon.enableTimerInterstitialAd = true;
                AISCommon.INTERSTITIAL_INTERVAL_IN_MILLISECONDS = 100 * 1000;
                readyToShowInterstitial = false;
            }

            // In timer mode the next ad must wait for the timer, e.g. a game with the timer
            // enabled cannot show one right after this load.
            if(AISCommon.enableTimerInterstitialAd)
                readyToShowInterstitial = false;
            else
                readyToShowInterstitial = true;

            if (interstitialId == null) {
                Log.d("loadAdmobInterstitialAd", "loadAdmobInterstitialAd: can't able to find admob interstitial id");
            } else if (INTERSTITIAL_AD_TYPE == INTERSTITIAL_AD_TYPE_ADMOB_ONLY || INTERSTITIAL_AD_TYPE == INTERSTITIAL_AD_TYPE_ADMOB_AIS_BOTH) {
                requestForAdMobInterstitial();
            }
        }
    }

    /**
     * Creates a fresh interstitial and starts its load; any exception switches
     * INTERSTITIAL_AD_TYPE to 2 so later calls skip AdMob and use only the dialog ad.
     */
    private static void requestForAdMobInterstitial() {
        if (INTERSTITIAL_AD_TYPE == INTERSTITIAL_AD_TYPE_ADMOB_ONLY || INTERSTITIAL_AD_TYPE == INTERSTITIAL_AD_TYPE_ADMOB_AIS_BOTH) {
            try {
                interstitial = new InterstitialAd(me);
                interstitial.setAdUnitId(interstitialId);
                // Keywords from the dialog ad module, if any, are added to the AdMob request.
                List<String> keywordslist = AISNewDialog2.adkeywords;
                AdRequest.Builder adBuilder = new AdRequest.Builder();
                if (keywordslist != null && keywordslist.size() > 0) {
                    for (int i = 0; i < keywordslist.size(); i++) {
                        adBuilder.addKeyword(keywordslist.get(i));
                    }
                }
                // The emulator and the device from AISGeneral.getTestDeviceId are both registered
                // as test devices for this request.
                adBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
                // Family and child-directed flags from AISCommon are passed on the request.
                if (AISCommon.isDesignedForFamily) {
                    Bundle extras = new Bundle();
                    extras.putBoolean("is_designed_for_family", true);
                    adBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                    adBuilder.setIsDesignedForFamilies(AISCommon.isDesignedForFamily);
                }
                if (AISCommon.isForChildDirectedTreatment)
                    adBuilder.tagForChildDirectedTreatment(true);


                adBuilder.addTestDevice(deviceId);

                interstitial.loadAd(adBuilder.build());
                // In timer mode the countdown restarts with each new load.
                if (AISCommon.enableTimerInterstitialAd) {
                    startTimerForInterstital();
                }
                interstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        Log.e("onAdFailedToLoad", String.format("onAdFailedToLoad Interstitial (%s)",
                                AISGeneral.getErrorReason(errorCode)));
                        // Dropping the failed ad makes showFullAd use the dialog ad and request a
                        // new AdMob ad on a later call.
                        interstitial =null;
                        if (interstitialListener != null) {
                            interstitialListener.onLoadInterstitial();
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                    }
                });
            } catch (Exception e) {
                INTERSTITIAL_AD_TYPE = INTERSTITIAL_AD_TYPE_AIS_ONLY;
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows an ad at the level screen only when AISNewDialog2 allows it, passing no listener,
     * which also clears any listener from an earlier showFullAd call.
     */
    public static void showInterstitialAd() {
        if (AISNewDialog2.showFullAdAtLevelScreen) {
            showFullAd(null);
        }
    }

    /**
     * Returns false when no ad will be tried (interstitials off, testing, store flag, ads
     * purchased or type 0), true once the attempt is posted to the UI thread, and true also after
     * an exception. The listener is called whenever the attempt ends without showing an ad, so the
     * caller can go on.
     */
    public static boolean showFullAd(final FullAdBackPressedListener backPressedListener) {
        fullAdBackPressedListener = backPressedListener;
        try {
            Log.e("Cocos2dxActivity", "showInterstitialAd");
            if (AISCommon.enableInterstitial && !AISCommon.enableAisTesting) {
                // checkAd true means ads were purchased, so nothing is shown.
                if (!isXieoamiStore && !checkAd()) {
                    if (INTERSTITIAL_AD_TYPE == INTERSTITIAL_AD_TYPE_NONE) {
                        return false;
                    }
                    me.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Pressing back on the dialog ad goes through closeInterstitialAd,
                            // which also calls the listener and prepares the next ad.
                            AISInterstitialDialog.setOnBackPressedListener(new AISInterstitialDialog.OnBackPressedListener() {
                                @Override
                                public void onBackPressed(boolean openExitDialog) {
                                    closeInterstitialAd();
                                }
                            });
                            // With both timer and click count on, an ad shows only when the timer
                            // has finished and at least the set number of clicks was made; e.g. 3
                            // clicks with an interval of 5 just calls the listener and returns.
                            if (AISCommon.enableTimerInterstitialAd && AISCommon.enableCountOnClickInterstitialAd) {
                                Log.e("2", "showInterstitialAd: enableTimerInterstitialAd: enableCountOnClickInterstitialAd:" +
                                        "\nreadyToShowInterstitial:" + readyToShowInterstitial +
                                        "\nclickCountBeforeAdShow:(" + Cocos2dxGLSurfaceView.clickCountBeforeAdShow + ")>= Interval click:(" + AISCommon.INTERSTITIAL_INTERVAL_IN_NUMBER_OF_CLICKS + ")=" +
                                        (Cocos2dxGLSurfaceView.clickCountBeforeAdShow >= AISCommon.INTERSTITIAL_INTERVAL_IN_NUMBER_OF_CLICKS));
                                // Timer not finished yet: no ad, the caller continues at once.
                                if (!readyToShowInterstitial) {
                                    callFullAdListener();
                                    return;
                                } else if (Cocos2dxGLSurfaceView.clickCountBeforeAdShow < AISCommon.INTERSTITIAL_INTERVAL_IN_NUMBER_OF_CLICKS) {
                                    callFullAdListener();
                                    return;
                                } else {
                                    // The click count resets once the threshold is met, whether or
                                    // not an ad is then available.
                                    Cocos2dxGLSurfaceView.clickCountBeforeAdShow = 0;
                                    // AdMob is preferred; the dialog ad is the fallback when AdMob
                                    // has nothing loaded.
                                    if (interstitial != null && interstitial.isLoaded()) {
                                        interstitial.show();
                                        readyToShowInterstitial = false;
                                        isFullAdOpened = true;
                                        return;
                                    } else if (AISNewDialog2.getInterstitialStatus()) {
                                        // The dialog ad also clears readyToShowInterstitial in the
                                        // timer branches, so either kind of ad starts a new wait.
                                        showAisInterstitialAd();
                                        readyToShowInterstitial = false;
                                        return;
                                    } else
                                        callFullAdListener();
                                }
                            } else if (AISCommon.enableTimerInterstitialAd) {
                                Log.e("3", "showInterstitialAd enableTimerInterstitialAd:" +
                                        "\nreadyToShowInterstitial: " + readyToShowInterstitial);
                                // Timer-only mode: no click count, just the timer gate, then the
                                // same AdMob-then-dialog order.
                                if (!readyToShowInterstitial) {
                                    callFullAdListener();
                                    return;
                                } else {
                                    Log.d("3", String.valueOf(interstitial != null));
                                    Log.d("3", AISNewDialog2.getInterstitialStatus() + "&&");

                                    if (interstitial != null && interstitial.isLoaded()) {
                                        interstitial.show();
                                        readyToShowInterstitial = false;
                                        isFullAdOpened = true;
                                        return;
                                    } else if (AISNewDialog2.getInterstitialStatus()) {
                                        showAisInterstitialAd();
                                        readyToShowInterstitial = false;
                                        return;
                                    } else
                                        callFullAdListener();
                                }
                            } else if (AISCommon.enableCountOnClickInterstitialAd) {
                                Log.e("4", "showInterstitialAd: enableCountOnClickInterstitialAd:" +
                                        "\nClicks done:(" + Cocos2dxGLSurfaceView.clickCountBeforeAdShow + ")<=" +
                                        "Interval\t Click:(" + AISCommon.INTERSTITIAL_INTERVAL_IN_NUMBER_OF_CLICKS + ")=" +
                                        (Cocos2dxGLSurfaceView.clickCountBeforeAdShow >= AISCommon.INTERSTITIAL_INTERVAL_IN_NUMBER_OF_CLICKS));
                                // Click-only mode: ads shown here leave readyToShowInterstitial
                                // unchanged.
                                if (Cocos2dxGLSurfaceView.clickCountBeforeAdShow < AISCommon.INTERSTITIAL_INTERVAL_IN_NUMBER_OF_CLICKS) {
                                    callFullAdListener();

                                    return;
                                } else
                                    Cocos2dxGLSurfaceView.clickCountBeforeAdShow = 0;
                                if (interstitial != null && interstitial.isLoaded()) {
                                    interstitial.show();
                                    isFullAdOpened = true;
                                    return;
                                } else if (AISNewDialog2.getInterstitialStatus()) {
                                    showAisInterstitialAd();
                                    return;
                                } else
                                    callFullAdListener();
                            } else if (interstitial != null && interstitial.isLoaded()) {
                                // Neither timer nor click count on: any loaded ad shows on every
                                // call.
                                interstitial.show();
                                isFullAdOpened = true;
                                return;
                            } else if (AISNewDialog2.getInterstitialStatus()) {
                                showAisInterstitialAd();
                                return;
                            } else
                                callFullAdListener();

                            // Reached only when no ad was shown; if the AdMob ad was dropped after
                            // a failure, a new one is loaded for next time.
                            if (interstitial == null) {
                                if (INTERSTITIAL_AD_TYPE == INTERSTITIAL_AD_TYPE_ADMOB_ONLY || INTERSTITIAL_AD_TYPE == INTERSTITIAL_AD_TYPE_ADMOB_AIS_BOTH) {
                                    loadAdmobInterstitialAd();
                                }
                            }
                        }
                    });
                    // Return value only tells that an attempt was posted; whether an ad showed is
                    // known only through the listener.
                    return true;
                } else
                    return false;
            } else
                return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Set on every showFullAd call, including to null, so only the latest caller is notified.
     */
    private static FullAdBackPressedListener fullAdBackPressedListener;

    /**
     * Safe to call with no listener registered; it just returns.
     */
    static void callFullAdListener() {
        if (fullAdBackPressedListener != null)
            fullAdBackPressedListener.onFullAdBackPressed();
    }

    /**
     * Only for types 2 and 3; shows the dialog ad and scales the game view.
     */
    public static void showAisInterstitialAd() {
        if (INTERSTITIAL_AD_TYPE == INTERSTITIAL_AD_TYPE_AIS_ONLY || INTERSTITIAL_AD_TYPE == INTERSTITIAL_AD_TYPE_ADMOB_AIS_BOTH) {
            try {
                AISNewDialog2.shownInterstitialAd();
                AISActivity.scaleUpView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs when an ad closes: notifies the caller, replaces the AdMob ad with a new request,
     * restores the game view and, in timer mode, restarts the gap timer.
     */
    public static void closeInterstitialAd() {
        callFullAdListener();
        try {
            // The shown ad cannot be shown again, so it is discarded before the new request.
            interstitial =null;
            requestForAdMobInterstitial();
            AISActivity.scaleDownView();
            if (AISCommon.enableTimerInterstitialAd) {
                changeTimerForInterstital();
                startTimerForInterstital();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set only when an AdMob interstitial is shown; onResume uses it to run the close path when
     * the activity comes back.
     */
    static boolean isFullAdOpened;

    /**
     * Opens the URL in whatever app handles ACTION_VIEW, on the UI thread so native code may call
     * it from any thread.
     */
    public static void openURL(final String url) {
        me.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    Intent appStoreIntent = new Intent(Intent.ACTION_VIEW);
                    appStoreIntent.setData(Uri.parse(url));
                    me.startActivity(appStoreIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Picks a more-games link from the package name and the store code in
     * Cocos2dxActivity.myStore, then opens it.
     */
    public static void openMoreApps() {
        try {
            int ACCOUNT = 0;
            String moreGames = null;
            String packageName = me.getPackageName().toLowerCase(Locale.getDefault());
            // The first matching package-name substring sets the account; the first and fourth
            // substrings both map to account 1, and no match leaves 0.
            if (packageName.contains("gameimax"))
                ACCOUNT = 1;
            else if (packageName.contains("gamecastor"))
                ACCOUNT = 3;

            else if (packageName.contains("mimelor"))
                ACCOUNT = 2;
            else if (packageName.contains("arthisoft"))
                ACCOUNT = 1;

            // Store codes "2", "3" and "5" each pick their own group of string resources; any
            // other code returns without opening anything. E.g. code "3" with account 3 picks the
            // second entry of the "3" group.
            if (Cocos2dxActivity.myStore.equalsIgnoreCase("2")) {
                if (ACCOUNT == 1)
                    moreGames = me.getString(R.string.more_play_gameimax);
                else if (ACCOUNT == 3)
                    moreGames = me.getString(R.string.more_play_gamecastor);
                else if (ACCOUNT == 2)
                    moreGames = me.getString(R.string.more_play_mimelor);
            } else if (Cocos2dxActivity.myStore.equalsIgnoreCase("3")) {
                if (ACCOUNT == 1)
                    moreGames = me.getString(R.string.more_amazon_gameimax);
                else if (ACCOUNT == 3)
                    moreGames = me.getString(R.string.more_amazon_gamecastor);
                else if (ACCOUNT == 2)
                    moreGames = me.getString(R.string.more_amazon_mimelor);
            } else if (Cocos2dxActivity.myStore.equalsIgnoreCase("5")) {
                if (ACCOUNT == 1)
                    moreGames = me.getString(R.string.more_korean_gameimax);
                else if (ACCOUNT == 3)
                    moreGames = me.getString(R.string.more_korean_gamecastor);
                else if (ACCOUNT == 2)
                    moreGames = me.getString(R.string.more_korean_mimelor);
            } else
                return;
            openURL(moreGames);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PermissionUtils.verifyPermission(me);
        // Coming back after an AdMob interstitial counts as that ad closing, since onAdClosed does
        // nothing here.
        if (isFullAdOpened) closeInterstitialAd();
        isFullAdOpened = false;
        Log.e("cocos2dxactivity", "onresume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("cocos2dxactivity", "onPause");
    }

    /**
     * Releases the billing connection, then System.exit ends the whole process.
     */
    @Override
    protected void onDestroy() {
        me.finish();

        if (billingProcessor != null)
            billingProcessor.release();

        System.exit(0);
        super.onDestroy();
    }

    /**
     * Reads the flag from the preference file named after the package; it is false when never
     * written.
     */
    public static boolean checkAd() {
        SharedPreferences preferences = me.getSharedPreferences(me.getPackageName(),
                MODE_PRIVATE);
        return preferences.getBoolean(IS_AD_PURCHASED, false);
    }

    /**
     * Ignored while another purchase or restore runs. An already owned product is reported at once
     * without the store; otherwise the store purchase is launched and the result comes through
     * onActivityResult and the billing handler.
     */
    public static void purchaseProduct(final String pid, final boolean consume) {
        try {
            if (!isInAppRunning) {
                // Once the key was flagged invalid, every call only shows the alert.
                if (isInvalidBase64Key)
                    AISGeneral.showSimpleMessgeDialog(me, "Alert!", "Invalid Base64Key", "Ok");
                else {
                    isInAppRunning = true;
                    isConsumable = consume;
                    inAppId = pid;
                    // Without a billing processor the busy flag stays set, because nothing here
                    // clears it.
                    if (billingProcessor != null) {
                        if (billingProcessor.isPurchased(inAppId)) {
                            AndroidJNI.purchaseResponse(inAppId, isConsumable);
                            // A consumable is consumed so it can be bought again, and reported as
                            // a success; anything else is reported as already purchased.
                            if (isConsumable) {
                                billingProcessor.consumePurchase(inAppId);
                                AndroidJNI.purchaseMessage(PURCHASE_SUCCEED);
                            } else AndroidJNI.purchaseMessage(ALREADY_PURCHASED);
                            isInAppRunning = false;
                        } else billingProcessor.purchase(me, inAppId);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports each owned product to native code as non-consumable, then one message: failed when
     * nothing is owned, restored otherwise.
     */
    public static void restorePurchase() {
        try {
            Log.e("msg", "restorePurchase cocos2dx");
            if (!isInAppRunning) {
                isInAppRunning = true;
                List<String> list = billingProcessor.listOwnedProducts();
                for (int i = 0; i < list.size(); i++) {
                    AndroidJNI.purchaseResponse(list.get(i), false);
                }
                if (list.size() == 0)
                    AndroidJNI.purchaseMessage(PRODUCT_RESTORE_FAILED);
                else AndroidJNI.purchaseMessage(PRODUCT_RESTORED);
                isInAppRunning = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles results of the share, camera and gallery screens, then passes every result to
     * billing; the busy flag is cleared after any result, so a cancelled purchase screen does not
     * block later purchases.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            switch (requestCode) {
                // Request 1111 only notifies native code that the save or share screen returned.
                case 1111:
                    AndroidJNI.saveShareCallback();
                    break;
                // Request 115 loads the image at AndroidJNI.imageFilePath when the result is OK.
                case 115:
                    if (resultCode == RESULT_OK) useImage(AndroidJNI.imageFilePath);
                    break;
                // Request 110 turns the picked content URI into a file path via the MediaStore
                // DATA column; a cancelled pick returns here and skips billing handling and the
                // busy-flag reset.
                case 110:
                    if (resultCode == RESULT_OK) {
                        Uri selectedImage = data.getData();
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                        String photoPath;
                        try {
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            photoPath = cursor.getString(columnIndex);
                        } finally {
                            cursor.close();
                        }
                        useImage(photoPath);
                    } else return;
                    break;
            }

            // The parent handler runs only when the billing processor is missing or does not claim
            // this result.
            if (billingProcessor == null || !billingProcessor.handleActivityResult(requestCode, resultCode, data))
                super.onActivityResult(requestCode, resultCode, data);

            isInAppRunning = false;


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes results to PermissionUtils, which then calls the listener given in
        // listenPhoneState.
        PermissionUtils.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Decodes the file without memory or disk caching, applying EXIF orientation at RGB_565 (two
     * bytes a pixel), and hands the bitmap to SaveImageTask; failure and cancel callbacks do
     * nothing.
     */
    void useImage(String photoPath) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false).cacheOnDisk(false)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoader.getInstance().loadImage("file://" + photoPath, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                new SaveImageTask().execute(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    /**
     * Shows a blank progress dialog, writes the bitmap into the cache directory off the UI thread,
     * then gives the file name to native code.
     */
    class SaveImageTask extends AsyncTask<Bitmap, Void, String> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(Cocos2dxActivityOld.me, "", "");
        }

        @Override
        protected String doInBackground(Bitmap... bitmaps) {
            // The name comes from the current time in milliseconds, e.g. 12345 gives
            // "Image_12345.jpg"; only this name, not the full path, is returned.
            String imagePath = "Image_" + Calendar.getInstance().getTimeInMillis() + ".jpg";
            File file = new File(getCacheDir(), imagePath);
            AndroidJNI.saveBitmapToPath(bitmaps[0], file.getAbsolutePath());
            return imagePath;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (dialog.isShowing())
                dialog.dismiss();
            // Called after the dialog is dismissed, on the UI thread, with the cache file name.
            AndroidJNI.getImageCallback(s);
        }
    }

    /**
     * Implemented by callers of showFullAd; called when an ad attempt ends without a show or when
     * an ad closes.
     */
    interface FullAdBackPressedListener {
        void onFullAdBackPressed();
    }
}
