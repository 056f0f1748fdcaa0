// Stand-in for Twitter Digits (not served here): the result of a phone sign-in.
package com.digits.sdk.android;

public interface AuthCallback {

    void success(DigitsSession session, String phoneNumber);

    void failure(DigitsException error);
}
