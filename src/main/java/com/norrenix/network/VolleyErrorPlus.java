package com.norrenix.network;

import com.android.volley.NetworkResponse;
import com.android.volley.error.VolleyError;

import java.nio.charset.StandardCharsets;

/**
 * A failed request as the screens see it: the HTTP status, the server's error body, or a network failure.
 */
public class VolleyErrorPlus {

	private final VolleyError error;

	public VolleyErrorPlus(VolleyError error) {
		this.error = error;
	}

	private NetworkResponse response() {
		return error == null ? null : error.networkResponse;
	}

	/** The HTTP status, or 0 when no reply was received. */
	public int getStatusCode() {
		return response() == null ? 0 : response().statusCode;
	}

	/** The server's reply body when there is one, else the error's own message (may be null). */
	public String getMessage() {
		NetworkResponse response = response();
		if (response != null && response.data != null && response.data.length > 0) {
			return new String(response.data, StandardCharsets.UTF_8);
		}
		return error == null ? null : error.getMessage();
	}

	/** True when no reply was received (no connection, timeout). */
	public boolean isNetworkError() {
		return response() == null;
	}

	@Override
	public String toString() {
		return "VolleyErrorPlus{statusCode=" + getStatusCode() + ", message=" + getMessage() + "}";
	}
}
