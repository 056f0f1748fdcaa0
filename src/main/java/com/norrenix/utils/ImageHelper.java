package com.norrenix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.norrenix.R;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageHelper {

    private static final String TAG = "ImageHelper";

    /** Downloads and decodes the picture (blocking: call it off the main thread); null if that fails. */
    public static Bitmap getBitmapFromURL(String src) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(src).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            Log.w(TAG, "picture not loaded: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Shows the remote photo cut to a circle, at {@code size} px. */
    public static void loadRemotePhoto(Context context, WeakReference<ImageView> view, String url, int size) {
        RequestBuilder<Drawable> request = request(context, view, url, size);
        if (request != null) {
            request.circleCrop().into(view.get());
        }
    }

    /** Shows the remote photo blurred: it is loaded at an eighth of the view's size and the view scales it up. */
    public static void loadRemotePhotoBlur(Context context, WeakReference<ImageView> view, String url, int size) {
        ImageView target = view.get();
        if (target == null) {
            return;
        }
        int side = Math.max(Math.max(target.getWidth(), target.getHeight()), size);
        RequestBuilder<Drawable> request = request(context, view, url, Math.max(side / 8, 8));
        if (request != null) {
            request.centerCrop().into(target);
        }
    }

    /** Shows the remote photo in a view that draws its own circle (a CircularImageView). */
    public static void loadRemotePhotoCIV(Context context, WeakReference<ImageView> view, String url, int size) {
        RequestBuilder<Drawable> request = request(context, view, url, size);
        if (request != null) {
            request.centerCrop().into(view.get());
        }
    }

    /** A Glide request for the url, sized {@code size} px when that is more than 1 (else the view's size); null without a view. */
    private static RequestBuilder<Drawable> request(Context context, WeakReference<ImageView> view, String url, int size) {
        if (context == null || view == null || view.get() == null) {
            return null;
        }
        RequestBuilder<Drawable> request = Glide.with(context.getApplicationContext()).load(url)
                .placeholder(R.drawable.empty_contact_avatar)
                .error(R.drawable.empty_contact_avatar);
        return size > 1 ? request.override(size) : request;
    }
}
