package com.Calnolia;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "io.calnolia.menyyc";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "menyyc";
  public static final int VERSION_CODE = 50;
  public static final String VERSION_NAME = "5.0";
  public static final String project = "calnolia";
  public static final String stage = "production";
  public static final String appname = "100 Men YYC";
  public static final String[] tenant = {"100menyyc"};
  public static final String stripe = "pk_live_XXXXXXXXXXXXXXXXXXXXXXXX";
  public static final String multiApp = "NO";
}
