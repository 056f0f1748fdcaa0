// Stand-in for TwitterCore (not served here): OAuth Echo. Signs a GET of the verify-credentials URL
// with OAuth 1.0a (HMAC-SHA1, RFC 5849) so that a server can check the user's token with the provider.
package com.twitter.sdk.android.core;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OAuthSigning {

    static final String VERIFY_CREDENTIALS_URL = "https://api.digits.com/1.1/sdk/account.json";
    static final String HEADER_AUTH_SERVICE_PROVIDER = "X-Auth-Service-Provider";
    static final String HEADER_AUTH_CREDENTIALS = "X-Verify-Credentials-Authorization";

    private final TwitterAuthConfig authConfig;
    private final TwitterAuthToken authToken;

    public OAuthSigning(TwitterAuthConfig authConfig, TwitterAuthToken authToken) {
        this.authConfig = authConfig;
        this.authToken = authToken;
    }

    public Map<String, String> getOAuthEchoHeadersForVerifyCredentials() {
        Map<String, String> headers = new LinkedHashMap<String, String>();
        headers.put(HEADER_AUTH_SERVICE_PROVIDER, VERIFY_CREDENTIALS_URL);
        headers.put(HEADER_AUTH_CREDENTIALS, getAuthorizationHeader("GET", VERIFY_CREDENTIALS_URL));
        return headers;
    }

    private String getAuthorizationHeader(String method, String url) {
        byte[] nonce = new byte[16];
        new SecureRandom().nextBytes(nonce);
        Map<String, String> oauth = new TreeMap<String, String>();
        oauth.put("oauth_consumer_key", authConfig.getConsumerKey());
        oauth.put("oauth_nonce", Base64.encodeToString(nonce, Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING));
        oauth.put("oauth_signature_method", "HMAC-SHA1");
        oauth.put("oauth_timestamp", Long.toString(System.currentTimeMillis() / 1000));
        oauth.put("oauth_token", authToken.token);
        oauth.put("oauth_version", "1.0");

        StringBuilder params = new StringBuilder();
        for (Map.Entry<String, String> e : oauth.entrySet()) {
            if (params.length() > 0) {
                params.append('&');
            }
            params.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        String baseString = method + "&" + encode(url) + "&" + encode(params.toString());
        String key = encode(authConfig.getConsumerSecret()) + "&" + encode(authToken.secret);
        oauth.put("oauth_signature", sign(key, baseString));

        StringBuilder header = new StringBuilder("OAuth ");
        for (Map.Entry<String, String> e : oauth.entrySet()) {
            if (header.length() > 6) {
                header.append(", ");
            }
            header.append(encode(e.getKey())).append("=\"").append(encode(e.getValue())).append('"');
        }
        return header.toString();
    }

    private static String sign(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
            return Base64.encodeToString(mac.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("HMAC-SHA1 signing failed", e);
        }
    }

    /** RFC 3986 percent-encoding, as OAuth 1.0a asks. */
    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
