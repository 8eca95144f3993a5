/*
 * Holds fixed build constants for this library: package name, build type, version name, version
 * code and debug flag.
 */
package com.raltevo.android.tools;

public final class BuildInfo {
  public static final String libraryPackageName = "com.raltevo.android.tools";
  public static final String buildType = "release";
  public static final String versionName = "7.2216.0";
  public static final int versionCode = 68;
  public static final boolean debug = false;
}
