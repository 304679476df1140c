/*
 * Adapts a caller-supplied loader to the shared request flow. The constructor keeps only the
 * registry, the loader, the transcode class and the tracker, and hands them to Request, which does
 * the caching, loading and class check.
 */
package com.app.manager;

import android.content.Context;

import com.app.manager.lifecycle.Engine;
import com.app.manager.lifecycle.RequestTracker;
import com.app.manager.load.model.ModelLoader;

/**
 * A request through a caller's own {@link ModelLoader}; its result is the loaded data as the
 * transcode class, and it fails if the data is not of that class.
 *
 * @param <A> The type of the model.
 * @param <T> The type of data the loader gives.
 * @param <Z> The type of the result.
 */
public class GenericRequest<A, T, Z> extends Request<A, T, Z, GenericRequest<A, T, Z>> {

    // the model and data classes, context, engine and target tracker are not needed to load
    GenericRequest(Context context, RegistryFactory registry, Class<A> modelClass, ModelLoader<A, T> modelLoader,
                   Class<T> dataClass, Class<Z> transcodeClass, RequestTracker requestTracker, Engine engine,
                   RequestManager.TargetRegistry targetTracker) {
        // With no fallback loader, a null return or an exception from the caller's loader leaves
        // the request failed.
        super(registry, modelLoader, null, transcodeClass, requestTracker);
    }
}
