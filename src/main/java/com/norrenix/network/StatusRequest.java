/*
 * Sends a Volley request and delivers only the reply's HTTP status code as an Integer, without
 * reading the body. Params with a null key or value are dropped through GsonRequest.withoutNulls
 * and handed to Volley by getParams. A null headers map becomes an empty map, and a null listener
 * makes delivery do nothing.
 */
package com.norrenix.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Collections;
import java.util.Map;

/**
 * A request whose result is the HTTP status code of the reply (2xx; other codes arrive as errors).
 */
public class StatusRequest extends Request<Integer> {

	private final Map<String, String> params;
	private final Map<String, String> headers;
	private final Response.Listener<Integer> listener;

	/** Any of params, headers and the listeners may be null. */
	public StatusRequest(int method, String url, Map<String, String> params, Map<String, String> headers,
			Response.Listener<Integer> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		// Unlike GsonRequest, GET params are not moved into the URL query; they are only returned
		// from getParams.
		this.params = GsonRequest.withoutNulls(params);
		this.headers = headers;
		this.listener = listener;
	}

	public StatusRequest(int method, String url, Map<String, String> params,
			Response.Listener<Integer> listener, Response.ErrorListener errorListener) {
		this(method, url, params, null, listener, errorListener);
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}

	@Override
	public Map<String, String> getHeaders() {
		return headers != null ? headers : Collections.<String, String>emptyMap();
	}

	@Override
	protected Response<Integer> parseNetworkResponse(NetworkResponse response) {
		// The body is never read; any response reaching here yields its statusCode, such as 204.
		return Response.success(response.statusCode, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(Integer response) {
		if (listener != null) {
			listener.onResponse(response);
		}
	}
}
