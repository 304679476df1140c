/*
 * Keeps the set of live requests and a paused flag. runRequest adds a request and begins it unless
 * paused, pauseRequests only sets the flag, and resumeRequests clears it and begins every
 * incomplete request again.
 */
package com.app.manager.lifecycle;

import com.app.manager.Request;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Runs requests, holds them back while paused, and begins again those not complete (unstarted
 * or failed) when resumed or restarted. Requests nobody holds any more are forgotten.
 */
public class RequestTracker {

    /**
     * Weak keys, so a request that nothing else holds leaves the set without an explicit remove.
     */
    private final Set<Request<?, ?, ?, ?>> requests = Collections.newSetFromMap(new WeakHashMap<>());
    private boolean isPaused;

    /** Tracks the request and begins it unless requests are paused. */
    public void runRequest(Request<?, ?, ?, ?> request) {
        requests.add(request);
        if (!isPaused) {
            request.begin();
        }
    }

    public void pauseRequests() {
        isPaused = true;
    }

    public void resumeRequests() {
        isPaused = false;
        restartRequests();
    }

    /** Begins every request that is not complete, unless requests are paused. */
    public void restartRequests() {
        if (!isPaused) {
            for (Request<?, ?, ?, ?> request : requests) {
                // Complete requests are skipped; a failed request has no result, so it is tried
                // again.
                if (!request.isComplete()) {
                    request.begin();
                }
            }
        }
    }

    /** Clears every request and stops tracking them. */
    public void clearRequests() {
        for (Request<?, ?, ?, ?> request : requests) {
            request.clear();
        }
        // Cleared only after the loop, so the iteration never sees the set change under it.
        requests.clear();
    }
}
