// Stand-in for the VolleyPlus HTTP library (not served here): timeout and retries of a request.
package com.android.volley;

import com.android.volley.error.VolleyError;

public interface RetryPolicy {

    int getCurrentTimeout();

    /** Prepares the next attempt, or throws {@code error} when no attempt is left. */
    void retry(VolleyError error) throws VolleyError;
}
