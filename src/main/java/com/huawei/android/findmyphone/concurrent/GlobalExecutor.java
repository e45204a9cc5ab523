/*
 * Runs SimpleTask work on one shared cached thread pool or on the main looper, as each call's
 * onMainThread flag chooses; the single instance is shared across the whole app.
 */
package com.huawei.android.findmyphone.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's shared executor: background work, or work posted to the main thread.
 */
public final class GlobalExecutor {
    private static final GlobalExecutor INSTANCE = new GlobalExecutor();

    private final ExecutorService background = Executors.newCachedThreadPool();

    private GlobalExecutor() {
    }

    public static GlobalExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(SimpleTask task, boolean onMainThread) {
        if (onMainThread) {
            // A fresh main-looper Handler is made for each call; the task runs only after the main
            // thread finishes its current message.
            new Handler(Looper.getMainLooper()).post(task);
        } else {
            background.execute(task);
        }
    }
}
