package org.fenvedor.android.executable;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "io.github.portemonnitro.portemon";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "embedNoRecord";
  public static final int VERSION_CODE = 20;
  public static final String VERSION_NAME = "0.1.0";
  public static final String FLAVOR_mode = "embed";
  public static final String FLAVOR_recording = "noRecord";
}
