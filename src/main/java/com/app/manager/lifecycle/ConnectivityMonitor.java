/*
 * Tracks whether a network is connected by asking ConnectivityManager and hearing its change
 * broadcast. onStart records the current state and registers the receiver, and onStop unregisters
 * it. The receiver compares each broadcast with the last known state, so the listener hears only
 * real transitions.
 */
package com.app.manager.lifecycle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * While started, hears the system's connectivity changes and tells the listener when the
 * connection is gained or lost.
 */
public class ConnectivityMonitor implements Lifecycle {

    public interface ConnectivityListener {
        void onConnectivityChanged(boolean isConnected);
    }

    private final Context context;
    private final ConnectivityListener listener;
    private boolean isConnected;
    /**
     * Keeps a repeated start or stop from registering or unregistering the receiver a second time.
     */
    private boolean isRegistered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean wasConnected = isConnected;
            isConnected = isConnected(context);
            // A broadcast that leaves the connected state as it was is not passed on.
            if (wasConnected != isConnected) {
                listener.onConnectivityChanged(isConnected);
            }
        }
    };

    ConnectivityMonitor(Context context, ConnectivityListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    public void onStart() {
        if (!isRegistered) {
            // Read before registering, so the first broadcast is compared against the present
            // state and not against one left from before the last stop.
            isConnected = isConnected(context);
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            isRegistered = true;
        }
    }

    @Override
    public void onStop() {
        if (isRegistered) {
            context.unregisterReceiver(receiver);
            isRegistered = false;
        }
    }

    @Override
    public void onDestroy() {
    }

    private static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // No active network counts as disconnected.
        return network != null && network.isConnected();
    }
}
