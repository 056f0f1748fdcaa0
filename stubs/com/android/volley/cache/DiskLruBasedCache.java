// Stand-in for the VolleyPlus HTTP library (not served here): only the image cache settings are kept;
// images are cached in memory and nothing is written to disk.
package com.android.volley.cache;

import android.content.Context;

public class DiskLruBasedCache {

    public static class ImageCacheParams {

        /** Memory cache size in kilobytes. */
        public int memCacheSize = 5 * 1024;

        public ImageCacheParams(Context context, String uniqueName) {
        }

        /** Sets the memory cache to {@code percent} (0.01 to 0.8) of the VM's maximum heap. */
        public void setMemCacheSizePercent(float percent) {
            if (percent < 0.01f || percent > 0.8f) {
                throw new IllegalArgumentException("percent must be between 0.01 and 0.8");
            }
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }
}
