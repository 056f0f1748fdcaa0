// Stand-in for the MediaPicker library (net.alhazmy13.mediapicker, not served here): asks for the camera
// permission, has the camera app write a photo into the app's pictures folder (through the FileProvider
// "<package>.imagepicker.provider"), scales and compresses it as JPEG, upright, and returns its path.
package net.alhazmy13.mediapicker.Image;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Only the compress level and debug extras are read, so every pick goes straight to the camera;
 * the library's ImagePicker can also be set to offer the gallery and to pick the folder, file
 * extension and size, none of which this stub reads.
 */
public class ImageActivity extends Activity {

    static final String EXTRA_COMPRESS_LEVEL = "compressLevel";
    static final String EXTRA_DEBUG = "debug";
    private static final String TAG = "ImagePicker";
    private static final int CAPTURE_REQUEST = 1;
    private static final int PERMISSION_REQUEST = 2;

    private File photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // re-created while the camera app was open: its answer comes to onActivityResult
            photo = (File) savedInstanceState.getSerializable("photo");
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            capture();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("photo", photo);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            capture();
        } else {
            cancel();
        }
    }

    private void capture() {
        try {
            File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            photo = File.createTempFile("IMG_", ".jpg", dir);
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".imagepicker.provider", photo);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, CAPTURE_REQUEST);
        } catch (IOException | IllegalArgumentException | ActivityNotFoundException e) {
            Log.w(TAG, "no photo taken: " + e);
            cancel();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != CAPTURE_REQUEST) {
            return;
        }
        if (resultCode != RESULT_OK || photo == null || photo.length() == 0) {
            cancel();
            return;
        }
        ImagePicker.ComperesLevel level = ImagePicker.ComperesLevel.valueOf(getIntent().getStringExtra(EXTRA_COMPRESS_LEVEL));
        try {
            compress(photo, level);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "photo kept as taken: " + e);
        }
        if (getIntent().getBooleanExtra(EXTRA_DEBUG, false)) {
            Log.d(TAG, "photo " + photo.getAbsolutePath() + " (" + photo.length() + " bytes)");
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getAbsolutePath());
        Intent result = new Intent();
        result.putStringArrayListExtra(ImagePicker.EXTRA_IMAGE_PATH, paths);
        setResult(RESULT_OK, result);
        finish();
    }

    private void cancel() {
        if (photo != null) {
            photo.delete();
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    /** Rewrites the file scaled to the level's longest side, turned upright by its EXIF orientation. */
    private static void compress(File file, ImagePicker.ComperesLevel level) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= level.maxSide) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("not an image");
        }
        float scale = Math.min(1f, level.maxSide / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        switch (new ExifInterface(file.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                break;
        }
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        try (OutputStream out = new FileOutputStream(file)) {
            result.compress(Bitmap.CompressFormat.JPEG, level.quality, out);
        }
    }
}
