package top.haider.hayzone;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "top.haider.hayzone";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "web";
  public static final int VERSION_CODE = 25;
  public static final String VERSION_NAME = "1.3.2";
  public static final boolean STORE = false;
}
