package org.cocos2dx.lib;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.atmarkplant.cocos2dx.jni.AndroidJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoAndLinkTest {

    // the host's gallery: one picked image, whose DATA column names its file
    public static class Gallery extends ContentProvider {
        /**
         * Path of the image file that every query returns; set by the test before the pick result.
         */
        static String picked;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Returns the same single row with only the DATA column, whatever projection or
            // selection is asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{picked});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Writes a real 8x8 JPEG so it can be decoded, and returns its absolute path.
     */
    private static String photo(Activity activity) throws Exception {
        File file = new File(activity.getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    private static void assertImageReachesTheGame(Activity activity) throws Exception {
        // Polls for up to about 5 s (500 rounds of 10 ms) until the first AndroidJNI line appears.
        GameHost.runUntil(() -> !GameHost.log("AndroidJNI").isEmpty());
        String callback = GameHost.log("AndroidJNI").get(0);
        assertTrue(callback, callback.matches("getImageCallback Image_\\d+\\.jpg"));
        // The name after the "getImageCallback " prefix is a file in the cache directory, and it
        // must not be empty.
        File saved = new File(activity.getCacheDir(), callback.substring("getImageCallback ".length()));
        assertTrue(saved.length() > 0);
    }

    /**
     * A cancelled pick must write nothing, so runUntil waits out its full limit here before the
     * empty log is asserted. The same pick with RESULT_OK then saves the image.
     */
    @Test
    public void pickedGalleryImageIsSavedAndHandedToTheGameAndACancelledPickDoesNothing() throws Exception {
        Cocos2dxActivity activity = GameHost.start().get();
        Gallery.picked = photo(activity);
        Robolectric.setupContentProvider(Gallery.class, "media");
        Intent pick = new Intent().setData(Uri.parse("content://media/external/images/media/7"));
        activity.onActivityResult(110, Activity.RESULT_CANCELED, pick);
        GameHost.runUntil(() -> !GameHost.log("AndroidJNI").isEmpty());
        assertEquals(Collections.emptyList(), GameHost.log("AndroidJNI"));

        activity.onActivityResult(110, Activity.RESULT_OK, pick);
        assertImageReachesTheGame(activity);
    }

    @Test
    public void cameraPhotoIsSavedAndHandedToTheGame() throws Exception {
        Cocos2dxActivity activity = GameHost.start().get();
        // The camera result carries no data; the photo is read from the path stored in
        // AndroidJNI.imageFilePath.
        AndroidJNI.imageFilePath = photo(activity);
        activity.onActivityResult(115, Activity.RESULT_OK, null);
        assertImageReachesTheGame(activity);
    }

    /**
     * The share callback is logged synchronously, so no waiting is needed.
     */
    @Test
    public void finishedShareTellsTheGame() {
        Cocos2dxActivity activity = GameHost.start().get();
        activity.onActivityResult(1111, Activity.RESULT_OK, null);
        assertEquals(Collections.singletonList("saveShareCallback"), GameHost.log("AndroidJNI"));
    }

    @Test
    public void openURLViewsTheUrl() {
        Cocos2dxActivity activity = GameHost.start().get();
        Cocos2dxActivityOld.openURL("https://example.com/news");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/news", view.getDataString());
    }

    /**
     * Each store id "2", "3" and "5" opens its own page resource. Store "1" has no page, so no
     * activity is started.
     */
    @Test
    public void moreAppsOpensThisAccountsPageInTheStoreOfTheBuild() {
        Cocos2dxActivity activity = GameHost.start().get();
        String[][] storePages = {{"2", activity.getString(R.string.more_play_mimelor)},
                {"3", activity.getString(R.string.more_amazon_mimelor)},
                {"5", activity.getString(R.string.more_korean_mimelor)}};
        for (String[] storePage : storePages) {
            // myStore is static and is read on each call, so it is set before each openMoreApps.
            Cocos2dxActivity.myStore = storePage[0];
            Cocos2dxActivityOld.openMoreApps();
            assertEquals(storePage[1], shadowOf(activity).getNextStartedActivity().getDataString());
        }
        Cocos2dxActivity.myStore = "1";
        Cocos2dxActivityOld.openMoreApps();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
