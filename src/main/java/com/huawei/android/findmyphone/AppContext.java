/*
 * Holds one process-wide Context in a lazily created singleton; setAppContext must be called
 * before getAppContext, which otherwise returns null.
 */
package com.huawei.android.findmyphone;

import android.content.Context;

/**
 * global static application resource
 */
public class AppContext {
    private Context mContext;

    public static AppContext getInstance() {
        return InstanceHolder.instance;
    }

    public void setAppContext(Context context) {
        this.mContext = context;
    }

    public Context getAppContext() {
        return this.mContext;
    }

    static class InstanceHolder {
        private static AppContext instance = new AppContext();
    }

}
