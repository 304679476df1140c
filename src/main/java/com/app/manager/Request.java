/*
 * Carries one request from load to result. load records the model and hands the request to the
 * tracker, which calls begin now or later. begin looks the data up in the registry's cache, tries
 * the main loader and then the fallback one, caches what it finds, and keeps it as the result only
 * if it is of the transcode class. isComplete and clear both work on that one result field, which
 * is what the tracker reads to decide which requests to begin again.
 */
package com.app.manager;

import com.app.manager.lifecycle.RequestTracker;
import com.app.manager.load.model.ModelLoader;

import java.util.Arrays;

/**
 * A request for the data of a model: begun by its {@link RequestTracker}, it takes the data held in
 * memory for the model and signature, else loads it through the main loader, else the fallback one,
 * and ends complete with the data as the transcode class, or failed (no result).
 *
 * @param <A> The type of the model.
 * @param <T> The type of data the loaders give.
 * @param <Z> The type of the result.
 * @param <R> The request's own type, returned by {@link #load} and {@link #signature}.
 */
public abstract class Request<A, T, Z, R extends Request<A, T, Z, R>> {

    private final RegistryFactory registry;
    private final ModelLoader<A, T> mainLoader;
    private final ModelLoader<A, T> fallbackLoader;
    private final Class<Z> transcodeClass;
    private final RequestTracker requestTracker;
    private A model;
    private Object signature;
    private Z result;

    Request(RegistryFactory registry, ModelLoader<A, T> mainLoader, ModelLoader<A, T> fallbackLoader,
            Class<Z> transcodeClass, RequestTracker requestTracker) {
        this.registry = registry;
        this.mainLoader = mainLoader;
        this.fallbackLoader = fallbackLoader;
        this.transcodeClass = transcodeClass;
        this.requestTracker = requestTracker;
    }

    /** Hands the request for the model to the tracker, which begins it unless requests are paused. */
    @SuppressWarnings("unchecked")
    public R load(A model) {
        this.model = model;
        requestTracker.runRequest(this);
        return (R) this;
    }

    /** Sets the key that, with the model, names the loaded data in memory. */
    @SuppressWarnings("unchecked")
    public R signature(Object key) {
        this.signature = key;
        return (R) this;
    }

    public void begin() {
        // List equality compares elements, so the same model with the same signature, or with both
        // signatures null, finds the same cache entry across requests.
        Object key = Arrays.asList(model, signature);
        Object data = registry.get(key);
        if (data == null) {
            data = fetch(mainLoader);
            if (data == null) {
                data = fetch(fallbackLoader);
            }
            if (data != null) {
                // Cached before the class check below, so a later request with the same key gets
                // this data whatever its own transcode class.
                registry.put(key, data);
            }
        }
        result = transcodeClass.isInstance(data) ? transcodeClass.cast(data) : null;
    }

    private T fetch(ModelLoader<A, T> loader) {
        try {
            // Any exception from the loader counts as no data, which is what sends begin on to the
            // fallback loader.
            return loader == null ? null : loader.load(model);
        } catch (Exception e) {
            return null;
        }
    }

    /** Drops the result, leaving the request unstarted. */
    public void clear() {
        result = null;
    }

    public boolean isComplete() {
        return result != null;
    }

    /** The result, or null unless the request is complete. */
    public Z get() {
        return result;
    }
}
