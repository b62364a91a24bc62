/*
 * Loads two native libraries when the class is first used and declares license calls that are
 * implemented in native code.
 */
package megvii.facepass;

public class FacePassLicenseManagerNative {

    static {
        System.loadLibrary("facepassandroid");
        System.loadLibrary("MegviiLicenseManager-0.3.1");
    }

    public static native String Init(boolean debug);

    public static native int setLicense(String license);

    public static native String getContext(String licenseInfo, int size);

    public static native long getExpireTime(String type);

}
