package uni.dcloud.io.uniplugin_device_module;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "uni.dcloud.io.uniplugin_device_module";
  public static final String BUILD_TYPE = "debug";
}
