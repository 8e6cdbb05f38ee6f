/*
 * Two jobs share the MediaStore images table. startListen registers one observer that, on every
 * change to external images, reads the newest row and raises AOSNativeAdapter.isScreenShot when
 * its name or path matches. saveBmp2Gallery inserts a new image row and then writes the bitmap's
 * pixels into it. The observer is kept in a static field, so repeated startListen calls register
 * it only once.
 */
package com.common;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.OutputStream;

/**
 * Saves pictures into the gallery, and watches the gallery for new screenshots, which set
 * AOSNativeAdapter.isScreenShot.
 */
public class ScreenShotListenManager {
    /**
     * Column 0 is the display name and column 1 the file path. onChange reads them by these
     * indexes, so reordering the array changes what is matched.
     */
    private static final String[] PROJECTION = {
            MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA};

    /**
     * Null until startListen has run once; this is the guard against registering a second
     * observer.
     */
    private static ContentObserver sObserver;

    public static void startListen(final Context context) {
        if (sObserver != null) {
            return;
        }
        // With a null Handler, onChange runs on the thread that delivers the change rather than
        // the main thread. So the query stays off the UI thread, and isScreenShot is written from
        // that thread.
        sObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                // The newest image is the one just added; a name or path with "screenshot" marks it.
                Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        PROJECTION, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
                // The query can return null; nothing is flagged then.
                if (cursor == null) {
                    return;
                }
                // moveToFirst fails on an empty table. The two columns are joined before
                // lower-casing, so "Screenshot_1.png" in the name, or a "Screenshots" folder in
                // the path, counts.
                if (cursor.moveToFirst()
                        && (cursor.getString(0) + cursor.getString(1)).toLowerCase().contains("screenshot")) {
                    AOSNativeAdapter.isScreenShot = true;
                }
                cursor.close();
            }
        };
        // notifyForDescendants is true, so changes to single image URIs under the table also
        // arrive. One screenshot may fire onChange more than once, and setting the flag again
        // leaves it true.
        context.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, sObserver);
    }

    public static void saveBmp2Gallery(Context context, Bitmap bmp, String fileName) {
        // Only a name ending in .png, in any letter case, is saved as PNG. Every other name, with
        // or without an extension, is written as JPEG.
        boolean png = fileName.toLowerCase().endsWith(".png");
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, png ? "image/png" : "image/jpeg");
        ContentResolver resolver = context.getContentResolver();
        // The row is created before the pixels exist; the returned URI is where openOutputStream
        // writes them.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // try-with-resources closes the stream even if compress throws. Any exception is only
        // printed, so the caller gets no signal of failure.
        try (OutputStream out = resolver.openOutputStream(uri)) {
            // 100 is the top JPEG quality; PNG is lossless and ignores it.
            bmp.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            System.out.println("saveBmp2Gallery failed: " + e);
        }
    }
}
