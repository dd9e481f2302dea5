package com.altavio.youxuetong;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.altavio.youxuetong";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "app";
  public static final int VERSION_CODE = 81;
  public static final String VERSION_NAME = "2.5.7";
  // Fields from product flavor: app
  public static final boolean LOG_DEBUG = Boolean.parseBoolean("false");
}
