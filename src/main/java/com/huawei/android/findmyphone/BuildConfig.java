package com.huawei.android.findmyphone;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.huawei.android.findmyphone";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "online";
  public static final int VERSION_CODE = 110000305;
  public static final String VERSION_NAME = "11.0.0.305";
}
