package com.zalralor.devpackage;

@SuppressWarnings("all")
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.sampleclient.app_23335";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "6.24.00";
  public static final int VERSION_CODE = 1641909087;
  public static final String DOMAIN = "platform.example";
}
