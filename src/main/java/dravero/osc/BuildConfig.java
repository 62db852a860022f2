package dravero.osc;

public final class BuildConfig {
  public static final String APPLICATION_ID = "lbip.osc";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final int VERSION_CODE = 20250423;
  public static final String VERSION_NAME = "1.0.2";
}
