/*
 * Tracks runtime permission requests in one static table keyed by the game's permission code,
 * which is also the request code sent to Android. requestPermission answers at once when the
 * permission is already held. Otherwise it stores the listener and asks the system, showing the
 * rationale dialog first when Android wants one. The activity must forward its results to
 * onRequestPermissionsResult, which forgets a request only when it is granted. A refused request
 * stays stored, so a later verifyPermission can still answer it with true. There is one listener
 * per code, so a second request with the same code replaces the first listener.
 */
package com.aispermission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.SparseArray;

public class PermissionUtils {
    // the game's permission codes, each also the request code of its system request
    public static final int READ_PHONE_STATE = 6;

    // requests made and not granted yet, by code
    private static final SparseArray<OnRequestedPermissionListener> waiting = new SparseArray<>();

    public interface OnRequestedPermissionListener {
        /**
         * Gets the game code, not the Android permission name; for a refused request it can be
         * called twice, first false and later true from verifyPermission.
         */
        void onPermissionResult(int aisPermission, boolean isPermissionGranted);
    }

    /**
     * Only code 6 maps to a permission; any other code gives null.
     */
    private static String permissionOf(int aisPermission) {
        return aisPermission == READ_PHONE_STATE ? Manifest.permission.READ_PHONE_STATE : null;
    }

    /**
     * Below API 23 (M), permissions are granted at install, so no check is made.
     */
    private static boolean isGranted(Activity activity, int aisPermission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.checkSelfPermission(permissionOf(aisPermission)) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(final Activity activity, final int aisPermission, String rationale,
                                         OnRequestedPermissionListener listener) {
        // Nothing is stored in this case; the listener is answered synchronously.
        if (isGranted(activity, aisPermission)) {
            listener.onPermissionResult(aisPermission, true);
            return;
        }
        // Stored before asking, so the result callback or verifyPermission can find it; put
        // replaces any listener already stored under this code.
        waiting.put(aisPermission, listener);
        final String[] permissions = {permissionOf(aisPermission)};
        // When Android wants a rationale, the system request waits for OK; the dialog cannot be
        // cancelled, so OK is its only way out.
        if (activity.shouldShowRequestPermissionRationale(permissions[0])) {
            new AlertDialog.Builder(activity).setMessage(rationale).setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.requestPermissions(permissions, aisPermission);
                        }
                    }).show();
        } else
            activity.requestPermissions(permissions, aisPermission);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, int[] grantResults) {
        // Results under codes not in the table are ignored.
        OnRequestedPermissionListener listener = waiting.get(requestCode);
        if (listener != null) {
            // An empty result array, as Android returns for an interrupted request, counts as
            // refused.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            // A refusal stays in the table so verifyPermission can answer it once the permission
            // is granted elsewhere.
            if (granted) waiting.remove(requestCode);
            listener.onPermissionResult(requestCode, granted);
        }
    }

    // answers the requests, refused ones too, whose permission was granted meanwhile, in the system settings for example
    public static void verifyPermission(Activity activity) {
        // Walks backwards because removeAt shifts later entries down. Going forward over two
        // granted entries at 0 and 1, removing 0 would move the second entry to 0 while i moves to
        // 1, skipping it.
        for (int i = waiting.size() - 1; i >= 0; i--) {
            int aisPermission = waiting.keyAt(i);
            if (isGranted(activity, aisPermission)) {
                OnRequestedPermissionListener listener = waiting.valueAt(i);
                // Taken out before the callback, so each grant is answered only once.
                waiting.removeAt(i);
                listener.onPermissionResult(aisPermission, true);
            }
        }
    }
}
