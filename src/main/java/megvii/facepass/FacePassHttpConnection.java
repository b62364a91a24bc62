/*
 * Sends one blocking HTTP request with a form-encoded body and returns the response body decoded
 * as UTF-8. It returns the errorRet string instead when the URL is malformed, an I/O error occurs
 * or the status is not 200. The auto-sync thread compares the result with errorRet to tell a
 * failure from a reply, and changeInputStream drains whichever stream the status selects.
 */
package megvii.facepass;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FacePassHttpConnection {
	private final static String DEBUG_TAG = "FacePassHttpConnection";
	/**
	 * Sentinel that callers compare with equals to detect failure.
	 */
	public static final String errorRet = "error";
	/**
	 * Connect timeout in milliseconds, applied to opening the connection only.
	 */
	private static final int CONNECTIONTIMEOUT = 3000;


	public static String httpConnection(String httpUrl, String contentParams, String method) {
		String ret = errorRet;
		URL url;
		try {
			url = new URL(httpUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			Log.e(DEBUG_TAG, "url changing exception " + e.getMessage());
			return ret;
		}
		HttpURLConnection connection = null;
		InputStream respIS = null;
		OutputStream reqOS = null;
		try {
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(CONNECTIONTIMEOUT);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// The length is the body's byte count in the default charset, the same encoding used
			// for the write below, so the header and the body agree.
			connection.setRequestProperty("Content-Length", String.valueOf(contentParams.getBytes().length));
			connection.setRequestMethod(method);
			reqOS = connection.getOutputStream();
			reqOS.write(contentParams.getBytes());

			// getResponseCode completes the exchange and waits for the status. For non-200 codes
			// the error body is only logged, and ret stays errorRet.
			int responseCode = connection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				respIS = connection.getInputStream();
				ret = changeInputStream(respIS, "UTF-8");
			} else {
				respIS = connection.getErrorStream();
				String errorCode = String.valueOf(responseCode);
				String errorInfo = changeInputStream(respIS, "UTF-8");
				Log.e(DEBUG_TAG, "error code: " + errorCode);
				Log.e(DEBUG_TAG, "error message: " + errorInfo);
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(DEBUG_TAG, "http exception " + e.getMessage());
		}
		return ret;

	}

	/**
	 * Reads the stream into memory in 1024-byte chunks and decodes once at the end, so multi-byte
	 * characters split across chunks still decode correctly. A null stream, which getErrorStream
	 * can return, yields errorRet.
	 */
	private static String changeInputStream(InputStream is, String encode) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		int len = 0;
		String result = errorRet;
		if (is != null) {
			try {
				while ((len = is.read(data)) != -1) {
					stream.write(data, 0, len);
				}
				result = new String(stream.toByteArray(), encode);
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(DEBUG_TAG, "change inputStream exception " + e.getMessage());
			}

		}
		return result;
	}

}
