// Stand-in for the VolleyPlus HTTP library (not served here): fetches bitmaps on background threads,
// keeps them in a memory cache and hands them back on the main thread.
package com.android.volley.cache.plus;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.LruCache;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.cache.DiskLruBasedCache;
import com.android.volley.error.ParseError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;

import java.io.IOException;

public class SimpleImageLoader extends ImageLoader {

    private final Resources resources;
    private final RequestQueue requestQueue;
    private final LruCache<String, BitmapDrawable> memoryCache;
    private boolean fadeInImage;

    public SimpleImageLoader(Context context, DiskLruBasedCache.ImageCacheParams cacheParams) {
        resources = context.getResources();
        requestQueue = Volley.newRequestQueue(context);
        memoryCache = new LruCache<String, BitmapDrawable>(Math.max(1, cacheParams.memCacheSize)) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                return value.getBitmap().getByteCount() / 1024 + 1;
            }
        };
    }

    public void setFadeInImage(boolean fadeInImage) {
        this.fadeInImage = fadeInImage;
    }

    public boolean isFadeInImage() {
        return fadeInImage;
    }

    @Override
    public ImageContainer get(final String requestUrl, final ImageListener listener) {
        BitmapDrawable cached = TextUtils.isEmpty(requestUrl) ? null : memoryCache.get(requestUrl);
        final ImageContainer container = new ImageContainer(cached);
        listener.onResponse(container, true);
        if (cached != null || TextUtils.isEmpty(requestUrl)) {
            return container;
        }
        requestQueue.add(new Request<Bitmap>(Request.Method.GET, requestUrl, listener) {
            @Override
            protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(response.data, 0, response.data.length);
                if (bitmap == null) {
                    return Response.error(new ParseError(response, new IOException("Not an image: " + requestUrl)));
                }
                return Response.success(bitmap, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(Bitmap bitmap) {
                container.bitmap = new BitmapDrawable(resources, bitmap);
                memoryCache.put(requestUrl, container.bitmap);
                listener.onResponse(container, false);
            }
        });
        return container;
    }
}
