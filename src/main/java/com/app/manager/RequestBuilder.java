/*
 * Fixes Request to byte arrays throughout, so the main and fallback loaders chosen from
 * RegistryFactory give a result that needs no conversion.
 */
package com.app.manager;

import android.content.Context;

import com.app.manager.lifecycle.Engine;
import com.app.manager.lifecycle.RequestTracker;
import com.app.manager.load.model.ModelLoader;

/**
 * A request for a model through the loaders registered for its class; its result is the model's
 * bytes (see {@link RegistryFactory}).
 *
 * @param <T> The type of the model.
 */
public class RequestBuilder<T> extends Request<T, byte[], byte[], RequestBuilder<T>> {

    // the model class, context, engine and target tracker are not needed once the loaders are chosen
    RequestBuilder(Class<T> modelClass, ModelLoader<T, byte[]> mainLoader, ModelLoader<T, byte[]> fallbackLoader,
                   Context context, RegistryFactory registry, RequestTracker requestTracker, Engine engine,
                   RequestManager.TargetRegistry targetTracker) {
        // The transcode class is byte[].class, so any byte array a loader returns, even an empty
        // one, completes the request.
        super(registry, mainLoader, fallbackLoader, byte[].class, requestTracker);
    }
}
