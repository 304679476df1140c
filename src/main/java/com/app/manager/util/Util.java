/*
 * Thread checks that compare the current thread's Looper with the main one.
 */
package com.app.manager.util;

import android.os.Looper;

public final class Util {

    public static boolean isOnBackgroundThread() {
        // A thread with no Looper gets null here, which differs from the main looper and so counts
        // as background.
        return Looper.myLooper() != Looper.getMainLooper();
    }

    /** Throws {@link IllegalStateException} unless called on the main thread. */
    public static void assertMainThread() {
        if (isOnBackgroundThread()) {
            throw new IllegalStateException("You must call this method on the main thread");
        }
    }
}
