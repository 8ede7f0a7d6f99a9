package com.calnetix.gcamtour;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.calnetix.gcamtour";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "gcat";
  public static final int VERSION_CODE = 7;
  public static final String VERSION_NAME = "2.0";
  public static final boolean IS_AUSTRALIA = false;
}
