/*
 * Builds form or multipart bodies and posts them asynchronously through enqueue, which reports
 * through IOkHttpClientCallBack; the GET and image helpers block their caller, so on Android they
 * belong off the main thread. One static client with fixed timeouts serves every call.
 */
package com.megvii.alibaba.door.tsiai;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * HTTP calls of the TS add-on. The async posts call back on an OkHttp thread.
 */
public class OkHttpClientUtil {

    /**
     * Shared by all calls so connections and threads are pooled; connect waits up to 10 s, reads
     * and writes up to 15 s each.
     */
    private static final OkHttpClient sClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .build();

    /**
     * Each request ends in one call to one of these methods.
     */
    public interface IOkHttpClientCallBack {
        void onSuccessful(String backStr);

        void onFailed(String errMsg);
    }

    /**
     * One multipart part: ParamType 2 is a file read from ParamFilePath, any other type sends
     * ParamFilePath as text.
     */
    public static class TsPostParam {
        public int ParamType;
        public String ParamName;
        public String ParamFilePath;
    }

    /**
     * Posts the map as a url-encoded form; values are sent as their string form.
     */
    public static void createAsycHttpPost_FormData(String url, Map<String, Object> form, IOkHttpClientCallBack callBack) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : form.entrySet()) {
            // A null value is sent as the text "null".
            body.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        enqueue(url, body.build(), callBack);
    }

    public static void createAsycHttpPost_FormDataFile(String url, List<TsPostParam> params, IOkHttpClientCallBack callBack) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (TsPostParam param : params) {
            // Type 2 parts are streamed from disk when the request is written, named by the file's
            // last path element.
            if (param.ParamType == 2) {
                File file = new File(param.ParamFilePath);
                body.addFormDataPart(param.ParamName, file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file));
            } else {
                // Text parts carry ParamFilePath's value; a null path becomes the text "null".
                body.addFormDataPart(param.ParamName, String.valueOf(param.ParamFilePath));
            }
        }
        enqueue(url, body.build(), callBack);
    }

    private static void enqueue(String url, RequestBody body, final IOkHttpClientCallBack callBack) {
        Request request;
        try {
            // An invalid URL throws here, before any network work, so onFailed then runs
            // synchronously on the caller's thread, not on an OkHttp thread.
            request = new Request.Builder().url(url).post(body).build();
        } catch (Exception e) {
            callBack.onFailed(message(e));
            return;
        }
        sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Covers connection failures, timeouts and cancellation.
                callBack.onFailed(message(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody responseBody = response.body()) {
                    // The body is read fully before the status is checked, so an error reply's
                    // text is discarded and only "HTTP <code>" reaches onFailed.
                    String text = responseBody == null ? "" : responseBody.string();
                    // isSuccessful means a status of 200 to 299.
                    if (response.isSuccessful()) {
                        callBack.onSuccessful(text);
                    } else {
                        callBack.onFailed("HTTP " + response.code());
                    }
                } catch (IOException e) {
                    callBack.onFailed(message(e));
                }
            }
        });
    }

    /**
     * Synchronous GET with the map as query parameters; returns the body text.
     */
    public static String createHttpGet(String url, Map<String, Object> query) throws IOException {
        // HttpUrl.get throws IllegalArgumentException for a malformed URL; that is not an
        // IOException, so callers catching only IOException will not see it.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, Object> entry : query.entrySet()) {
            builder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }
        try (Response response = sClient.newCall(new Request.Builder().url(builder.build()).build()).execute()) {
            // Non-2xx statuses surface as IOException carrying "HTTP " and the code, e.g. "HTTP
            // 500".
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
            return response.body() == null ? "" : response.body().string();
        }
    }

    /**
     * Synchronous fetch of an image; null on any failure.
     */
    public static Bitmap getBitmapFromUrl(String url) {
        try (Response response = sClient.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) return null;
            // Returns null too when the bytes are not a decodable image.
            return BitmapFactory.decodeStream(response.body().byteStream());
        } catch (Exception e) {
            return null;
        }
    }

    private static String message(Exception e) {
        // Some exceptions have no message; toString still yields the class name.
        return e.getMessage() != null ? e.getMessage() : e.toString();
    }
}
