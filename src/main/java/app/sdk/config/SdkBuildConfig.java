/*
 * Compile-time constants for the SDK build: debug and logging flags switched off, release build
 * type, product flavor, package identifiers, version code and name, and the base service address.
 */
package app.sdk.config;

public final class SdkBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.meta.android.mpg.cm";

  @Deprecated
  public static final String LEGACY_APPLICATION_ID = "com.meta.android.mpg.cm";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "product";
  public static final int VERSION_CODE = 1000600;
  public static final String VERSION_NAME = "v1.0.6";
  public static final boolean ENABLE_LOG = false;
  public static final String BASE_URL = "https://www.sdk-portal.example/";
}
