/*
 * Robolectric tests for the com.common device helpers: saving a photo into the gallery and
 * noticing a new screenshot, choosing a graphics API by device model, and starting install, store
 * and clipboard intents. Before each test, startGame nulls the helpers' static singletons,
 * registers Gallery under the "media" authority, sets the device model and builds MainActivity.
 * Gallery keeps its rows in a static list, and the tests read that list directly to check what was
 * inserted.
 */
package com.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;

import com.valrolia.distribution.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowBuild;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class DeviceHelpersTest {

    /** Stands for the system's media store (the gallery): image rows in memory, newest first. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so a test can read the inserted rows without holding the provider instance that
         * Robolectric created.
         */
        static final List<ContentValues> sRows = new ArrayList<>();

        public boolean onCreate() { return true; }

        public Uri insert(Uri uri, ContentValues values) {
            sRows.add(0, values);
            // notifyChange lets observers registered on this URI hear each insert. The photo
            // test's last step relies on this to see the new screenshot.
            getContext().getContentResolver().notifyChange(uri, null);
            // The id is the row count after the insert, so the first insert returns ".../1". That
            // is the URI the photo test registers its output stream for.
            return ContentUris.withAppendedId(uri, sRows.size());
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Each stored row is projected onto the requested columns in order, and a column the
            // row lacks becomes null. Selection, arguments and sort order are ignored.
            sRows.forEach(row -> cursor.addRow(Arrays.stream(projection).map(row::get).toArray()));
            return cursor;
        }

        public String getType(Uri uri) { return null; }

        public int delete(Uri uri, String selection, String[] args) { return 0; }

        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private MainActivity mActivity;

    /**
     * Uses reflection to set a static field of a com.common class to null. The field must be
     * static, because set(null, ...) on an instance field throws.
     */
    private static void clear(String className, String field) throws Exception {
        Field declared = Class.forName("com.common." + className).getDeclaredField(field);
        declared.setAccessible(true);
        declared.set(null, null);
    }

    @Before
    public void startGame() throws Exception {
        // Both singletons are cleared before the activity is built, so no instance left by an
        // earlier test is reused.
        clear("ScreenShotListenManager", "sObserver");
        clear("DeviceCapabilityChecker", "_instance");
        // The provider and the model have to be in place before buildActivity, because setup()
        // runs onCreate and whatever it starts at that moment.
        Robolectric.setupContentProvider(Gallery.class, "media");
        ShadowBuild.setModel("Pixel 7");
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void photoFromFolderGoesToGalleryAndNewScreenshotIsSeen() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: no image, no bitmap
        File dir = mActivity.getExternalFilesDir("photos");
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "photo.png"));
        // The test expects this slash-joined path to leave the gallery empty.
        AOSNativeAdapter.SavePhotoToMobileAlbum(dir + "/photo.png");
        assertTrue(Gallery.sRows.isEmpty());

        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // The save writes the image bytes to the inserted row's URI. Gallery's first insert
        // returns id 1, so registering that URI collects the bytes in saved.
        shadowOf(mActivity.getContentResolver()).registerOutputStream(Uri.parse(Media.EXTERNAL_CONTENT_URI + "/1"), saved);
        AOSNativeAdapter.SavePhotoToMobileAlbum(dir + " photo.png");
        assertEquals("photo.png", Gallery.sRows.get(0).get(Media.DISPLAY_NAME));
        assertTrue(saved.size() > 0);
        // Saving a photo must not count as a screenshot. Only the screenshot-named row inserted
        // below turns the flag on.
        assertFalse(AOSNativeAdapter.GetScreenShotValue());

        ContentValues shot = new ContentValues();
        shot.put(Media.DISPLAY_NAME, "Screenshot_20240101-101010.png");
        mActivity.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, shot);
        assertTrue(AOSNativeAdapter.GetScreenShotValue());
    }

    @Test
    public void deviceCapabilityByModelExternalFileFirst() throws Exception {
        assertEquals("Pixel 7", DeviceCapabilityChecker.GetDeviceModelName());
        assertEquals("Vulkan", DeviceCapabilityChecker.GetDeviceCapability());

        ShadowBuild.setModel("Unlisted 1");
        // Clearing the singleton and calling Creator again makes the checker read the newly set
        // model; an unlisted model yields null.
        clear("DeviceCapabilityChecker", "_instance");
        DeviceCapabilityChecker.Creator(mActivity);
        assertNull(DeviceCapabilityChecker.GetDeviceCapability());

        ShadowBuild.setModel("Pixel 7");
        // A file at config/device_capability under the external files dir takes priority, so the
        // same model now maps to OpenGLES2 instead of Vulkan. The file is a List of Device
        // elements, each with name and bestAPI attributes.
        File config = new File(mActivity.getExternalFilesDir(""), "config/device_capability");
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), "<List><Device name=\"Pixel 7\" bestAPI=\"OpenGLES2\"/></List>".getBytes());
        clear("DeviceCapabilityChecker", "_instance");
        DeviceCapabilityChecker.Creator(mActivity);
        assertEquals("OpenGLES2", DeviceCapabilityChecker.GetDeviceCapability());
    }

    @Test
    public void apkInstallStoreAndClipboardIntents() throws Exception {
        File apk = new File(mActivity.getExternalFilesDir(null), "update.apk");
        // The APK file is never created; only the intent built for it is checked.
        InstallApk.InstallApkFunc(apk.getPath());
        Intent install = shadowOf(mActivity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.fenranix.ori.provider/external_files/update.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());

        InstallApk.InstallAppFromGoogleplayFunc();
        Intent store = shadowOf(mActivity.getApplication()).getNextStartedActivity();
        // The store intent is limited to the Play Store app's package, so no other handler
        // receives it.
        assertEquals("market://details?id=com.fenranix.ori", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());

        // Non-ASCII text checks that the clipboard keeps the string exactly as given.
        CopyToClipboard.CopyTextToClipboard(mActivity, "邀請碼 A1");
        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("邀請碼 A1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
