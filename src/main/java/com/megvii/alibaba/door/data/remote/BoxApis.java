/*
 * Retrofit endpoint declarations for the box: password check, switcher status and multipart face
 * recognition. The relative paths resolve against the base URL that BoxRetrofitHelper builds from
 * sSelectedBoxHost. The interface is package-private, so only code in this package can create it.
 */
package com.megvii.alibaba.door.data.remote;

import com.megvii.alibaba.door.data.remote.request.PasswordRequest;
import com.megvii.alibaba.door.data.remote.request.SendSwitchStatusRequest;
import com.megvii.alibaba.door.data.remote.response.BaseKoalaResponse;
import com.megvii.alibaba.door.data.remote.response.FMPRecognizeResponse;
import com.megvii.alibaba.door.data.remote.response.PasswordResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

interface BoxApis {

    @POST("pad_pwd")
    Call<PasswordResponse> requestPassword(@Body PasswordRequest body);

    @POST("switcher_status")
    Call<BaseKoalaResponse> sendSwitcherStatus(@Body SendSwitchStatusRequest request);

    /**
     * Sends two text parts named screen_token and fmp_threshold, plus an image part that carries
     * its own form name.
     */
    @Multipart
    @POST("pad_recognize")
    Call<FMPRecognizeResponse> recognize(@Part("screen_token") RequestBody screenToken, @Part("fmp_threshold") RequestBody fmpThreshold,
                                         @Part MultipartBody.Part image);
}
