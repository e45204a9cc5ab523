package com.huawei.android.findmyphone.concurrent;

/**
 * A piece of work handed to {@link GlobalExecutor}.
 */
public abstract class SimpleTask implements Runnable {
    public abstract void call();

    @Override
    public void run() {
        call();
    }
}
