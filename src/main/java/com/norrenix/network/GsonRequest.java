package com.norrenix.network;

import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.ParseError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.VolleyTickle;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request whose JSON reply is parsed with {@link #defaultBuilder()} into {@code clazz}
 * ({@code String.class} gives the raw body). Params go in the form body, or in the URL query for GET.
 */
public class GsonRequest<T> extends Request<T> {

	private static final Gson GSON = defaultBuilder().create();

	private final Class<T> clazz;
	private final Map<String, String> params;
	private final Map<String, String> headers;
	private final Response.Listener<T> listener;

	/** Any of params, headers and the listeners may be null. */
	public GsonRequest(int method, String url, Map<String, String> params, Class<T> clazz,
			Map<String, String> headers, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, method == Method.GET ? withQuery(url, withoutNulls(params)) : url, errorListener);
		this.clazz = clazz;
		this.params = method == Method.GET ? null : withoutNulls(params);
		this.headers = headers;
		this.listener = listener;
	}

	/** Any of headers and the listeners may be null. */
	public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> headers,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		this(method, url, null, clazz, headers, listener, errorListener);
	}

	/**
	 * Gson set up for the server's JSON: dates as "yyyy-MM-dd HH:mm:ss"; static and transient fields,
	 * android.net.Uri fields and the fields of ActiveAndroid's Model base class are left out.
	 */
	public static GsonBuilder defaultBuilder() {
		return new GsonBuilder()
				.setDateFormat("yyyy-MM-dd HH:mm:ss")
				.excludeFieldsWithModifiers(Modifier.STATIC, Modifier.TRANSIENT)
				.setExclusionStrategies(new ExclusionStrategy() {
					@Override
					public boolean shouldSkipField(FieldAttributes field) {
						return "com.activeandroid.Model".equals(field.getDeclaringClass().getName());
					}

					@Override
					public boolean shouldSkipClass(Class<?> type) {
						return Uri.class.isAssignableFrom(type);
					}
				});
	}

	static Map<String, String> withoutNulls(Map<String, String> map) {
		Map<String, String> result = new LinkedHashMap<>();
		if (map != null) {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				if (entry.getKey() != null && entry.getValue() != null) {
					result.put(entry.getKey(), entry.getValue());
				}
			}
		}
		return result;
	}

	private static String withQuery(String url, Map<String, String> params) {
		StringBuilder result = new StringBuilder(url);
		char separator = url.indexOf('?') < 0 ? '?' : '&';
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				result.append(separator).append(URLEncoder.encode(entry.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				separator = '&';
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return result.toString();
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
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String body = VolleyTickle.parseResponse(response);
			T result = clazz == String.class ? clazz.cast(body) : GSON.fromJson(body, clazz);
			return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
		} catch (RuntimeException e) {
			return Response.error(new ParseError(response, e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		if (listener != null) {
			listener.onResponse(response);
		}
	}
}
