/*
 * Three callbacks, implemented by Engine and ConnectivityMonitor, that follow a component's
 * lifecycle.
 */
package com.app.manager.lifecycle;

/**
 * Hears the start, stop and destruction of the component that owns it.
 */
public interface Lifecycle {

    void onStart();

    void onStop();

    void onDestroy();
}
