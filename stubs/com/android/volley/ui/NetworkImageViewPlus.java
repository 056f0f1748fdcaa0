// Stand-in for the VolleyPlus HTTP library (not served here): an ImageView that shows an image fetched by URL.
package com.android.volley.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.cache.plus.ImageLoader;
import com.android.volley.cache.plus.SimpleImageLoader;
import com.android.volley.error.VolleyError;

public class NetworkImageViewPlus extends ImageView {

    private String url;

    public NetworkImageViewPlus(Context context) {
        super(context);
    }

    public NetworkImageViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the image at {@code url}; with no loader or no URL the current image is kept. */
    public void setImageUrl(final String url, final SimpleImageLoader imageLoader) {
        this.url = url;
        if (imageLoader == null || TextUtils.isEmpty(url)) {
            return;
        }
        imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Ignore a late reply for a URL that has since been replaced.
                if (!url.equals(NetworkImageViewPlus.this.url) || response.getBitmap() == null) {
                    return;
                }
                setImageDrawable(response.getBitmap());
                if (!isImmediate && imageLoader.isFadeInImage()) {
                    setAlpha(0f);
                    animate().alpha(1f);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }
}
