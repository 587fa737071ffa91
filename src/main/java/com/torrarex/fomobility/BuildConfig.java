package com.torrarex.fomobility;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.torrarex.fomobility";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 42;
  public static final String VERSION_NAME = "1.21.4";
  public static final String COMPANY_DOMAIN = "portal.example";
}
