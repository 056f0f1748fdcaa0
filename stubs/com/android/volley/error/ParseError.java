// Stand-in for the VolleyPlus HTTP library (not served here): the reply could not be parsed.
package com.android.volley.error;

import com.android.volley.NetworkResponse;

public class ParseError extends VolleyError {

    public ParseError(NetworkResponse response, Throwable cause) {
        super(response, cause);
    }
}
