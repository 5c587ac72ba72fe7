package com.dm.dwidm.vmateidm.view;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.dm.dwidm.vmateidm.view";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "dmfa_google_10";
  public static final int VERSION_CODE = 508;
  public static final String VERSION_NAME = "5.08.12011";
}
