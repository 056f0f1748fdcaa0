// Stand-in for the VolleyPlus HTTP library (not served here): cache metadata of a response (nothing is cached).
package com.android.volley;

import java.util.Map;

public interface Cache {

    class Entry {
        public byte[] data;
        public Map<String, String> responseHeaders;
    }
}
