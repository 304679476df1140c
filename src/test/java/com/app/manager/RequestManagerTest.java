/*
 * Runs RequestManager under Robolectric against files in a temporary folder. It checks which model
 * types can be loaded, how the in-memory cache answers requests and how it is cleared or trimmed.
 * It also checks how requests are held and released by the manager's own calls, by the shared
 * Engine's start, stop and destroy, and by the network coming back. Each test gets a fresh manager
 * built in setUp on its own Engine, and reads results synchronously through get(), which gives
 * null while a request is held back. Caching is detected by rewriting a file after its first load
 * and seeing the old bytes come back.
 */
package com.app.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.app.manager.lifecycle.Engine;
import com.app.manager.signature.ApplicationVersionSignature;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

import zendarel.allah.ramdan.photoframes.greetings.R;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application app;
    private final Engine engine = new Engine();
    private RequestManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = new RequestManager(app, engine, null); // the factory is kept, never read
    }

    /**
     * Each int is cut to its low eight bits by the cast, and the bytes replace whatever the file
     * held. The same file is returned, so a write can be nested directly inside a load call.
     */
    private File write(File file, int... bytes) throws Exception {
        byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            data[i] = (byte) bytes[i];
        }
        return Files.write(file.toPath(), data).toFile();
    }

    @Test
    public void loadsFileStringAndResourceIdThroughRegisteredLoaders() throws Exception {
        File file = write(folder.newFile(), 1, 2, 3);
        assertArrayEquals(new byte[]{1, 2, 3}, manager.loadFile(file).get());
        assertArrayEquals(new byte[]{1, 2, 3}, manager.loadString(file.getPath()).get());
        // not a path: the fallback loader reads it as a URI
        assertArrayEquals(new byte[]{1, 2, 3}, manager.loadString(Uri.fromFile(file).toString()).get());
        // A PNG file starts with one signature byte followed by the ASCII letters P, N and G, so
        // bytes 1 to 3 show that the resource's raw file bytes were returned.
        byte[] png = manager.loadResourceId(R.drawable.ramdan_frame1).get();
        assertEquals("PNG", new String(png, 1, 3));
    }

    @Test
    public void refusesModelTypeWithoutLoader() throws Exception {
        // buildRequest is reached through reflection with setAccessible. Anything it throws comes
        // back wrapped in InvocationTargetException, which is why the cause is checked; Uri has no
        // registered loader.
        Method buildRequest = RequestManager.class.getDeclaredMethod("buildRequest", Class.class);
        buildRequest.setAccessible(true);
        InvocationTargetException e = assertThrows(InvocationTargetException.class,
                () -> buildRequest.invoke(manager, Uri.class));
        assertTrue(e.getCause() instanceof IllegalArgumentException);
    }

    @Test
    public void resourceSignatureFollowsAppVersion() throws Exception {
        String signature = ApplicationVersionSignature.obtain(app);
        // Raises versionCode in the shadow's live PackageInfo, so the second obtain call sees a
        // different version than the first.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode++;
        assertNotEquals(signature, ApplicationVersionSignature.obtain(app));
    }

    @Test
    public void customModelLoaderResultIsTheTranscodeClass() {
        // String::length acts as the model loader, so "four" yields 4, and transcoding to Number,
        // a supertype of Integer, returns it. Asking for String instead yields null for "five!",
        // because an Integer is not a String.
        assertEquals(4, manager.fromModelLoader(String::length, Integer.class).load("four").transcodeTo(Number.class).get());
        assertNull(manager.fromModelLoader(String::length, Integer.class).load("five!").transcodeTo(String.class).get());
    }

    @Test
    public void requestsFollowPauseResumeAndEngineLifecycle() throws Exception {
        File file = write(folder.newFile(), 7);
        // While paused, the request is created but not run, so get() gives null until
        // resumeRequests runs it.
        manager.pauseRequests();
        RequestBuilder<File> request = manager.loadFile(file);
        assertNull(request.get());
        manager.resumeRequests();
        assertArrayEquals(new byte[]{7}, request.get());

        // engine.onStop holds new requests the way a pause does, and onStart runs them. After
        // onDestroy, get() gives null even for a request that had already completed.
        engine.onStop();
        request = manager.loadFile(write(folder.newFile(), 8));
        assertNull(request.get());
        engine.onStart();
        assertArrayEquals(new byte[]{8}, request.get());
        engine.onDestroy();
        assertNull(request.get());
    }

    @Test
    public void failedRequestRestartsWhenConnectionComesBack() throws Exception {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Clears the active network so the request that fails below is left for the connectivity
        // path to restart.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        engine.onStart();
        File file = new File(folder.getRoot(), "later");
        // The file doesn't exist yet when the request is made, so the request fails, and writing
        // the file afterwards doesn't change that stored failure.
        RequestBuilder<File> request = manager.loadFile(file);
        write(file, 9);
        assertNull(request.get());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Restoring the network, broadcasting CONNECTIVITY_ACTION and idling the main looper so
        // the receiver runs restarts the failed request, which now finds the file with its byte 9.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new byte[]{9}, request.get());
    }

    @Test
    public void clearMemoryEmptiesTheCache() throws Exception {
        File file = write(folder.newFile(), 1);
        // The first load caches the content 1, so the rewrite to 2 stays unseen until clearMemory
        // empties the cache.
        manager.loadFile(file);
        write(file, 2);
        assertArrayEquals(new byte[]{1}, manager.loadFile(file).get());
        manager.clearMemory();
        assertArrayEquals(new byte[]{2}, manager.loadFile(file).get());
    }

    @Test
    public void trimMemoryFreesByLevel() throws Exception {
        // Emptied first so that the cache holds exactly a and b, which makes half of it one entry.
        manager.clearMemory();
        File a = write(folder.newFile(), 1);
        File b = write(folder.newFile(), 1);
        manager.loadFile(a);
        manager.loadFile(b);
        write(a, 2);
        write(b, 2);
        manager.trimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW); // keeps all
        assertArrayEquals(new byte[]{1}, manager.loadFile(a).get()); // a is now the most recently used
        manager.trimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN); // drops the least recently used half
        // With two entries, half is one: b, the least recently used, is dropped and reads 2 from
        // disk, while a still gives its cached 1.
        assertArrayEquals(new byte[]{1}, manager.loadFile(a).get());
        assertArrayEquals(new byte[]{2}, manager.loadFile(b).get());
        write(a, 3);
        manager.trimMemory(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND); // drops all
        assertArrayEquals(new byte[]{3}, manager.loadFile(a).get());
    }

    @Test
    public void listenerHearsEveryTrackedRequest() throws Exception {
        List<Request<?, ?, ?, ?>> heard = new ArrayList<>();
        // The listener is told of each request as it is tracked, in creation order, and receives
        // the very objects the caller got back, which assertSame checks.
        manager.setRequestListener(new RequestManager.RequestListener() {
            @Override
            public <T> void onRequestTracked(Request<T, ?, ?, ?> request) {
                heard.add(request);
            }
        });
        RequestBuilder<File> file = manager.loadFile(write(folder.newFile(), 1));
        GenericRequest<String, Integer, Integer> custom =
                manager.fromModelLoader(String::length, Integer.class).load("heard").transcodeTo(Integer.class);
        assertEquals(2, heard.size());
        assertSame(file, heard.get(0));
        assertSame(custom, heard.get(1));
    }

    @Test
    public void offMainThreadRegistersLaterAndRefusesPausing() throws Exception {
        var background = Executors.newSingleThreadExecutor();
        // Built on a background thread, the manager is only registered with the engine once the
        // main looper idles. So the first onStop misses it and its load completes, while the
        // onStop after the idle holds its next load.
        RequestManager made = background.submit(() -> new RequestManager(app, engine, null)).get();
        engine.onStop(); // made is not registered yet
        assertArrayEquals(new byte[]{5}, made.loadFile(write(folder.newFile(), 5)).get());
        shadowOf(Looper.getMainLooper()).idle();
        engine.onStop();
        assertNull(made.loadFile(write(folder.newFile(), 6)).get());

        // pauseRequests called off the main thread throws IllegalStateException, which the Future
        // rethrows wrapped in ExecutionException.
        ExecutionException e = assertThrows(ExecutionException.class, () -> background.submit(made::pauseRequests).get());
        assertTrue(e.getCause() instanceof IllegalStateException);
        background.shutdown();
    }
}
