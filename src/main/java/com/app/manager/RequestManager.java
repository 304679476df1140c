/*
 * Creates load requests for one lifecycle owner and keeps them under one shared RequestTracker,
 * Engine and registry. Each builder from buildRequest or ModelRequestBuilder goes through
 * TargetRegistry.track, so an optional RequestListener hears of it before the caller gets it. The
 * manager registers itself with the Engine to receive lifecycle calls: onStart resumes the
 * tracker, onStop pauses it and onDestroy clears it. A ConnectivityCallback holding the same
 * tracker restarts requests when the network comes back. Pause and resume must run on the main
 * thread.
 */
package com.app.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.app.manager.lifecycle.ConnectivityMonitor;
import com.app.manager.lifecycle.Engine;
import com.app.manager.lifecycle.Lifecycle;
import com.app.manager.lifecycle.ModelLoaderFactory;
import com.app.manager.lifecycle.RequestManagerFactory;
import com.app.manager.lifecycle.RequestTracker;
import com.app.manager.load.model.ModelLoader;
import com.app.manager.signature.ApplicationVersionSignature;
import com.app.manager.util.Util;

import java.io.File;

/**
 * 请求的管理
 */
public class RequestManager implements Lifecycle {

    /**
     * Application context, so no builder or request made here keeps the passed-in context alive.
     */
    private final Context appContext;
    private final Engine engine;
    private final ModelLoaderFactory loader;
    private final RequestTracker requestTracker;
    private final RegistryFactory registry;
    private final TargetRegistry targetTracker;
    /**
     * Read each time TargetRegistry.track runs, so setting it later only affects builders created
     * afterwards; null means no one is told.
     */
    private RequestListener listener;

    /**
     * 创建RequestManager
     *
     * @param context 上下文
     * @param loader  加载器
     */
    public RequestManager(Context context, Engine engine, ModelLoaderFactory loader) {
        this(context, engine, loader, new RequestTracker(), new RequestManagerFactory());
    }

    /**
     * Package-private so a caller can supply its own tracker and factory; the public constructor
     * passes new ones.
     */
    RequestManager(Context context, Engine engine, ModelLoaderFactory loader, RequestTracker requestTracker, RequestManagerFactory requestManagerFactory) {
        this.appContext = context.getApplicationContext();
        this.engine = engine;
        this.loader = loader;
        this.requestTracker = requestTracker;
        this.registry = RegistryFactory.create(context);
        this.targetTracker = new TargetRegistry();
        // The callback gets the tracker, not the manager, so connectivity changes reach every
        // request this manager tracks.
        final ConnectivityMonitor connectivityMonitor = requestManagerFactory.build(context, new ConnectivityCallback(
                requestTracker));

        // register this manager on the main thread
        if (Util.isOnBackgroundThread()) {
            // Off the main thread, registering the manager is posted to the main looper, so it
            // happens later, after the connectivity monitor below is already registered.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    engine.register(RequestManager.this);
                }
            });
        } else {
            engine.register(this);
        }
        engine.register(connectivityMonitor);
    }

    /**
     * Looks up a main and a fallback loader for the class and fails only if both are missing;
     * either one alone is enough to build the request.
     */
    private <T> RequestBuilder<T> buildRequest(Class<T> requestClass) {
        ModelLoader mainLoader = RegistryFactory.getModelLoader(requestClass, appContext);
        ModelLoader fallbackLoader = RegistryFactory.getFallbackModelLoader(requestClass, appContext);
        // A null requestClass skips this check, so a builder can be made with no loaders; the as*
        // methods always pass a real class.
        if (requestClass != null && mainLoader == null && fallbackLoader == null) {
            throw new IllegalArgumentException("Unknown type " + requestClass + ". You must provide a Model of a type for"
                    + " which there is a registered ModelLoader, if you are using a custom model, you must first call"
                    + " Glide#register with a ModelLoaderFactory for your custom model class");
        }

        // The builder shares this manager's tracker, engine and TargetRegistry, so pausing or
        // clearing here reaches it.
        return targetTracker.track(new RequestBuilder<>(requestClass, mainLoader, fallbackLoader, appContext, registry, requestTracker, engine, targetTracker));
    }

    /**
     * Unchecked cast from getClass; a null model gives a null class rather than an exception.
     */
    private static <T> Class<T> getModelClass(T model) {
        return model != null ? (Class<T>) model.getClass() : null;
    }

    /**
     * Returns a request builder that loads data from the given {@link File}.
     *
     * @see #asFile()
     */
    public RequestBuilder<File> loadFile(File file) {
        return asFile().load(file);
    }

    /**
     * Returns a request builder to load the given {@link Integer} resource id.
     *
     * @see #asResourceId()
     */
    public RequestBuilder<Integer> loadResourceId(Integer resourceId) {
        return asResourceId().load(resourceId);
    }

    /**
     * Returns a request builder that loads data from the given {@link String}.
     *
     * @see #asString()
     */
    public RequestBuilder<String> loadString(String string) {
        return asString().load(string);
    }

    /**
     * 自定义加载模式. Builds requests that use the given {@link ModelLoader}.
     *
     * @param modelLoader The model loader to use
     * @param dataClass   The class of data that should be loaded.
     * @param <A>         The type of the model.
     * @param <T>         The type of data that will be loaded.
     * @return A ModelRequestBuilder that can be used to further customize the request.
     */
    public <A, T> ModelRequestBuilder<A, T> fromModelLoader(ModelLoader<A, T> modelLoader, Class<T> dataClass) {
        return new ModelRequestBuilder<>(modelLoader, dataClass);
    }

    /**
     * Clears the memory held by the registry.
     */
    public void clearMemory() {
        registry.clearMemory();
    }

    /**
     * Passes the level through unchanged; how much memory is freed for each level is up to the
     * registry.
     */
    public void trimMemory(int level) {
        registry.trimMemory(level);
    }

    /**
     * Throws if called off the main thread, which also holds for onStop since it calls this.
     */
    public void pauseRequests() {
        Util.assertMainThread();
        requestTracker.pauseRequests();
    }

    public void resumeRequests() {
        Util.assertMainThread();
        requestTracker.resumeRequests();
    }

    @Override
    public void onStart() {
        resumeRequests();
    }

    @Override
    public void onStop() {
        pauseRequests();
    }

    /**
     * Unlike pause and resume, this step makes no main-thread check.
     */
    @Override
    public void onDestroy() {
        requestTracker.clearRequests();
    }

    /**
     * Returns a request builder for {@link String} models.
     *
     * @see #loadString(String)
     */
    public RequestBuilder<String> asString() {
        return buildRequest(String.class);
    }

    /**
     * Returns a request builder for {@link File} models.
     *
     * @see #loadFile(File)
     */
    public RequestBuilder<File> asFile() {
        return buildRequest(File.class);
    }

    /**
     * Returns a request builder for {@link Integer} resource ids, signed with the
     * {@link ApplicationVersionSignature}.
     *
     * @see #loadResourceId(Integer)
     */
    public RequestBuilder<Integer> asResourceId() {
        // Same as the other as* builders but adds a signature taken from the application context
        // before the caller sees the builder.
        return buildRequest(Integer.class).signature(ApplicationVersionSignature.obtain(appContext));
    }

    /**
     * Sets the listener that hears of every request this manager tracks.
     */
    public void setRequestListener(RequestListener listener) {
        this.listener = listener;
    }

    /**
     * 追踪请求
     */
    class TargetRegistry {

        /**
         * Returns the same object it was given, so calls can wrap a constructor inline as
         * buildRequest and transcodeTo do.
         */
        public <A, X extends Request<A, ?, ?, ?>> X track(X request) {
            if (listener != null) {
                listener.onRequestTracked(request);
            }
            return request;
        }
    }

    // 监听器
    public interface RequestListener {
        <T> void onRequestTracked(Request<T, ?, ?, ?> request);
    }

    /**
     * 网络连接变化监听器
     */
    private static class ConnectivityCallback implements ConnectivityMonitor.ConnectivityListener {
        /**
         * A static class, so it keeps only the tracker and no reference to the manager.
         */
        private final RequestTracker requestTracker;

        public ConnectivityCallback(RequestTracker requestTracker) {
            this.requestTracker = requestTracker;
        }

        @Override
        public void onConnectivityChanged(boolean isConnected) {
            // Losing the connection does nothing; requests are only restarted when it comes back.
            if (isConnected) {
                requestTracker.restartRequests();
            }
        }
    }

    /**
     * A request builder for building requests for a particular model type.
     * 请求构建器
     *
     * @param <A> The type of the model the request builder will fetch data for.
     * @param <T> The type of data that will be loaded.
     */
    public final class ModelRequestBuilder<A, T> {
        private final ModelLoader<A, T> modelLoader;
        private final Class<T> dataClass;

        /**
         * Inner class, so requests built here share the outer manager's context, registry, tracker
         * and engine.
         */
        ModelRequestBuilder(ModelLoader<A, T> modelLoader, Class<T> dataClass) {
            this.modelLoader = modelLoader;
            this.dataClass = dataClass;
        }

        public LoadRequest load(A model) {
            return new LoadRequest(model);
        }

        public final class LoadRequest {
            private final A model;
            private final Class<A> modelClass;
            /**
             * Set to true in the only constructor, so every request from transcodeTo is loaded as
             * soon as it is built.
             */
            private final boolean shouldLoad;

            LoadRequest(A model) {
                this.shouldLoad = true;
                this.model = model;
                this.modelClass = getModelClass(model);
            }

            // 请求构建
            public <Z> GenericRequest<A, T, Z> transcodeTo(Class<Z> transcodeClass) {
                // Tracked before loading, so a listener hears of the request before load runs; a
                // null model is passed with a null modelClass.
                GenericRequest<A, T, Z> request = targetTracker.track(new GenericRequest<>(appContext, registry, modelClass, modelLoader, dataClass, transcodeClass, requestTracker, engine, targetTracker));
                if (shouldLoad)
                    request.load(model);
                return request;
            }
        }
    }
}
