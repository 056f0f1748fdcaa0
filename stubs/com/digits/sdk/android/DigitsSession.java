// Stand-in for Twitter Digits (not served here): a signed-in phone: user id, OAuth token, number.
package com.digits.sdk.android;

import com.twitter.sdk.android.core.TwitterAuthToken;

public class DigitsSession {

    private final long id;
    private final TwitterAuthToken authToken;
    private final String phoneNumber;

    public DigitsSession(long id, TwitterAuthToken authToken, String phoneNumber) {
        this.id = id;
        this.authToken = authToken;
        this.phoneNumber = phoneNumber;
    }

    public long getId() {
        return id;
    }

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
