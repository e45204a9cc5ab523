package com.huawei.secure.android.common.strongbox;

public final class BuildConfig {
    public static final boolean DEBUG = false;

    public static final String APPLICATION_ID = "com.huawei.secure.android.common.strongbox";

    public static final String BUILD_TYPE = "release";

    public static final String FLAVOR = "";

    public static final int VERSION_CODE = 113303;

    public static final String VERSION_NAME = "1.1.3.303";
}
