/*
 * A per-context source of loaders; RegistryFactory keeps these as lambdas and calls build each
 * time a loader is looked up.
 */
package com.app.manager.lifecycle;

import android.content.Context;

import com.app.manager.load.model.ModelLoader;

/**
 * Builds a {@link ModelLoader} for a context.
 *
 * @param <A> The type of the model.
 * @param <T> The type of data the loader gives.
 */
public interface ModelLoaderFactory<A, T> {

    ModelLoader<A, T> build(Context context);
}
