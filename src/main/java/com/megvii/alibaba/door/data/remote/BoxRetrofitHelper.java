/*
 * Builds an OkHttp client and a Retrofit BoxApis service and wraps each box endpoint in a call
 * that the caller executes. init() must run before any request method, because apiService stays
 * null until then. The base URL is read from AbstractUrlConstants.sSelectedBoxHost only during
 * init(), so a later host change takes effect only after init() runs again.
 */
package com.megvii.alibaba.door.data.remote;

import com.megvii.alibaba.door.core.AbstractFaceConfig;
import com.megvii.alibaba.door.data.remote.request.PasswordRequest;
import com.megvii.alibaba.door.data.remote.request.SendSwitchStatusRequest;
import com.megvii.alibaba.door.data.remote.response.BaseKoalaResponse;
import com.megvii.alibaba.door.data.remote.response.FMPRecognizeResponse;
import com.megvii.alibaba.door.data.remote.response.PasswordResponse;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class BoxRetrofitHelper {

    private OkHttpClient okHttpClient = null;
    private BoxApis apiService = null;
    private static final String GET_METHOD = "GET";
    private boolean isInit = false;

    @Inject
    public BoxRetrofitHelper() {
    }

    public void init() {
        initOkHttp();
        isInit = true;
        apiService = getApiService();
    }

    /**
     * Reports readiness from apiService rather than the isInit flag.
     */
    public boolean isInit() {
        return apiService != null;
    }

    private void initOkHttp() {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLogger());
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        httpClient.addInterceptor(logging);

        // Sets a fixed user-agent header on every request and rebuilds it with the same method and
        // body.
        Interceptor commonInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                Request.Builder requestBuilder = original.newBuilder();

                requestBuilder.header("user-agent", "Koala Admin");

                requestBuilder.method(original.method(), original.body());
                Request request = requestBuilder.build();
                Response response = chain.proceed(request);
                if (!GET_METHOD.equals(request.method())) {
                    request.body().contentLength();
                }

                return response;
            }
        };
        // Registered both as an application and as a network interceptor, so the header is applied
        // at both levels of the chain.
        httpClient.addInterceptor(commonInterceptor);
        httpClient.addNetworkInterceptor(commonInterceptor);

        httpClient.connectTimeout(20, TimeUnit.SECONDS);
        httpClient.readTimeout(60, TimeUnit.SECONDS);
        httpClient.writeTimeout(60, TimeUnit.SECONDS);

        // A failed connection is retried by OkHttp, within the 20-second connect timeout set
        // above.
        httpClient.retryOnConnectionFailure(true);

        okHttpClient = httpClient.build();
    }

    private BoxApis getApiService() {

        // Retrofit rejects a null base URL or one whose path does not end in a slash, so
        // sSelectedBoxHost must be set before init().
        Retrofit myRetrofit = new Retrofit.Builder()
                .baseUrl(AbstractUrlConstants.sSelectedBoxHost)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        return myRetrofit.create(BoxApis.class);
    }

    public Call<FMPRecognizeResponse> requestRecognize(byte[] img, String screenToken) {
        RequestBody imgReq = RequestBody.create(MediaType.parse("application/otcet-stream"), img);
        // The image bytes are sent as a form-data part named image with the file name pic.png.
        MultipartBody.Part partFile = MultipartBody.Part.createFormData("image", "pic.png", imgReq);
        RequestBody screenTokenReq = RequestBody.create(MediaType.parse("multipart/form-data"), screenToken);
        // With liveness enabled the configured liveness threshold is sent; otherwise the literal
        // "10" is sent.
        RequestBody fmpThreshold = RequestBody.create(MediaType.parse("multipart/form-data"),
                AbstractFaceConfig.sLivenessEnable ? String.valueOf(AbstractFaceConfig.sLivenessThreshold2) : "10");
        return apiService.recognize(screenTokenReq,fmpThreshold, partFile);
    }

    public Call<PasswordResponse> requestPassword(String pwd, String token){
        return apiService.requestPassword(new PasswordRequest(pwd,token));
    }

    public Call<BaseKoalaResponse> sendSwitcherStatus(boolean open , String token){
        return apiService.sendSwitcherStatus(new SendSwitchStatusRequest(open,token));
    }


    /**
     * Uses the same switcher_status endpoint, passing the alarm flag where sendSwitcherStatus
     * passes the open flag.
     */
    public Call<BaseKoalaResponse> sendDoorDismantleMseeage(boolean alarm , String token){
        return apiService.sendSwitcherStatus(new SendSwitchStatusRequest(alarm,token));
    }

}
