/*
 * Fans out lifecycle events: components register once, and each onStart, onStop and onDestroy is
 * passed to every listener in registration order.
 */
package com.app.manager.lifecycle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The lifecycle a caller hands in: it keeps the registered listeners and passes its own
 * start, stop and destruction on to them.
 */
public class Engine implements Lifecycle {

    /**
     * Copy-on-write, so a listener that registers another during a dispatch does not break the
     * loop; the new listener is first called on the next event.
     */
    private final List<Lifecycle> listeners = new CopyOnWriteArrayList<>();

    public void register(Lifecycle listener) {
        listeners.add(listener);
    }

    @Override
    public void onStart() {
        for (Lifecycle listener : listeners) {
            listener.onStart();
        }
    }

    @Override
    public void onStop() {
        for (Lifecycle listener : listeners) {
            listener.onStop();
        }
    }

    @Override
    public void onDestroy() {
        for (Lifecycle listener : listeners) {
            listener.onDestroy();
        }
    }
}
