/*
 * Bridges Unity game code to a distribution SDK and to the Facebook share dialog, through static
 * methods that Unity calls by name. Init has to run first, because it schedules SDK setup and the
 * creation of the share dialog and callback manager on the UI thread. Most entry points post their
 * real work to the UI thread through MainActivity.context and return a fixed JSON reply at once,
 * so that reply only means the request was queued. Login, logout, pay and send-sid all share
 * static fields for the token, user id, state and paying flag. Results come back as log output, as
 * toasts in debug mode, or as a UnitySendMessage to the "Main" object.
 */
package com.valrolia.distribution;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.JsonObject;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.listener.PurchaseCallback;
import com.fenranix.auth.listener.SuperSDKCallback;
import com.fenranix.auth.model.IabModel;
import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.model.callback.Info;
import com.fenranix.ori.R;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class DistributionTools {
    
    // 发行渠道ID
    private static String _sdkId = "6";
    
    // debug
    private static boolean _isDebug = false;
    /**
     * Passed to setLogEnable in InitSDK. It is separate from _isDebug, which only gates toasts and
     * extra log lines.
     */
    private static boolean _isDebugLog = true;
    private static android.widget.Toast sToast;

    /**
     * Both start empty, so getLoginParam returns empty userId and token until a login succeeds.
     */
    private static String _token = "";
    private static String _userId = "";
    /**
     * Set only by OnUiThread_CallSendSidToServer, from the JSON that Unity sends.
     */
    private static String _sid;
    private static String _accountType;

    /**
     * Holds one of the DistributionState values. OnUiThread_Logout acts only when this lies in the
     * range Logining to LoginSucess.
     */
    private static int _state = DistributionState.None;
    
    /**
     * Set before the UI-thread work is posted, so a second Init call returns at once even if the
     * first setup has not run yet.
     */
    private static boolean _hasInited = false;
    /**
     * Read by CallPay to refuse a new purchase and by CallPayState, and written only inside
     * OnUiThread_CallPay and its callbacks.
     */
    private static boolean _isPaying = false;
    
    // Sdk Version
    private static String _version = "1.0.0";

    /**
     * Stays null until InitSDK has run on the UI thread. Every SDK call in this class and in
     * StatisticDotTools goes through it, so they all depend on Init having completed first.
     */
    private static SuperSDKManager _superSDKManager;

    /**
     * MainActivity.onActivityResult forwards activity results here, which is how shareCallback
     * receives the outcome of a share.
     */
    private static CallbackManager _callbackManager;
    private static ShareDialog _shareDialog;
    /**
     * Cancel and success are only logged. Only one error case is reported to Unity.
     */
    private static FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {

        @Override
        public void onCancel() {
            Log.d("Facebook", "**************************************Facebook share Canceled");
        }

        @Override
        public void onError(FacebookException error) {
            Log.d("Facebook", String.format("**************************************Facebook share Error: %s", error.toString()));

            String tip = "Unable to show the provided content via the web or the installed version of the Facebook app. Some dialogs are only supported starting API 14";
            // Matched by substring on the exception text. When the message contains this sentence,
            // Unity receives "needInstallFacebookApp".
            if (error.toString().contains(tip)) {
                CallBackJaveToU3D("needInstallFacebookApp");
            }
        }

        @Override
        public void onSuccess(Sharer.Result result) {
            Log.d("Facebook", "**************************************Facebook share Success!");
        }
    };
    
    /**
     * Used by StatisticDotTools to log events through the same SDK instance.
     */
    public static SuperSDKManager GetsuperSDKManager () {
        return _superSDKManager;
    }

    public static CallbackManager getCallBackManager() {
        return _callbackManager;
    }

    /**
     * The values are grouped so that range checks work: 10 is ready, 11 to 13 are the login
     * attempt and its failures, and 20 is success. Logout's check of 11 to 20 therefore covers
     * every state after a login has been started, but not Inited.
     */
    public static class DistributionState
    {
        public static final int None = 0;
        public static final int Initing = 1;
        public static final int Inited = 10;
        public static final int Logining = 11;
        public static final int LoginFailed = 12;
        public static final int LoginCancel = 13;
        public static final int LoginSucess = 20;
    }

    public static void Init()
    {
        if (_hasInited) 
        {
            return;
        }

        _hasInited = true;
        MainActivity.context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OnUiThread_Init();
            }
        });
    }

    /**
     * InitSDK runs before the share dialog is built. The dialog is bound to MainActivity.context
     * and registered with the new callback manager so that shareCallback fires.
     */
    public static void OnUiThread_Init () {
        InitSDK();

        _callbackManager = CallbackManager.Factory.create();
        _shareDialog = new ShareDialog(MainActivity.context);
        _shareDialog.registerCallback(_callbackManager, shareCallback);
    }

    public static void InitSDK()
    {
        _superSDKManager = SuperSDKManager.instance(MainActivity.context);
        // The game id and key come from string resources. The two zero arguments are passed
        // through unchanged.
        _superSDKManager.initialize(
            0, 
            MainActivity.context.getString(R.string.gameId), 
            MainActivity.context.getString(R.string.gameKey),
            0
        );

        _superSDKManager.setLogEnable(_isDebugLog);
        _superSDKManager.setLogLevel(Log.VERBOSE);
        // The state moves to Inited as soon as initialize returns, without waiting for any SDK
        // callback.
        _state = DistributionState.Inited;
    }

    public static void Finish()
    {
        MainActivity.context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OnUiThread_Finish();
            }
        });
    }

    public static void OnUiThread_Finish()
    {

    }

    public static void SetDebugMode(boolean isDebug)
    {
        // When true, toasts and extra log lines are shown for login, logout, pay and the other
        // calls.
        _isDebug = isDebug;
    }

    public static void Login()
    {
        MainActivity.context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OnUiThread_Login();
            }
        });
    }

    /**
     * The state becomes Logining before the SDK is asked. Success stores the session as _token
     * together with the user id, while failure only sets LoginFailed. Nothing is sent to Unity
     * here, so the result reaches it only through GetState and getLoginParam.
     */
    public static void OnUiThread_Login()
    {
        if(_isDebug)Log.d("DistributionDebug","Distribution Login, DistributionState set Logining");
        _state = DistributionState.Logining;

        _superSDKManager.startLogin(MainActivity.context, new SuperSDKCallback() {
            @Override
            public void onSuccess(@NonNull Info info) {
                _state = DistributionState.LoginSucess;
                _token = info.getSession();
                // _userId takes the getUserId value here. OnUiThread_CallSendSidToServer
                // later overwrites it with the userId sent from Unity.
                _userId = info.getUserId();
                Log.d("DistributionDebug", "startLogin onSuccess: token " + _token + " DebugWhitelist " + _userId);
                if(_isDebug)Toast.makeText(MainActivity.context, "登入成功 session:" + info.getSession() + " DebugWhitelist " + _userId, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(@NonNull ErrorInfo info) {
                _state = DistributionState.LoginFailed;

                if(_isDebug)Toast.makeText(MainActivity.context, info.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Splits on the literal '|' and returns the second field, so "a|b|c" gives "b". Input with no
     * '|' has only one element, and indexing it throws.
     */
    private static String getAccountFromSessionData(String sessionData) {
        String[] strArray = sessionData.split("\\|");
        return strArray[1];
    }
    
    public static void Logout()
    {
        MainActivity.context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OnUiThread_Logout();
            }
         });
    }

    /**
     * From any login-related state, this logs out of the SDK, tells Unity "sdk_logout" and returns
     * to Inited so Login can run again. From None or Inited it only logs.
     */
    public static void OnUiThread_Logout()
    {
        if(_state >= DistributionState.Logining && _state <= DistributionState.LoginSucess) {
            
            Log.d("DistributionDebug", "Distribution call Logout");

            _superSDKManager.logout(MainActivity.context);

            if(_isDebug)Toast.makeText(MainActivity.context, "登出成功", Toast.LENGTH_SHORT).show();
            CallBackJaveToU3D("sdk_logout");
            _state = DistributionState.Inited;
            
        } else {

            Log.d("DistributionDebug", "Distribution Logout Failed, DistributionState is " + _state);
            if(_isDebug)Toast.makeText(MainActivity.context, "Distribution Logout Failed, DistributionState is " + _state, Toast.LENGTH_SHORT).show();
        }
        
    }

    public static int GetState()
    {
        return _state;
    }


    public static String GetVersion()
    {
        if(_isDebug)Log.d("DistributionDebug", "Distribution GetVersion : " + _version);
        return _version;
    }

    /**
     * Dispatches on the method name. Names that have no handler, or whose case is empty, return
     * the default success reply. For example, "getPayState" returns {"isPaying": 0} when no
     * purchase is flagged. Any exception thrown by a handler on this thread is turned into an
     * errorCode 1 reply that carries the exception message.
     */
    public static String CallInterface(String method, String json, byte[] binaryData)
    {
        try
        {
            // This default is what every case without its own handler returns.
            String ret = "{\"success\": 1}";
            switch(method)
            {
                case "getLoginParam":
                    ret = CallGetLoginParam();
                    break;
                
                case "sendSidToServer":
                    ret = CallSendSidToServer(json);
                    break;
                
                case "pay":
                    ret = CallPay(json);
                    break;
                
                case "getPayState":
                    ret = CallPayState(json);
                    break;
                
                case "submitGameInfo":
                    break;
                
                case "share":
                    ret = CallShare(json, binaryData);
                    break;

                case "getPlatform":
                    break;
                
                case "sdkactivity_init":
                case "sdkactivity_show":
                case "sdkactivity_syncfriend":
                case "sdkactivity_addfriend":
                    break;

                case "Ad_show":
                case "Ad_checkReward":
                case "Ad_costReward":
                    break;

                case "showVebView":

                    break;

                // 会员中心
                case "showSDKCenter":
                    ret = CallShowSDKCenter();
                    break;

                case "guestBinding":
                    ret = CallGuestBinding();
                    break;
                
                case "showSurveys":
                    break;
                
                case "isFinishedSurveys":
                    break;

                case "showMemberCenter":
                    break;
            }
            if(_isDebug)Log.d("DistributionDebug", "Distribution CallInterface method : " + method + ", json :" + json + ", ret :" + ret);
            return ret;
        }
        catch(Exception ex)
        {
            Log.d("DistributionDebug", "Distribution CallInterface Exception, method : " + method + ", json :" + json + ", exception : " + ex);
            // The message is inserted directly between quotes in the JSON text.
            return  "{\"errorCode\": 1,\"errorMsg\": \"" + ex.getMessage() + "\"}";
        }
    }

    // 获取登入UserId、token
    public static String CallGetLoginParam()
    {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("userId", _userId);
        jsonObject.addProperty("token", _token);
        jsonObject.addProperty("sdkId", _sdkId);
        jsonObject.addProperty("channelId", "");  // 有些SDK登入需要抓渠道ID，可由此传递
        jsonObject.addProperty("channelName", "");  // 有些SDK登入需要抓渠道账号，可由此传递
        jsonObject.addProperty("appId", MainActivity.context.getString(R.string.gameId));  // 有些SDK登入需要抓GameAppId，可由此传递

        return jsonObject.toString();
    }

    // 游客账号绑定，成功后登出
    public static String CallGuestBinding()
    {
        MainActivity.context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OnUiThread_CallCallGuestBinding();
            }
        });

        return "{\"success\": 1}";
    }

    public static void OnUiThread_CallCallGuestBinding()
    {
        _superSDKManager.showGuestBinding(MainActivity.context, new SuperSDKCallback() {
            @Override
            public void onSuccess(@NonNull Info info) {
                // Only a callback whose type is "GuestBinding" counts as a finished bind. Other
                // success callbacks are ignored.
                if ("GuestBinding".equals(info.getCallbackType())) {
                    if(_isDebug)Toast.makeText(MainActivity.context, "綁定成功", Toast.LENGTH_SHORT).show();
                    Log.d("DistributionDebug", "showGuestBinding  綁定成功");

                    // Logout posts to the UI thread again, so the logout runs after this callback
                    // returns, and it still checks the login state range.
                    Logout();
                }
            }

            @Override
            public void onFail(@NonNull ErrorInfo info) {
                if(_isDebug)Toast.makeText(MainActivity.context, info.getErrorMessage(), Toast.LENGTH_SHORT).show();
                Log.d("DistributionDebug", "showGuestBinding  綁定失败 " + info.getErrorMessage());
            }
        });
    }

    // 向渠道服务器发送userId和sid
    public static String CallSendSidToServer(String json)
    {
        MainActivity.context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OnUiThread_CallSendSidToServer(json);
            }
        });

        return "{\"success\": 1}";
    }

    /**
     * The keys are read in order with getString, which throws when a key is missing. If "sid" is
     * absent, _userId has already been replaced but _sid keeps its old value, and the exception is
     * only logged.
     */
    public static void OnUiThread_CallSendSidToServer(String json)
    {
        try
        {
            JSONObject jsonParam =  new JSONObject(json);
            _userId = jsonParam.getString("userId");
            _sid = jsonParam.getString("sid");
            _accountType =  jsonParam.getString("accountType");

            Log.d("DistributionDebug", "CallSendSidToServer userId = " + _userId + "; sid = " + _sid + "; accountType = " + _accountType );
            
            // Only a toast in debug mode reports success or failure. Unity is not told.
            _superSDKManager.sendSidToServer(_userId, _sid, new SuperSDKCallback() {
                @Override
                public void onSuccess(@NonNull Info info) {
                    Log.d("DistributionDebug", "Send Sid To Server 成功 sid:" + _sid);
                    if(_isDebug) Toast.makeText(MainActivity.context, "Send Sid To Server 成功 sid:" + _sid, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFail(@NonNull ErrorInfo info) {
                    if(_isDebug) Toast.makeText(MainActivity.context, info.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
        catch(Exception ex)
        {
            Log.d("DistributionDebug", "Distribution CallInterface Exception, method : SendSidToServer , json :" + json + ", exception : " + ex);
        }
    }

    // 进行充值
    public static String CallPay(String json)
    {
        // 需要重复判断
        if(_isPaying) return "{\"success\": 0}";
        
        MainActivity.context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OnUiThread_CallPay(json);
            }
        });

        return "{\"success\": 1}";
    }

    /**
     * Parses the request, packs the three order fields into a Base64 extra, and starts the SDK
     * purchase. A missing key throws a JSONException before _isPaying is set, so the flag stays
     * false and the error is only logged.
     */
    public static void OnUiThread_CallPay(String json)
    {
        try {
            JSONObject jsonParam = new JSONObject(json);
            // 渠道的礼包ID
            String productId = jsonParam.getString("productId");
            // 必须存在，值不使用
            jsonParam.getString("publicKey");
            // These two keys must be present or parsing fails. The IabModel still gets standAlone
            // "0" whatever value was sent.
            jsonParam.getString("standAlone");

            String chargeId = jsonParam.getString("charge_id");
            String chanceShopId = jsonParam.getString("chance_shop_id");
            String orderId = jsonParam.getString("order_id");

            // Json字符串 - > Base64 去除/t /r /n
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("charge_id", chargeId);
            jsonObject.addProperty("chance_shop_id", chanceShopId);
            jsonObject.addProperty("order_id", orderId);
            // Base64.DEFAULT breaks lines every 76 characters and ends with a newline. The regex
            // removes whitespace, '*', tab, CR and LF, which leaves the Base64 text on one line,
            // and the Base64 alphabet itself contains none of those characters.
            String extraJson = Base64.encodeToString(jsonObject.toString().getBytes(), Base64.DEFAULT).replaceAll("[\\s*\t\n\r]", "");
            Log.d("DistributionDebug", " ******** OnUiThread_CallPay  extraJson: ******** " + extraJson);

            //IabModel为具体商品信息的类
            IabModel iabModel = new IabModel();
            iabModel.setProductId(productId);
            iabModel.setStandAlone("0");
            iabModel.setExtra(extraJson);

            Log.d("DistributionDebug", " ************************ startPurchase iabModel " + " productId : " + iabModel.getProductId() +" StandAlone : " + iabModel.getStandAlone() + " getExtra : " + iabModel.getExtra());
            Log.d("DistributionDebug", " ************************ startPurchase iabModel : " + iabModel.toString() );

            // Set just before startPurchase, so a CallPay that arrives while startPurchase is
            // running is refused.
            _isPaying = true;

            _superSDKManager.startPurchase(MainActivity.context, iabModel, new PurchaseCallback() {
                @Override
                public void onSuccess() {
                    Log.d("DistributionDebug", "startPurchase Success " + productId);
                    if(_isDebug) Toast.makeText(MainActivity.context, "startPurchase Success " + productId, Toast.LENGTH_SHORT).show();

                    _isPaying = false;
                }

                @Override
                public void onFail(@NonNull ErrorInfo info) {
                    Log.d("DistributionDebug", "startPurchase fail errorMsg: " + info.getErrorMessage());
                    if(_isDebug) Toast.makeText(MainActivity.context, "startPurchase fail errorMsg:" + info.getErrorMessage(), Toast.LENGTH_SHORT).show();

                    _isPaying = false;
                }
            });

            // Cleared as soon as startPurchase returns, whether or not either callback has fired
            // yet.
            _isPaying = false;
        }
        catch(Exception ex)
        {
            Log.d("DistributionDebug", "Distribution CallInterface Exception, method : CallPay , json :" + json + ", exception : " + ex);
        }
    }

    // 获取支付状态
    public static String CallPayState(String json)
    {
        // The json argument is ignored, and the reply reflects only _isPaying.
        return _isPaying ? "{\"isPaying\": 1}" : "{\"isPaying\": 0}" ;        
    }

    public static String CallShare(String json, byte[] binaryData)
    {
        MainActivity.context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // JSON errors from the share request are caught here and only logged. The
                    // reply to Unity is already success.
                    OnUiThread_CallShare(json, binaryData);
                } catch (JSONException e) {
                    Log.d("DistributionDebug", "CallShare JSONException. : " + e);
                }
            }
        });

        return  "{\"success\": 1}";
    }

    /**
     * Only shareType "image" with shareTarget "facebook" does anything. Any other combination
     * returns without sharing. The image bytes are decoded into a Bitmap, which is wrapped in a
     * one-photo content and shown in the dialog created by OnUiThread_Init.
     */
    public static void OnUiThread_CallShare (String json, byte[] binaryData) throws JSONException {
        JSONObject jsonParam =  new JSONObject(json);

        String shareTarget = jsonParam.getString("shareTarget");
        String shareType =  jsonParam.getString("shareType");

        switch (shareType) {
            case "image":
                if (shareTarget.equals("facebook")) {
                    Bitmap image = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
                    SharePhoto photo = new SharePhoto.Builder().setBitmap(image).build();
                    SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
                    _shareDialog.show(content);
                }

                break;
            default:
                break;
        }
    }

    public static String CallShowSDKCenter()
    {
        MainActivity.context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OnUiThread_CallShowSDKCenter();
            }
        });

        return "{\"success\": 1}";
    }

    /**
     * After a successful return from the member center, the player is logged out through Logout,
     * which again checks the state range.
     */
    public static void OnUiThread_CallShowSDKCenter() {
        _superSDKManager.showMemberCenter(MainActivity.context, new SuperSDKCallback() {
            @Override
            public void onSuccess(@NonNull Info info) {
                Log.d("DistributionDebug", "OnUiThread_CallShowMemberCenter Success !!!! ");
                Logout();
            }

            @Override
            public void onFail(@NonNull ErrorInfo info) {
                Log.d("DistributionDebug", "OnUiThread_CallShowMemberCenter errorInfo : " + info.toString());
            }
        });
    }

    public static void CallBackJaveToU3D(String msg) {
        // Every message goes to the GameObject "Main", method "CallBackJaveToU3D", with msg as the
        // string argument.
        UnityPlayer.UnitySendMessage("Main", "CallBackJaveToU3D", msg);
    }
}
