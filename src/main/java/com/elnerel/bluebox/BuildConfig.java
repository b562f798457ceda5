package com.elnerel.bluebox;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.elnerel.bluebox";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "小米应用市场";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1";
}
