package com.jalmenix.tiansui;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jalmenix.tiansui";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "simple";
  public static final int VERSION_CODE = 14;
  public static final String VERSION_NAME = "1.2.11";
}
