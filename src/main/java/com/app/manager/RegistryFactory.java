/*
 * Holds two fixed tables of loader factories, filled once when the class loads, and one shared
 * in-memory cache. Callers pick a main and a fallback loader by model class through the static
 * getters, and each lookup builds a new loader for the given context. Requests read and write the
 * cache through get and put, keyed by model and signature, while clearMemory and trimMemory drop
 * entries. All cache access is synchronized on the single instance that create hands out.
 */
package com.app.manager;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.net.Uri;

import com.app.manager.lifecycle.ModelLoaderFactory;
import com.app.manager.load.model.ModelLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The application's registry: the default {@link ModelLoader}s by model class, and the loaded data
 * held in memory by model and signature. The default loaders give bytes: a File's contents, a String
 * path's contents (else those of the content, file or android.resource URI it names) and a resource
 * id's raw contents.
 */
public class RegistryFactory {

    /**
     * Keyed by the exact model class, and lookup uses Class equality, so a subclass of File finds
     * no loader.
     */
    private static final Map<Class<?>, ModelLoaderFactory<?, byte[]>> MAIN = new HashMap<>();
    private static final Map<Class<?>, ModelLoaderFactory<?, byte[]>> FALLBACK = new HashMap<>();
    private static RegistryFactory registry;

    static {
        MAIN.put(File.class, (ModelLoaderFactory<File, byte[]>) context -> file -> read(new FileInputStream(file)));
        // A String is first opened as a file path; if that throws, the request moves on to the URI
        // loader below for the same string.
        MAIN.put(String.class, (ModelLoaderFactory<String, byte[]>) context -> path -> read(new FileInputStream(path)));
        // Integer models are raw resource ids, resolved against the context the loader was built
        // with.
        MAIN.put(Integer.class, (ModelLoaderFactory<Integer, byte[]>) context -> id -> read(context.getResources().openRawResource(id)));
        FALLBACK.put(String.class, (ModelLoaderFactory<String, byte[]>) context -> uri -> read(context.getContentResolver().openInputStream(Uri.parse(uri))));
    }

    // least recently used first
    private final Map<Object, Object> memory = new LinkedHashMap<>(16, 0.75f, true);

    public static synchronized RegistryFactory create(Context context) {
        if (registry == null) {
            registry = new RegistryFactory();
        }
        return registry;
    }

    /** The main loader registered for the model class, or null if none. */
    public static <T> ModelLoader<T, byte[]> getModelLoader(Class<T> modelClass, Context context) {
        return build(MAIN.get(modelClass), context);
    }

    /** The loader used when the main one fails, or null if none. */
    public static <T> ModelLoader<T, byte[]> getFallbackModelLoader(Class<T> modelClass, Context context) {
        return build(FALLBACK.get(modelClass), context);
    }

    @SuppressWarnings("unchecked")
    private static <T> ModelLoader<T, byte[]> build(ModelLoaderFactory<?, byte[]> factory, Context context) {
        // The cast is unchecked: each table pairs a class with a factory for that same model type,
        // so the loader matches modelClass.
        return factory == null ? null : (ModelLoader<T, byte[]>) factory.build(context);
    }

    private static byte[] read(InputStream in) throws IOException {
        // The stream is closed even when a read throws, and the IOException reaches the loader's
        // caller.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies in 8192-byte chunks until read returns -1; a 20,000-byte file can take reads
            // of 8192, 8192 and 3616 bytes.
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    synchronized Object get(Object key) {
        return memory.get(key);
    }

    synchronized void put(Object key, Object data) {
        memory.put(key, data);
    }

    public synchronized void clearMemory() {
        memory.clear();
    }

    /**
     * Frees memory by the level of {@link ComponentCallbacks2}: all of it once the app is in the
     * background list, the least recently used half when its UI is hidden or memory is critical.
     */
    public synchronized void trimMemory(int level) {
        if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
            memory.clear();
        } else if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            Iterator<Object> keys = memory.keySet().iterator();
            // Removes size / 2 keys from the front, the least recently used: with 5 entries, 2 go;
            // with 1 entry, none.
            for (int n = memory.size() / 2; n > 0; n--) {
                keys.next();
                keys.remove();
            }
        }
    }
}
