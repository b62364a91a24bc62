/*
 * Obtains and checks a device license. getAuth initializes the native license manager, then on a
 * new thread builds a request, posts it to the given server and hands the reply to the license
 * manager, reporting the outcome through a callback. getAuthStatus reads the stored expiry from
 * the same manager, keyed by the same fixed version string.
 */
package megvii.facepass.auth;

import android.util.Log;

import java.net.URLEncoder;

import megvii.facepass.FacePassHttpConnection;
import megvii.facepass.FacePassLicenseManagerNative;

public class FacePassAuth {

    private final static String DEBUG_TAG = "FacePassAuth";

    static {
        System.loadLibrary("MegviiLicenseManager-0.3.1");
    }

    private static final int MG_RETCODE_OK = 0;

    public static final int FacePassAuth_DURATION_30DAYS = 30;
    public static final int FacePassAuth_DURATION_36500DAYS = 36500;

    private static String url = "/sdk/v3/auth";
    private static String version = "MegviiFacePass 2.0.0A";

    public static boolean getAuthStatus() {
        // Expiry comes back in seconds and is scaled to milliseconds; zero means none is stored
        // and counts as unauthorized.
        long timestamp = 1000L * FacePassLicenseManagerNative.getExpireTime(version);
        if (0 != timestamp) {
            long milliseconds = 1000;
            // The one-second margin makes the license read as expired slightly early. With an
            // expiry of 5000 ms and a clock of 4500 ms, 5500 exceeds 5000 and the result is false.
            long nowTime = System.currentTimeMillis() + milliseconds;
            return nowTime<=timestamp;
        } else {
            return false;
        }
    }

    public static void getAuth(String ip, String key, String secret, final GetAuthResultCallback resultCallback, boolean ifHaveSdcard) {
        // Init runs on the calling thread before the worker starts, so the manager is set up
        // before getContext is called.
        FacePassLicenseManagerNative.Init(ifHaveSdcard);
        final String requestIp = ip;
        final String requestKey = key;
        final String requestSecret = secret;
        final int duration_buffer = FacePassAuth_DURATION_30DAYS;
        // The same 30-day value goes to getContext and to the auth_duration field, so the two
        // always agree.
        final int duration = duration_buffer;
        Log.d("Duration = ", String.valueOf(duration));

        new Thread() {
            @Override
            public void run() {
                String info = FacePassLicenseManagerNative.getContext(version, duration);

                // Returns without calling resultCallback, so the caller gets no answer in this
                // case.
                if (info == null) {
                    Log.e("FacePassAuth", "getContext failed!");
                    return;
                }

                String params = "";
                try {
                    params = "auth_msg=" + URLEncoder.encode(info, "UTF-8")
                            + "&auth_duration=" + URLEncoder.encode(String.valueOf(duration), "UTF-8")
                            + "&api_key=" + URLEncoder.encode(requestKey, "UTF-8")
                            + "&api_secret=" + URLEncoder.encode(requestSecret, "UTF-8");
                } catch (Exception e) {
                    // If encoding fails, params stays empty and the request is still sent.
                    e.printStackTrace();
                }

                String requestParams = params;
                String finalurl;
                if(requestIp.matches("(https:|http:)//.*")) {
                    finalurl = requestIp + url;
                }
                else{
                    finalurl = "http://"+requestIp+url;
                }
                String successStr = FacePassHttpConnection.httpConnection(finalurl,
                        requestParams, "POST");
                // The connection helper signals failure with the literal string error; any other
                // reply is handed to setLicense. The callback runs on this worker thread, not the
                // caller's.
                if (!"error".equals(successStr)) {
                    int isSuccess = FacePassLicenseManagerNative.setLicense(successStr);
                    if (isSuccess == MG_RETCODE_OK) {
                        Log.d("FacePassAuth", "auth success");
                        resultCallback.onGetAuthResult(true);
                    } else {
                        Log.d("FacePassAuth", "auth fail " + isSuccess);
                        resultCallback.onGetAuthResult(false);
                    }
                } else {
                    Log.e("FacePassAuth", "auth fail error");
                    resultCallback.onGetAuthResult(false);
                }
            }
        }.start();
    }

    public interface GetAuthResultCallback {

        void onGetAuthResult(boolean authResult);
    }

}
