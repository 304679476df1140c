/*
 * Creates the connectivity monitor, so a caller gets one on the application context with its
 * listener attached.
 */
package com.app.manager.lifecycle;

import android.content.Context;

/**
 * Builds the parts a RequestManager gets from outside.
 */
public class RequestManagerFactory {

    /** Gives the monitor that, while started, tells the listener of connectivity changes. */
    public ConnectivityMonitor build(Context context, ConnectivityMonitor.ConnectivityListener listener) {
        return new ConnectivityMonitor(context, listener);
    }
}
