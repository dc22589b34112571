/*
 * The row's metadata is inserted first to get a content URI, and the bitmap is then written as a
 * JPEG into that URI's output stream. If writing fails, the row just created is deleted, so the
 * gallery is not left holding an entry with no image.
 */
package fr.solrivo.smartguide.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Stores pictures in the phone's gallery (the MediaStore images).
 */
public class GalleryUtil {

    private static final String TAG = "GalleryUtil";
    private static final int JPEG_QUALITY = 90;

    private GalleryUtil() {
    }

    /**
     * Adds the bitmap to the gallery as a JPEG dated now; returns the URL of the new picture, or
     * null when it could not be stored.
     */
    public static String insertImage(ContentResolver contentResolver, Bitmap source, String title, String description) {
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // DATE_ADDED is stored in seconds and DATE_TAKEN in milliseconds, so a now of 1234567 ms
        // stores 1234 and 1234567.
        values.put(MediaStore.Images.Media.DATE_ADDED, now / 1000);
        values.put(MediaStore.Images.Media.DATE_TAKEN, now);

        // The URI is declared outside the try so that the catch block can delete the row it names.
        Uri url = null;
        try {
            url = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (url == null) {
                Log.e(TAG, "The gallery refused the picture");
                return null;
            }
            OutputStream outputStream = contentResolver.openOutputStream(url);
            try {
                source.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, outputStream);
            } finally {
                // The stream is closed in finally, so it is released even when compress throws.
                outputStream.close();
            }
            return url.toString();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Cannot store the picture : " + e.getMessage());
            if (url != null) {
                contentResolver.delete(url, null, null);
            }
            return null;
        }
    }
}
