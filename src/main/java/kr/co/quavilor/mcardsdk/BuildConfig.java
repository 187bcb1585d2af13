package kr.co.quavilor.mcardsdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "kr.co.quavilor.mcardsdk";
  public static final String BUILD_TYPE = "release";
}
