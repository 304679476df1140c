package com.app.manager.load.model;

/**
 * Gives the data for a model.
 *
 * @param <A> The type of the model.
 * @param <T> The type of data given.
 */
public interface ModelLoader<A, T> {

    /** Returns the model's data; a null return or an exception fails the request. */
    T load(A model) throws Exception;
}
