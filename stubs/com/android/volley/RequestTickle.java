// Stand-in for the VolleyPlus HTTP library (not served here): sends one request synchronously.
package com.android.volley;

public class RequestTickle {

    // One pending request per thread, so threads sharing a tickle do not swap requests.
    private final ThreadLocal<Request<?>> pending = new ThreadLocal<>();

    public <T> Request<T> add(Request<T> request) {
        pending.set(request);
        return request;
    }

    /**
     * Sends the request added last on this thread, blocking until done; its listeners are called on the
     * main thread. Returns the HTTP reply (an error status included), or status 0 when none was received.
     */
    public NetworkResponse start() {
        Request<?> request = pending.get();
        if (request == null) {
            throw new IllegalStateException("No request added");
        }
        pending.remove();
        return NetworkDispatcher.execute(request);
    }
}
