/*
 * Retrofit declarations for the Koala server. They cover pad login and info, subject and feature
 * sync, event upload, access permissions, log upload state, OTA checks, language sync, remote
 * settings and remote door control. Most replies are wrapped in BaseKoalaResponse, whose code
 * callers check. For example, LocalOfflineManager accepts only code 0.
 */
package com.megvii.alibaba.door.data.remote;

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

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface KoalaApis {
    /**
     * Names the response header that carries cookies; it is exposed as a constant for callers.
     */
    String HEADER_KEY_SET_COOKIE = "Set-Cookie";

    @POST("pad/login")
    Call<BaseKoalaResponse<KoalaLoginResponse>> requestLogin(@Body KoalaLoginRequestBody body);

    @DELETE("pad/logout")
    Call<BaseKoalaResponse<BaseKoalaResponse>> logoutDoor(@Query("pad_id") String id);

    @PUT("pad/set-info")
    Call<BaseKoalaResponse<KoalaSetLockInfoResponse>> requestPadInfo(@Body KoalaDoorInfoRequestBody body);

    @GET("pad/sync")
    Call<BaseKoalaResponse<PadSyncResponse>> padSync(@Query("pad_id") String padId);


    /**
     * Incremental subject sync: the caller passes the data_version it already holds and a
     * max_number cap on how many records to return.
     */
    @GET("sync/pad")
    Call<BaseKoalaResponse<SyncPadResponse>> subjectIncrementSync(@Query("pad_id") String padId,
                                                                  @Query("data_version") int dataVersion, @Query("max_number") int maxNumber);

    @POST("sync/event")
    Call<BaseKoalaResponse> syncEvent(@Body EventUploadRequestBody body);

    /**
     * LocalOfflineManager calls this with the device token as screen_token and caches the returned
     * permissions.
     */
    @GET("sync/access")
    Call<BaseKoalaResponse<AccessPermissionResponse>> syncAccess(@Query("screen_token") String screenToken);

    @GET("pad/warning")
    Call<BaseKoalaResponse> getPadWarning(@Query("pad_id") String padId);


    @GET("pad/uuid")
    Call<BaseKoalaResponse<GetUuidResponse>> getUuid(@Query("pad_id") String padId);

    @GET("pad/feature/info")
    Call<BaseKoalaResponse<FeatureInfoResponse>> featureInfo(@Query("pad_id") String padId);


    /**
     * Returns the raw body, so the caller must parse the reply itself.
     */
    @POST("sync/pad/features")
    Call<ResponseBody> groupSync(@Body RequestBody body);

    @POST("api/v2/pad/log/download/state")
    Call<BaseKoalaResponse> updateUploadLogStatus(@Body UploadLogStatusBody uploadLogStatusBody);


    @GET("api/v2/pad/log/download/state")
    Call<BaseKoalaResponse<UploadPadLogResponse>> getUploadLogStatus(@Query("token") String token);

    /**
     * Multipart upload of a log file, sent with the token and file_type as text parts.
     */
    @Multipart
    @POST("api/v2/pad/log/download")
    Call<BaseKoalaResponse> padLog(@Part("token") RequestBody token, @Part("file_type") RequestBody file_type, @Part MultipartBody.Part file);

    /**
     * The OTA endpoints take a prebuilt RequestBody, so the caller chooses the serialisation.
     */
    @POST("ota/access-control/check-download")
    Call<BaseKoalaResponse<CheckDownloadResponse>> checkDownload(@Body RequestBody requestBody);

    @POST("ota/access-control/heartbeat")
    Call<BaseKoalaResponse<OTAHeartBeatResponse>> heartBeat(@Body RequestBody requestBody);

    /**
     * 同步多语言引擎接口
     */
    @GET("api/v2/system/pad/lang")
    Call<BaseKoalaResponse<LanguageSyncResponse>> syncLanguage(@Query("device_token")String device_token,@Query("last_update_time") long last_update_time);


    /**
     * The integer check parameter is sent as given; its meaning is defined by the server.
     */
    @GET("api/v2/pad/config")
    Call<BaseKoalaResponse<RemoteParamsSettingResponse>> getRemoteParamsSetting(@Query("token")String device_token, @Query("check") int check);


    @POST("api/v2/pad/config/m5")
    Call<BaseKoalaResponse>  uploadParamsSetting(@Body RemoteParamsSettingRequestBody body);



    /**
     * Polls the remote open-door state for this device, tagging the query with an open_from source
     * code.
     */
    @GET("api/v2/pad/open/door")
    Call<BaseKoalaResponse<RemoteOpenDoorResponse>> getRemoteOpenDoorStatus(@Query("token") String device_token,@Query("open_from") int from);

    /**
     * Reports the door state back through a ControlOpenDoorBody.
     */
    @POST("api/v2/pad/close/door")
    Call<BaseKoalaResponse>  uploadOpenDoorStatus(@Body ControlOpenDoorBody body);

}
