// Written by hand in place of the BuildConfig that the Android Gradle build generates.
package com.lorrozo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lorrozo";
  public static final String FLAVOR = "development";
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = true;
  public static final boolean IS_HERMES_ENABLED = true;
}
