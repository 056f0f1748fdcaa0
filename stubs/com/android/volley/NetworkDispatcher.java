// Stand-in for the VolleyPlus HTTP library (not served here): runs one request over HttpURLConnection
// and posts its listener call to the main looper.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.error.VolleyError;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class NetworkDispatcher {

    private NetworkDispatcher() {
    }

    /**
     * Sends the request, parses the reply on the calling thread and delivers the result on the main thread.
     * Returns the HTTP reply, or one with status 0 when none was received.
     */
    static <T> NetworkResponse execute(final Request<T> request) {
        NetworkResponse response = null;
        Response<T> result;
        try {
            response = perform(request);
            result = request.parseNetworkResponse(response);
        } catch (VolleyError e) {
            response = e.networkResponse;
            result = Response.error(e);
        } catch (RuntimeException e) {
            result = Response.error(new VolleyError(e));
        }
        final Response<T> delivered = result;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (delivered.isSuccess()) {
                request.deliverResponse(delivered.result);
            } else {
                request.deliverError(delivered.error);
            }
        });
        return response != null ? response : new NetworkResponse(0, new byte[0], Collections.emptyMap());
    }

    /** Throws a VolleyError with networkResponse for a non-2xx reply, and one without it for an I/O failure. */
    private static NetworkResponse perform(Request<?> request) throws VolleyError {
        RetryPolicy policy = request.getRetryPolicy();
        while (true) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
                connection.setConnectTimeout(policy.getCurrentTimeout());
                connection.setReadTimeout(policy.getCurrentTimeout());
                connection.setUseCaches(false);
                byte[] body = null;
                if (request.getMethod() == Request.Method.POST) {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", request.getBodyContentType());
                    body = request.getBody();
                    if (body == null) {
                        body = new byte[0];
                    }
                }
                for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                if (body != null) {
                    connection.setFixedLengthStreamingMode(body.length);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body);
                    }
                }
                int status = connection.getResponseCode();
                if (status == -1) {
                    throw new IOException("No valid HTTP response from " + request.getUrl());
                }
                InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                byte[] data = new byte[0];
                if (in != null) {
                    try (InputStream stream = in) {
                        data = stream.readAllBytes();
                    }
                }
                Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                    if (field.getKey() != null) {
                        headers.put(field.getKey(), String.join(", ", field.getValue()));
                    }
                }
                NetworkResponse response = new NetworkResponse(status, data, headers);
                if (status < 200 || status > 299) {
                    throw new VolleyError(response, null);
                }
                return response;
            } catch (SocketTimeoutException e) {
                policy.retry(new VolleyError(e));
            } catch (IOException e) {
                throw new VolleyError(e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }
}
