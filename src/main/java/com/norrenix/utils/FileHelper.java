/*
 * Writes bitmaps as JPEG files into a public pictures folder named after the app, and reads file
 * extensions. On Android 10 and later the save goes through MediaStore; before that it writes
 * straight to the file system. Save failures are only logged, so callers get no result either way.
 */
package com.norrenix.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.norrenix.App;
import com.norrenix.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileHelper {

    private static final String TAG = "FileHelper";

    /** Saves the picture as a JPEG into the phone's gallery, in the Pictures/&lt;app name&gt; folder. */
    public static void createDirectoryAndSaveFile(Bitmap bitmap, String fileName) {
        // A null bitmap or an empty name returns quietly and writes nothing.
        if (bitmap == null || TextUtils.isEmpty(fileName)) {
            return;
        }
        String folder = App.getApp().getString(R.string.app_name);
        try {
            // With scoped storage, a MediaStore row with the relative path Pictures/<folder> is
            // inserted first, and the JPEG is streamed into the uri it returns. A null uri means
            // the provider made no row, so nothing is written.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = App.getApp().getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + folder);
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    return;
                }
                try (OutputStream out = resolver.openOutputStream(uri)) {
                    // Quality 90 of 100. Try-with-resources closes the stream even when compress
                    // throws.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
            } else {
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    return;
                }
                // FileOutputStream replaces any existing file of the same name in that folder.
                try (OutputStream out = new FileOutputStream(new File(dir, fileName))) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "picture not saved: " + e);
        }
    }

    /** The file name's extension without the dot, lower case ("" if it has none). */
    public static String getExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // lastIndexOf takes the last dot: "a.tar.GZ" gives "gz", and "name." gives an empty
        // string.
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }
}
