// Stand-in for the VolleyPlus HTTP library (not served here): a multipart request whose result is the body text.
package com.android.volley.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.VolleyTickle;

public class SimpleMultiPartRequest extends MultiPartRequest<String> {

    public SimpleMultiPartRequest(int method, String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        return Response.success(VolleyTickle.parseResponse(response), HttpHeaderParser.parseCacheHeaders(response));
    }
}
