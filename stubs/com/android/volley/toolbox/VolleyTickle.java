// Stand-in for the VolleyPlus HTTP library (not served here): creates the synchronous tickle, decodes bodies.
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestTickle;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class VolleyTickle {

    public static RequestTickle newRequestTickle(Context context) {
        return new RequestTickle();
    }

    /** The body as text, in the charset of its Content-Type (UTF-8 when none or unknown). */
    public static String parseResponse(NetworkResponse response) {
        if (response == null || response.data == null) {
            return "";
        }
        Charset charset;
        try {
            charset = Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (IllegalArgumentException e) {
            charset = StandardCharsets.UTF_8;
        }
        return new String(response.data, charset);
    }
}
