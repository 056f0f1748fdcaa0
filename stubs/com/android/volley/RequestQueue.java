// Stand-in for the VolleyPlus HTTP library (not served here): runs requests on a few background threads.
package com.android.volley;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {

    private final ExecutorService executor = Executors.newFixedThreadPool(4, runnable -> {
        Thread thread = new Thread(runnable, "volley-network");
        thread.setDaemon(true);
        return thread;
    });

    /** Sends the request in the background; its listeners are called on the main thread. */
    public <T> Request<T> add(final Request<T> request) {
        executor.execute(() -> NetworkDispatcher.execute(request));
        return request;
    }
}
