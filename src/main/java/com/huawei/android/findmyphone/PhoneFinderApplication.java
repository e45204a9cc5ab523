package com.huawei.android.findmyphone;

import android.app.Application;

/**
 * The application: every part of the app reaches its context here.
 */
public class PhoneFinderApplication extends Application {
    private static PhoneFinderApplication instance;

    public static PhoneFinderApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppContext.getInstance().setAppContext(this);
    }
}
