// Stand-in for the VolleyPlus HTTP library (not served here): fetches images by URL.
package com.android.volley.cache.plus;

import android.graphics.drawable.BitmapDrawable;

import com.android.volley.Response;

public abstract class ImageLoader {

    public interface ImageListener extends Response.ErrorListener {
        /** Called at once with a cached image or none ({@code isImmediate}), then with the fetched image. */
        void onResponse(ImageContainer response, boolean isImmediate);
    }

    public static class ImageContainer {

        BitmapDrawable bitmap;

        ImageContainer(BitmapDrawable bitmap) {
            this.bitmap = bitmap;
        }

        /** The image, or null while it is being fetched. */
        public BitmapDrawable getBitmap() {
            return bitmap;
        }
    }

    /** Call on the main thread; the listener is called on the main thread. */
    public abstract ImageContainer get(String requestUrl, ImageListener listener);
}
