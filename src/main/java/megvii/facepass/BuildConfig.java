package megvii.facepass;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "megvii.facepass";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "month";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final boolean cipherAuth = false;
  public static final int authDuration = 30;
  public static final boolean gemaltoAuth = false;
}
