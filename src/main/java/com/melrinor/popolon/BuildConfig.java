package com.melrinor.popolon;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.melrinor.popolon";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "schemeRelease";
  public static final int VERSION_CODE = 102;
  public static final String VERSION_NAME = "7.12.35";
}
