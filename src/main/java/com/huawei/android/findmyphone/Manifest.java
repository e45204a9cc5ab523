/*
 * Declares the name of the app's custom permission as a constant.
 */
package com.huawei.android.findmyphone;

public final class Manifest {
    public static final class permission {
        public static final String bussiness = "com.huawei.android.findmyphone.permission.bussiness";
    }

}
