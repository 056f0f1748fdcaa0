/*
 * Shows one remote image full screen with pinch zoom, taking the image URL and an optional title
 * from the intent extras imageUrl and threadName. onCreate sets up a SimpleImageLoader backed by a
 * cache named media, then requests the URL. The progress bar stays visible until a callback brings
 * a non-null bitmap. A single tap on the image toggles the action bar, and both the up button and
 * the done menu item close the screen.
 */
package com.norrenix.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.cache.DiskLruBasedCache;
import com.android.volley.cache.plus.ImageLoader;
import com.android.volley.cache.plus.SimpleImageLoader;
import com.android.volley.error.VolleyError;
import com.norrenix.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

public class ImageDetailActivity extends BaseActivity{

    private String imageUrl;
    private ImageViewTouch attachment_image;
    private DiskLruBasedCache.ImageCacheParams cacheParams;
    private SimpleImageLoader mImageFetcher;
    private View content_holder;
    private ProgressBar progress_holder;
    private String threadName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_detail);
        imageUrl = getIntent().getStringExtra("imageUrl");
        threadName = getIntent().getStringExtra("threadName");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.semiblack_ab));
        if(threadName != null)
            getSupportActionBar().setTitle(threadName);

        // The disk cache is kept under the name media on the application context, and the memory
        // cache gets the 0.5 size fraction.
        cacheParams = new DiskLruBasedCache.ImageCacheParams(getApplicationContext(), "media");
        cacheParams.setMemCacheSizePercent(0.5f);

        mImageFetcher = new SimpleImageLoader( this,cacheParams );
        mImageFetcher.setFadeInImage(true);

        attachment_image = (ImageViewTouch) findViewById(R.id.attachment_image);
        attachment_image.setDisplayType(ImageViewTouchBase.DisplayType.NONE);
        content_holder = findViewById(R.id.content_holder);
        progress_holder = (ProgressBar) findViewById(R.id.progress_holder);

        attachment_image.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
            @Override
            public void onSingleTapConfirmed() {
                // Tapping hides the action bar when it is showing and brings it back otherwise, so
                // the image can be viewed without the bar.
                if(getSupportActionBar().isShowing())
                    getSupportActionBar().hide();
                else
                    getSupportActionBar().show();
            }
        });

        if(imageUrl != null) {
            mImageFetcher.get(imageUrl, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
                    // The loader can answer after the user has left, and returning here keeps it
                    // from touching the views of a closing activity.
                    if (isFinishing())
                        return;
                    // For an uncached URL the immediate callback carries no bitmap, so these
                    // nested checks skip it and leave the progress bar up until the later callback
                    // delivers the image.
                    if (response != null && response.getBitmap() != null && response.getBitmap().getBitmap() != null) {
                        attachment_image.setImageBitmap(response.getBitmap().getBitmap(), null, -1F, 8F);
                        progress_holder.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_image_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if(id == android.R.id.home) {
            finish();
        }

        if(id == R.id.action_done) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

}
