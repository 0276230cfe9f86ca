package com.evvirex.sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String LIBRARY_PACKAGE_NAME = "com.evvirex.sdk";

  public static final String BUILD_TYPE = "release";

  public static final String OM_VERSION = "1.0";

  public static final String VERSION = "1.4.0";
}
