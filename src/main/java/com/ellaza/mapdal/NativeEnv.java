/*
 * Loads the native mapdal library on the first init call and records the calling thread, so other
 * code can refuse calls made from any other thread.
 */
package com.ellaza.mapdal;

public final class NativeEnv {
    private static Thread mMainThread;

    public static synchronized void init() {
        if (mMainThread == null) {
            System.loadLibrary("mapdal");
        }
        // This is set on every call, so a later init from another thread moves the main thread
        // there without loading the library again.
        mMainThread = Thread.currentThread();
    }

    public static boolean isInited() {
        return mMainThread != null;
    }

    public static void enforceMainThread() {
        if (Thread.currentThread() != mMainThread) {
            throw new IllegalStateException("Not on the main thread of NativeEnv!");
        }
    }
}
