/*
 * Wraps the Retrofit interface SuperSDKApi. Each public method builds one Call from a parameter
 * map, enqueues it asynchronously and reports the outcome to the given HttpCallBack. A non-2xx
 * reply, a transport failure or an empty body gives error code "-1" with a message. A parsed body
 * succeeds when its status is 0 and otherwise fails with that status as the code and the server's
 * message. Login and bind share callApi, the three CommonResponse endpoints share
 * callCommonResponseData, and the remaining methods repeat the same checks inline.
 */
package com.fenranix.auth.api;

import android.content.Context;
import android.support.annotation.NonNull;

import com.fenranix.auth.api.response.AnnouncementResponse;
import com.fenranix.auth.api.response.CommonResponse;
import com.fenranix.auth.api.response.GetData;
import com.fenranix.auth.api.response.IsAuthResponse;
import com.fenranix.auth.api.response.LoginResponse;
import com.fenranix.auth.api.response.ProductListResponse;
import com.fenranix.auth.listener.HttpCallBack;
import com.fenranix.auth.utils.StringUtils;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApiComponent {

    /**
     * Status the server returns for success; any other value is forwarded to onFail as the error
     * code string.
     */
    private static final int API_RESPONSE_SUCCESS = 0;

    private SuperSDKApi mSuperSDKApi;

    public ApiComponent(Context context) {
        // The Retrofit instance comes from a shared RetrofitComponent, while the API
        // implementation is created once per ApiComponent.
        RetrofitComponent retrofitComponent = RetrofitComponent.getInstance(context);
        mSuperSDKApi = retrofitComponent.create(SuperSDKApi.class);
    }

    /**
     * The lock covers only building and enqueueing the call. The response arrives later, outside
     * the lock, so callers must not expect calls to complete in the order they were made.
     */
    public synchronized void loginApi(@NonNull Map<String, String> params,
                                      @NonNull HttpCallBack httpCallBack) {
        Call<LoginResponse> call = mSuperSDKApi.getLoginResponse(params);
        // The label prefixes the messages built for HTTP, transport and empty-body failures; a
        // server-status failure passes the server's own message unchanged.
        callApi("登入", call, httpCallBack);
    }

    public synchronized void regBindApi(@NonNull Map<String, String> params,
                                        @NonNull HttpCallBack httpCallBack) {
        Call<LoginResponse> call = mSuperSDKApi.getRegBindResponse(params);
        callApi("綁定", call, httpCallBack);
    }

    public synchronized void isAuthApi(@NonNull Map<String, String> params,
                                       @NonNull final HttpCallBack httpCallBack) {
        Call<IsAuthResponse> call = mSuperSDKApi.getIsAuthResponse(params);
        call.enqueue(new Callback<IsAuthResponse>() {
            @Override
            public void onResponse(Call<IsAuthResponse> call, Response<IsAuthResponse> response) {
                if (response.isSuccessful()) {
                    IsAuthResponse body = response.body();
                    if (body == null) {
                        httpCallBack.onFail("-1", "伺服器錯誤");
                        return;
                    }

                    // A non-empty mobile value counts as success even when the status is not 0;
                    // only when it is empty does the status decide. Unlike the other handlers,
                    // failures here never include the HTTP code or the exception text.
                    if (!StringUtils.isEmpty(body.getResponsemobile())) {
                        httpCallBack.onSuccess(body);
                    } else if (body.getResponseStatus() == API_RESPONSE_SUCCESS) {
                        httpCallBack.onSuccess(body);
                    } else {
                        String error = String.valueOf(body.getResponseStatus());
                        String message = body.getResponseMessage();
                        httpCallBack.onFail(error, message);
                    }
                } else {
                    httpCallBack.onFail("-1", "伺服器錯誤");
                }
            }

            @Override
            public void onFailure(Call<IsAuthResponse> call, Throwable t) {
                httpCallBack.onFail("-1", "伺服器錯誤");
            }
        });
    }

    public synchronized void authSendApi(@NonNull Map<String, String> params,
                                         @NonNull HttpCallBack httpCallBack) {
        Call<CommonResponse> call = mSuperSDKApi.getAuthSendResponse(params);
        // Uses the shared CommonResponse handler, whose failure messages carry a fixed SendSid
        // label whichever endpoint was called.
        callCommonResponseData(call, httpCallBack);
    }

    public synchronized void callAuthCodeApi(@NonNull Map<String, String> params,
                                             @NonNull HttpCallBack httpCallBack) {
        Call<CommonResponse> call =mSuperSDKApi.getAuthCodeResponse(params);
        callCommonResponseData(call, httpCallBack);
    }

    public synchronized void callPaymentVerifyApi(@NonNull Map<String, String> params,
                                                  @NonNull final HttpCallBack httpCallBack) {
        Call<GetData> call = mSuperSDKApi.getPaymentVerify(params);
        call.enqueue(new Callback<GetData>() {
            @Override
            public void onResponse(Call<GetData> call, Response<GetData> response) {
                if (response.isSuccessful()) {
                    GetData getData = response.body();
                    if (getData == null) {
                        httpCallBack.onFail("-1", "訂單驗證： 伺服器錯誤。");
                        return;
                    }

                    // On success the whole GetData body is passed on; on failure the server's
                    // status and message are kept.
                    if (getData.getStatus() == API_RESPONSE_SUCCESS) {
                        httpCallBack.onSuccess(getData);
                    } else {
                        String error = String.valueOf(getData.getStatus());
                        String message = getData.getMessage();
                        httpCallBack.onFail(error, message);
                    }
                } else {
                    // The HTTP code is appended so a caller can tell, for example, a 404 from a
                    // 500.
                    String message = "訂單驗證： 伺服器錯誤。 HttpCode: " + response.code();
                    httpCallBack.onFail("-1", message);
                }
            }

            @Override
            public void onFailure(Call<GetData> call, Throwable t) {
                String message = "訂單驗證： 異常 " + t.toString();
                httpCallBack.onFail("-1", message);
            }
        });
    }

    public synchronized void callProductListApi(@NonNull Map<String, String> params,
                                                @NonNull final HttpCallBack httpCallBack) {
        Call<ProductListResponse> call = mSuperSDKApi.getProductList(params);
        call.enqueue(new Callback<ProductListResponse>() {
            @Override
            public void onResponse(Call<ProductListResponse> call, Response<ProductListResponse> response) {
                if (response.isSuccessful()) {
                    ProductListResponse productListResponse = response.body();
                    if (productListResponse == null) {
                        httpCallBack.onFail("-1", "產品列表： 伺服器錯誤。");
                        return;
                    }

                    if (productListResponse.getResponseStatus() == API_RESPONSE_SUCCESS) {
                        // Unlike the other endpoints, success delivers only the product item list,
                        // so the callback receives that list rather than the response object.
                        httpCallBack.onSuccess(productListResponse.getProductItemList());
                    } else {
                        String error = String.valueOf(productListResponse.getResponseStatus());
                        String message = productListResponse.getResponseMessage();
                        httpCallBack.onFail(error, message);
                    }
                } else {
                    String message = "產品列表： 伺服器錯誤。 HttpCode: " + response.code();
                    httpCallBack.onFail("-1", message);
                }
            }

            @Override
            public void onFailure(Call<ProductListResponse> call, Throwable t) {
                String message = "產品列表： 異常 " + t.toString();
                httpCallBack.onFail("-1", message);
            }
        });
    }

    /**
     * 統一一般 Login/RegBind Api 呼叫
     * @param whichApi String Api Name
     * @param call Retrofit Api 定義對象
     * @param httpCallBack 統一回傳監聽
     */
    private synchronized void callApi(String whichApi,
                                      Call<LoginResponse> call,
                                      @NonNull final HttpCallBack httpCallBack) {
        // enqueue returns at once; exactly one of onResponse or onFailure runs later for this
        // call.
        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call,
                                   Response<LoginResponse> response) {
                if (response.isSuccessful()) {
                    LoginResponse loginResponse = response.body();
                    // A 2xx reply with no body, such as a 204, gives null here and is reported as
                    // a server error with code -1.
                    if (loginResponse == null) {
                        httpCallBack.onFail("-1", whichApi + ": 伺服器錯誤。");
                        return;
                    }

                    if (loginResponse.getResponseStatus() == API_RESPONSE_SUCCESS) {
                        httpCallBack.onSuccess(loginResponse);
                    } else {
                        // Example: a body with status 3 and message M reaches onFail as ("3", M).
                        String error = String.valueOf(loginResponse.getResponseStatus());
                        String message = loginResponse.getResponseMessage();
                        httpCallBack.onFail(error, message);
                    }
                } else {
                    String message = whichApi + ": 伺服器錯誤。 HttpCode: " + response.code();
                    httpCallBack.onFail("-1", message);
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                // Network errors and body-conversion errors both land here; the throwable's
                // toString, including its class name, becomes part of the message.
                String message = whichApi + ": 異常 " + t.toString();
                httpCallBack.onFail("-1", message);
            }
        });
    }

    /**
     * Shared by authSendApi, callAuthCodeApi and callSendServer. It is not synchronized itself,
     * but each of those callers holds the lock when it runs.
     */
    private void  callCommonResponseData(@NonNull Call<CommonResponse> call,
                                          @NonNull final HttpCallBack httpCallBack) {
        call.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                if (response.isSuccessful()) {
                    CommonResponse body = response.body();
                    if (body == null) {
                        httpCallBack.onFail("-1", "SendSid: 伺服器錯誤。");
                        return;
                    }

                    if (body.getResponseStatus() == API_RESPONSE_SUCCESS) {
                        httpCallBack.onSuccess(body);
                    } else {
                        String error = String.valueOf(body.getResponseStatus());
                        String message = body.getResponseMessage();
                        httpCallBack.onFail(error, message);
                    }
                } else {
                    String message = "SendSid: 伺服器錯誤。 HttpCode: " + response.code();
                    httpCallBack.onFail("-1", message);
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                String message = "SendSid: 異常 " + t.toString();
                httpCallBack.onFail("-1", message);
            }
        });
    }

    public synchronized void callSendServer(@NonNull Map<String, String> params,
                                            @NonNull HttpCallBack httpCallBack) {
        Call<CommonResponse> call = mSuperSDKApi.getSendLogResponse(params);
        callCommonResponseData(call, httpCallBack);
    }

    public synchronized void announcementApi(@NonNull Map<String, String> params, @NonNull HttpCallBack httpCallBack) {
        Call<AnnouncementResponse> call = mSuperSDKApi.getAnnouncementList(params);
        callAnnouncement(call, httpCallBack);
    }

    /**
     * Same order of checks as the other handlers; on success the whole AnnouncementResponse goes
     * to onSuccess.
     */
    private void callAnnouncement(Call<AnnouncementResponse> call, @NonNull final HttpCallBack httpCallBack){
        call.enqueue(new Callback<AnnouncementResponse>() {
            @Override
            public void onResponse(Call<AnnouncementResponse> call, Response<AnnouncementResponse> response) {

                if(response.isSuccessful()){
                    AnnouncementResponse body = response.body();
                    if(body == null){
                        httpCallBack.onFail("-1"," 遊戲公告 : 伺服器錯誤。");
                        return;
                    }
                    if(body.getResponseStatus() == API_RESPONSE_SUCCESS){
                        httpCallBack.onSuccess(body);
                    }else{
                        String error = String.valueOf(body.getResponseStatus());
                        String message = body.getResponseMessage();
                        httpCallBack.onFail(error,message);
                    }
                }else{
                    String message = "遊戲公告 : 伺服器錯誤。 HttpCode: "+ response.code();
                    httpCallBack.onFail("-1",message);
                }
            }

            @Override
            public void onFailure(Call<AnnouncementResponse> call, Throwable t) {
                String message = "遊戲公告 : 異常。" + t.toString();
                httpCallBack.onFail("-1", message);
            }
        });

    }

}
