// Stand-in for the MediaPicker library (net.alhazmy13.mediapicker, not served here): the builder starts
// ImageActivity, which takes a photo with the camera app and answers the calling activity's
// onActivityResult with IMAGE_PICKER_REQUEST_CODE and the compressed photo's path in EXTRA_IMAGE_PATH.
package net.alhazmy13.mediapicker.Image;

import android.app.Activity;
import android.content.Intent;

public class ImagePicker {

    public static final int IMAGE_PICKER_REQUEST_CODE = 42141;
    /** ArrayList<String> of file paths. */
    public static final String EXTRA_IMAGE_PATH = "EXTRA_IMAGE_PATH";

    public enum Mode {
        CAMERA
    }

    /** JPEG quality and the longest side (px) the photo is scaled down to. */
    public enum ComperesLevel {
        MEDIUM(70, 1600);

        final int quality;
        final int maxSide;

        ComperesLevel(int quality, int maxSide) {
            this.quality = quality;
            this.maxSide = maxSide;
        }
    }

    /** DEFAULT: the app's own pictures folder. */
    public enum Directory {
        DEFAULT
    }

    public enum Extension {
        JPG
    }

    public static class Builder {
        private final Activity activity;
        private ComperesLevel compressLevel = ComperesLevel.MEDIUM;
        private boolean debug;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder mode(Mode mode) {
            return this;
        }

        public Builder compressLevel(ComperesLevel level) {
            compressLevel = level;
            return this;
        }

        public Builder directory(Directory directory) {
            return this;
        }

        public Builder extension(Extension extension) {
            return this;
        }

        /** The camera gives one photo at a time. */
        public Builder allowMultipleImages(boolean allow) {
            return this;
        }

        public Builder enableDebuggingMode(boolean debug) {
            this.debug = debug;
            return this;
        }

        public ImagePicker build() {
            Intent intent = new Intent(activity, ImageActivity.class);
            intent.putExtra(ImageActivity.EXTRA_COMPRESS_LEVEL, compressLevel.name());
            intent.putExtra(ImageActivity.EXTRA_DEBUG, debug);
            activity.startActivityForResult(intent, IMAGE_PICKER_REQUEST_CODE);
            return new ImagePicker();
        }
    }
}
