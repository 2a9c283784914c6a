package com.fentalix.shtp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.fentalix.shtp";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 451;
  public static final String VERSION_NAME = "4.5.1";


    public static final boolean isReleaseServer = true;
    public static final boolean isLogDebug = false;
    public static final boolean showUmengLog = false;
    public static final int loginUserType = 3;
}
