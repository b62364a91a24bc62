/*
 * Builds and holds the Retrofit client for the Koala server, and wraps each KoalaApis endpoint in
 * a method that returns a Call that has not been run yet. init first builds an OkHttpClient with
 * logging, header injection, timeouts and redirects turned off, then builds a Retrofit service on
 * top of that client; isInit reports whether init has run. A cookie passed to setCookie is stored
 * in a field that the interceptor reads on every request, so it takes effect without rebuilding
 * the client. reset drops the service and the cookie, so init must run again before any request
 * method, since they all call through apiService.
 */
package com.megvii.alibaba.door.data.remote;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.megvii.alibaba.door.core.AbstractFaceConfig;
import com.megvii.alibaba.door.data.remote.request.ControlOpenDoorBody;
import com.megvii.alibaba.door.data.remote.request.EventUploadRequestBody;
import com.megvii.alibaba.door.data.remote.request.KoalaDoorInfoRequestBody;
import com.megvii.alibaba.door.data.remote.request.KoalaLoginRequestBody;
import com.megvii.alibaba.door.data.remote.request.RemoteParamsSettingRequestBody;
import com.megvii.alibaba.door.data.remote.request.UploadLogStatusBody;
import com.megvii.alibaba.door.data.remote.response.AccessPermissionResponse;
import com.megvii.alibaba.door.data.remote.response.BaseKoalaResponse;
import com.megvii.alibaba.door.data.remote.response.CheckDownloadResponse;
import com.megvii.alibaba.door.data.remote.response.FeatureInfoResponse;
import com.megvii.alibaba.door.data.remote.response.GetUuidResponse;
import com.megvii.alibaba.door.data.remote.response.KoalaLoginResponse;
import com.megvii.alibaba.door.data.remote.response.KoalaSetLockInfoResponse;
import com.megvii.alibaba.door.data.remote.response.LanguageSyncResponse;
import com.megvii.alibaba.door.data.remote.response.OTAHeartBeatResponse;
import com.megvii.alibaba.door.data.remote.response.PadSyncResponse;
import com.megvii.alibaba.door.data.remote.response.RemoteOpenDoorResponse;
import com.megvii.alibaba.door.data.remote.response.RemoteParamsSettingResponse;
import com.megvii.alibaba.door.data.remote.response.SyncPadResponse;
import com.megvii.alibaba.door.data.remote.response.UploadPadLogResponse;
import com.megvii.alibaba.door.util.IPUtil;

import java.io.File;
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
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class KoalaRetrofitHelper {

    /**
     * Dagger builds this through KoalaRetrofitHelper_Factory. The Context is used only by IPUtil
     * in requestPadSetInfoWithSwitcher.
     */
    @Inject
    public KoalaRetrofitHelper(Context ctx) {
        mContext = ctx;
    }

    /**
     * http请求
     */
    private OkHttpClient okHttpClient = null;
    /**
     * Null until init runs, and null again after reset. Every request method calls through it
     * without a null check.
     */
    private KoalaApis apiService = null;

    /**
     * The order matters: okHttpClient must exist before getApiService hands it to Retrofit.
     * Calling init again builds a new client and service, which picks up the current host value.
     */
    public void init(){
        initOkHttp();
        apiService = getApiService();
        isInit = true;
    }


    private boolean isInit = false;
    public boolean isInit(){
        return isInit;
    }

    /**
     * Compared against each request's method inside the interceptor.
     */
    private static final String POST_METHOD = "POST";
    /**
     * Logging at BASIC level writes only the request line and response status of every request
     * through HttpLogger.
     */
    private void initOkHttp() {

        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLogger());
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        httpClientBuilder.addInterceptor(logging);

        // Copies each request, sets user-agent and, when a cookie is held, the Cookie header.
        // header() replaces any existing value instead of adding another, so running this
        // interceptor at both levels below does not duplicate headers.
        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // 获取原始的originalRequest
                Request originalRequest = chain.request();
                // 获取originalRequest的创建者builder
                Request.Builder builder = originalRequest.newBuilder();
                //添加请求头
                builder.header("user-agent","Koala Admin");
                // mCookie is read on every request, so a later setCookie or reset applies to the
                // next call. A null or empty cookie sends no Cookie header.
                if(!TextUtils.isEmpty(mCookie)) {
                    builder.header("Cookie", mCookie);
                }
                //重新设置method，各种get，post放置在builder中
                builder.method(originalRequest.method(), originalRequest.body());
                //创建一个新的Request
                Request newRequest = builder.build();
                //返回一个response至此结束修改
                Response response = chain.proceed(newRequest);
                if (POST_METHOD.equals(newRequest.method())) {
                    newRequest.body().contentLength();
                }

                return response;
            }
        };
        // Registered twice. As an application interceptor it runs once per call, and as a network
        // interceptor it runs again for each network attempt, including OkHttp's own retries.
        httpClientBuilder.addInterceptor(interceptor);
        httpClientBuilder.addNetworkInterceptor(interceptor);

        // Connecting may take up to 30 s. Reads and writes may each take up to 120 s.
        httpClientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        httpClientBuilder.readTimeout(120, TimeUnit.SECONDS);
        httpClientBuilder.writeTimeout(120, TimeUnit.SECONDS);

        // Redirects are not followed, so a 3xx response reaches the caller's Call as it is.
        httpClientBuilder.followRedirects(false);
        httpClientBuilder.followSslRedirects(false);

        // OkHttp may retry a request on its own after a connection failure.
        httpClientBuilder.retryOnConnectionFailure(true);

        okHttpClient = httpClientBuilder.build();
    }

    private KoalaApis getApiService() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Date fields are read and written with a day-only pattern, so any time of day is dropped.
        gsonBuilder.setDateFormat("yyyy-MM-dd");
        Retrofit myRetrofit = new Retrofit.Builder()
                .baseUrl(AbstractUrlConstants.sKoalaHost).client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();

        return myRetrofit.create(KoalaApis.class);
    }

    /**
     * okHttpClient is kept; the next init replaces it.
     */
    public void reset() {
        isInit = false;
        apiService = null;
        mCookie = null;
    }


    private String mCookie = null;
    private Context mContext;

    public void setCookie(String cookie) {
        mCookie = cookie;
    }


    public Call<BaseKoalaResponse<KoalaLoginResponse>> requestLogin(final String account, String pwd,
                                                                    final String term, int searchModel) {
        // device_type is 4 when AbstractFaceConfig.sFaceMode is 1 and 2 for any other mode. For
        // example, sFaceMode 0 sends 2.
        KoalaLoginRequestBody body = new KoalaLoginRequestBody(account, pwd, term, AbstractFaceConfig.sFaceMode==1?4:2, searchModel);
        return apiService.requestLogin(body);
    }

    public Call<BaseKoalaResponse<BaseKoalaResponse>> requestLogout(String screenToken) {
        return apiService.logoutDoor(screenToken);
    }
    public Call<BaseKoalaResponse<GetUuidResponse>> getUuid(String padId) {
        return apiService.getUuid(padId);
    }

    public Call<BaseKoalaResponse> getPadWarning(String screenToken) {
        return apiService.getPadWarning(screenToken);
    }

    public Call<BaseKoalaResponse<KoalaSetLockInfoResponse>> requestPadSetInfoWithSwitcher(String screenToken, String boxToken, String position, String contract, String phone) {
        // The device IP is looked up at call time with the injected Context.
        String ip = IPUtil.getIP(mContext);
        // A contract or phone equal to its setting_..._default_null sentinel string is sent as an
        // empty string. Both must be non-null, because equals is called on them.
        KoalaDoorInfoRequestBody body = new KoalaDoorInfoRequestBody(screenToken, boxToken, position, ip,contract.equals("setting_principal_name_default_null")?"":contract,phone.equals("setting_principal_phone_default_null")?"":phone);
        return apiService.requestPadInfo(body);
    }

    public Call<BaseKoalaResponse<PadSyncResponse>> requestPadSync(String screenToken) {
        return apiService.padSync(screenToken);
    }

    public Call<BaseKoalaResponse<SyncPadResponse>> requestSubjectIncrementSync(String screenToken, int version, int count) {
        return apiService.subjectIncrementSync(screenToken, version, count);
    }

    public Call<ResponseBody> requestGroupSync(String body) {
        // The string is sent as given, with an application/json type. The reply comes back as a
        // raw ResponseBody and is not parsed by Gson.
        RequestBody reqBody = RequestBody.create(MediaType.parse("application/json"), body);
        return apiService.groupSync(reqBody);
    }

    public Call<BaseKoalaResponse<FeatureInfoResponse>> requestFeatureInfo(String screenToken) {
        return apiService.featureInfo(screenToken);
    }

    public Call<BaseKoalaResponse> postEvent(EventUploadRequestBody body) {
        return apiService.syncEvent(body);
    }

    public Call<BaseKoalaResponse<OTAHeartBeatResponse>> requestHeartBeat(String body) {
        // As in requestGroupSync, the caller supplies ready-made JSON, and nothing here checks it.
        RequestBody reqBody = RequestBody.create(MediaType.parse("application/json"), body);
        return apiService.heartBeat(reqBody);
    }

    public Call<BaseKoalaResponse<CheckDownloadResponse>> checkDownload(String body) {
        RequestBody reqBody = RequestBody.create(MediaType.parse("application/json"), body);
        return apiService.checkDownload(reqBody);
    }

    public Call<BaseKoalaResponse<LanguageSyncResponse>> syncLanguage(String device_token, long updated_at) {
        return apiService.syncLanguage(device_token, updated_at);
    }

    public Call<BaseKoalaResponse<AccessPermissionResponse>> syncAccess(String device_token) {
        return apiService.syncAccess(device_token);
    }

    public Call<BaseKoalaResponse> padLog(File file, String type, String device_token) {
        // The file content is read and streamed as octet-stream when the request is written. It
        // goes under the form field log_file, using the file's own name.
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("application/octet-stream"), file);

        MultipartBody.Part body =
                MultipartBody.Part.createFormData("log_file", file.getName(), requestFile);
        // device_token and type go as separate text parts and are passed to padLog in that order,
        // before the file part.
        RequestBody description = RequestBody.create(MediaType.parse("multipart/form-data"), device_token);
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), type);
        return apiService.padLog(description,requestBody,body);
    }

    public Call<BaseKoalaResponse<RemoteOpenDoorResponse>> getOpenDoorStatus(String device_token) {
        // Always queries with OPEN_FROM_PAD (0).
        return apiService.getRemoteOpenDoorStatus(device_token, ControlOpenDoorBody.OPEN_FROM_PAD);
    }

    public Call<BaseKoalaResponse> uploadOpenDoor(String device_token) {
        // Reports the opening with OPEN_FROM_PAD (0), the same origin that getOpenDoorStatus
        // queries.
        ControlOpenDoorBody body = new ControlOpenDoorBody(device_token, ControlOpenDoorBody.OPEN_FROM_PAD);
        return apiService.uploadOpenDoorStatus(body);
    }

    public Call<BaseKoalaResponse<RemoteParamsSettingResponse>> getRemoteParamsSetting(String device_token) {
        // The second argument is fixed at 0.
        return apiService.getRemoteParamsSetting(device_token, 0);
    }

    public Call<BaseKoalaResponse> uploadRemoteParamsSetting(String device_token, String params, long created_at) {
        RemoteParamsSettingRequestBody body = new RemoteParamsSettingRequestBody(device_token, params, created_at);
        return apiService.uploadParamsSetting(body);
    }

    public Call<BaseKoalaResponse> updateUploadLogStatus(String device_token,int type, long history_id) {
        UploadLogStatusBody body = new UploadLogStatusBody(device_token, type,history_id);
        return apiService.updateUploadLogStatus(body);
    }

    public Call<BaseKoalaResponse<UploadPadLogResponse>> getUploadPadLogStatus(String device_token) {
        return apiService.getUploadLogStatus(device_token);
    }

}
