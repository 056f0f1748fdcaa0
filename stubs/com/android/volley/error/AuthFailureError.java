// Stand-in for the VolleyPlus HTTP library (not served here): headers or body could not be built.
package com.android.volley.error;

public class AuthFailureError extends VolleyError {

    public AuthFailureError(String message) {
        super(message);
    }
}
