package com.huawei.phoneservice.faq.base;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.huawei.phoneservice.faq.base";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1000010100;
    public static final String VERSION_NAME = "10.0.1.100";
    public static final boolean IS_CONSUMER = true;
    public static final boolean IS_LOG = false;
    public static final String SDK_VERSION = "10.0.1.100";
    public static final String SERVER_BASE_URL = "";
    public static final String SERVER_SEARCH_LOG_URL = "";

    public static final String UPLOAD_LOG_SERVER_URL = "";
}
