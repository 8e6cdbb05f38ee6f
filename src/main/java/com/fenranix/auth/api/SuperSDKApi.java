/*
 * Retrofit builds the implementation through RetrofitComponent.create. Each path is relative, so a
 * base ending in "/api/" sends "login" to "/api/login". Nothing is sent until the returned Call is
 * executed or enqueued, and each Call runs only once.
 */
package com.fenranix.auth.api;

import com.fenranix.auth.api.response.AnnouncementResponse;
import com.fenranix.auth.api.response.CommonResponse;
import com.fenranix.auth.api.response.GetData;
import com.fenranix.auth.api.response.IsAuthResponse;
import com.fenranix.auth.api.response.LoginResponse;
import com.fenranix.auth.api.response.ProductListResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The SDK server's endpoints, each a form POST of the signed request map.
 */
public interface SuperSDKApi {

    /**
     * The answer carries the session and the member account.
     */
    @FormUrlEncoded
    @POST("login")
    Call<LoginResponse> getLoginResponse(@FieldMap Map<String, String> params);

    /**
     * Shares LoginResponse with login, so a registration or binding answers with a session and an
     * account in the same shape.
     */
    @FormUrlEncoded
    @POST("regBind")
    Call<LoginResponse> getRegBindResponse(@FieldMap Map<String, String> params);

    /**
     * The mobile field in the answer shows whether a phone is bound to the account.
     */
    @FormUrlEncoded
    @POST("isAuth")
    Call<IsAuthResponse> getIsAuthResponse(@FieldMap Map<String, String> params);

    /**
     * authSend and authCode answer only status and message, so CommonResponse is enough for both.
     */
    @FormUrlEncoded
    @POST("authSend")
    Call<CommonResponse> getAuthSendResponse(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("authCode")
    Call<CommonResponse> getAuthCodeResponse(@FieldMap Map<String, String> params);

    /**
     * The answer is read through GetData's getStatus and getMessage.
     */
    @FormUrlEncoded
    @POST("paymentVerify")
    Call<GetData> getPaymentVerify(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("productList")
    Call<ProductListResponse> getProductList(@FieldMap Map<String, String> params);

    /**
     * Only status and message come back.
     */
    @FormUrlEncoded
    @POST("sendLog")
    Call<CommonResponse> getSendLogResponse(@FieldMap Map<String, String> params);

    /**
     * The answer's announcement key becomes a list of strings.
     */
    @FormUrlEncoded
    @POST("announcement")
    Call<AnnouncementResponse> getAnnouncementList(@FieldMap Map<String, String> params);
}
