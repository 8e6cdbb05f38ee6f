/*
 * Runs ApiComponent's HTTP calls end to end against StubApiServer under Robolectric. Each test
 * builds a MapCommponent. The call helper adds the game id and any extra key/value pairs to it,
 * signs the map with EncryptionUtils.md5VerifyCode2, and passes it to an ApiComponent method with
 * a Result callback. It then idles until that callback fires. Outcomes are read from the
 * callback's body, code and message, and mServer exposes server-side state such as the last issued
 * code, a stored sid and the last user agent. setUp must run first because signing depends on
 * SuperSDKManager.gameID and gameKey.
 */
package com.fenranix.auth.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import com.fenranix.TestUtil;
import com.fenranix.auth.R;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.api.response.AnnouncementResponse;
import com.fenranix.auth.api.response.GetData;
import com.fenranix.auth.api.response.IsAuthResponse;
import com.fenranix.auth.api.response.LoginResponse;
import com.fenranix.auth.listener.HttpCallBack;
import com.fenranix.auth.utils.EncryptionUtils;
import com.fenranix.auth.utils.MapCommponent;
import com.fenranix.stub.server.StubApiServer;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

@RunWith(RobolectricTestRunner.class)
public class ApiComponentTest {

    private StubApiServer mServer;
    private ApiComponent mApi;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // Started before ApiComponent is built so every request has a server to reach;
        // transportFailureIsMinusOne stops it to force a connection error.
        mServer = StubApiServer.start(context);
        // These are static and shared by all tests, and
        // wrongKeyIsRefusedAndUnsignedRequestIsHttpError overwrites gameKey, so setUp restores
        // both from resources before each test.
        SuperSDKManager.gameID = context.getString(R.string.gameId);
        SuperSDKManager.gameKey = context.getString(R.string.gameKey);
        mApi = new ApiComponent(context);
    }

    /**
     * Holds whichever callback arrives; done is the flag TestUtil.idleUntil polls, and it is set
     * after body or code and message, so they are in place when the wait ends.
     */
    private static class Result implements HttpCallBack {
        Object body;
        String code;
        String message;
        boolean done;

        public void onSuccess(Object object) {
            body = object;
            done = true;
        }

        public void onFail(String code, String message) {
            this.code = code;
            this.message = message;
            done = true;
        }
    }

    /**
     * extra is read in key/value pairs, e.g. ("account", "M1", "sid", "s-9") adds two entries; an
     * odd count throws ArrayIndexOutOfBoundsException at extra[i + 1].
     */
    private static Result call(BiConsumer<Map<String, String>, HttpCallBack> api, MapCommponent map, String... extra) {
        map.setGameId(SuperSDKManager.gameID);
        for (int i = 0; i < extra.length; i += 2) {
            map.getMap().put(extra[i], extra[i + 1]);
        }
        // Signed after the extra pairs are added, so the verify value is computed over the game id
        // and those pairs together.
        map.setVerify(EncryptionUtils.md5VerifyCode2(map.getMap()));
        Result result = new Result();
        api.accept(map.getMap(), result);
        // Blocks until the asynchronous callback reports, so the Result returned is always
        // complete.
        TestUtil.idleUntil(() -> result.done);
        return result;
    }

    private static MapCommponent account(String account, String password) {
        MapCommponent map = new MapCommponent();
        map.setAccount(account);
        map.setPassword(password);
        return map;
    }

    /**
     * Fails with the server's message if no body came back; the member account returned is what
     * tests compare to prove two logins resolve to the same member.
     */
    private static String member(Result result) {
        assertNotNull(result.message, result.body);
        assertNotNull(((LoginResponse) result.body).getResponseSession());
        return ((LoginResponse) result.body).getInfoData().getMemberAccount();
    }

    @Test
    public void registerThenLoginWithAccount() {
        String member = member(call(mApi::regBindApi, account("player01", "secret1")));
        assertEquals(member, member(call(mApi::loginApi, account("player01", "secret1"))));

        // Registering an existing account again with another password is refused with code "3"
        // rather than changing the account.
        Result again = call(mApi::regBindApi, account("player01", "other12"));
        assertEquals("3", again.code);
        assertEquals("帳號已存在", again.message);
        // A four-letter account is refused with code "2", and a wrong password at login gives "4".
        assertEquals("2", call(mApi::regBindApi, account("abcd", "secret1")).code);
        assertEquals("4", call(mApi::loginApi, account("player01", "wrong12")).code);
    }

    @Test
    public void guestIsBoundOnRegisterAndProviderIdsKeepTheirMember() {
        // A guest login keyed only by uuid and deviceId creates a member; registering with the
        // same deviceId must return that member, not a new one.
        MapCommponent guest = new MapCommponent();
        guest.setUuid("device-1");
        guest.setDeviceId("device-1");
        String guestMember = member(call(mApi::loginApi, guest));
        MapCommponent register = account("bound01", "secret1");
        register.setDeviceId("device-1");
        assertEquals(guestMember, member(call(mApi::regBindApi, register)));
        assertEquals(guestMember, member(call(mApi::loginApi, account("bound01", "secret1"))));

        MapCommponent google = new MapCommponent();
        google.setGoogleId("g-1");
        google.setGoogleToken("token");
        // The Google id alone decides the member: a changed token logs into the same member, while
        // a null token is refused with "4".
        String googleMember = member(call(mApi::loginApi, google));
        google = new MapCommponent();
        google.setGoogleId("g-1");
        google.setGoogleToken("token2");
        assertEquals(googleMember, member(call(mApi::loginApi, google)));
        google = new MapCommponent();
        google.setGoogleId("g-1");
        google.setGoogleToken(null);
        assertEquals("4", call(mApi::loginApi, google).code);

        MapCommponent mid = new MapCommponent();
        mid.setMid("mid-1");
        assertNotNull(member(call(mApi::loginApi, mid)));
    }

    @Test
    public void mobileIsBoundByCodeThenLogsIn() {
        String member = member(call(mApi::regBindApi, account("phone01", "secret1")));
        // Before any mobile is bound, isAuth reports an empty mobile string.
        IsAuthResponse none = (IsAuthResponse) call(mApi::isAuthApi, new MapCommponent(), "account", member).body;
        assertEquals("", none.getResponsemobile());

        MapCommponent send = new MapCommponent();
        send.setAccount(member);
        send.setMobile("912345678");
        send.setCountryCode("886");
        assertNotNull(call(mApi::authSendApi, send).body);
        // Code "0" is refused with "6"; the correct code is whatever the server issued at
        // authSendApi, read back through mServer.lastCode().
        Result wrong = call(mApi::callAuthCodeApi, new MapCommponent(), "account", member, "code", "0");
        assertEquals("6", wrong.code);
        assertNotNull(call(mApi::callAuthCodeApi, new MapCommponent(), "account", member, "code", mServer.lastCode()).body);

        IsAuthResponse bound = (IsAuthResponse) call(mApi::isAuthApi, new MapCommponent(), "account", member).body;
        assertEquals(1, bound.getResponseStatus());
        assertEquals("912345678", bound.getResponsemobile());

        MapCommponent mobile = new MapCommponent();
        mobile.setMobile("912345678");
        mobile.setCountryCode("886");
        mobile.setPassword("secret1");
        // Once bound, mobile plus country code plus password logs into the member created by
        // registration.
        assertEquals(member, member(call(mApi::loginApi, mobile)));
    }

    @Test
    public void paymentIsVerifiedOnce() {
        // The same purchase data is verified twice: the first gives status 0, the second is
        // refused with "11", and pairing it with a different product_id gives "7".
        String data = "{\"productId\":\"gem60\",\"purchaseToken\":\"tok-1\"}";
        GetData paid = (GetData) call(mApi::callPaymentVerifyApi, new MapCommponent(),
                "product_id", "gem60", "inapp_purchase_data", data).body;
        assertEquals(0, paid.getStatus());
        Result duplicate = call(mApi::callPaymentVerifyApi, new MapCommponent(),
                "product_id", "gem60", "inapp_purchase_data", data);
        assertEquals("11", duplicate.code);
        assertEquals("重複訂單", duplicate.message);
        assertEquals("7", call(mApi::callPaymentVerifyApi, new MapCommponent(),
                "product_id", "gem330", "inapp_purchase_data", data).code);
    }

    @Test
    public void sidProductsAndAnnouncements() {
        assertNotNull(call(mApi::callSendServer, new MapCommponent(), "account", "M1", "sid", "s-9").body);
        // callSendServer stores the sid per account; mServer.sid reads it back for "M1".
        assertEquals("s-9", mServer.sid("M1"));

        List<?> products = (List<?>) call(mApi::callProductListApi, new MapCommponent()).body;
        assertEquals(3, products.size());
        assertTrue(new Gson().toJson(products.get(0)).contains("com.valrolia.gem60"));
        AnnouncementResponse news = (AnnouncementResponse) call(mApi::announcementApi, new MapCommponent()).body;
        assertTrue(new Gson().toJson(news).contains("news/launch.png"));
    }

    @Test
    public void userAgentNamesTheAppAndEscapesNonAscii() {
        ShadowBuild.setModel("測試");
        call(mApi::loginApi, new MapCommponent(), "uuid", "device-4");
        // Expected agent format: package/version/Android release/Brand brand model.
        assertEquals("com.fenranix.ori/1.0.0/Android " + Build.VERSION.RELEASE + "/Brand " + Build.BRAND + " \\u6e2c\\u8a66",
                mServer.lastAgent());
    }

    @Test
    public void wrongKeyIsRefusedAndUnsignedRequestIsHttpError() {
        // A different key makes the verify value disagree with the server's, which refuses the
        // request with code "9".
        SuperSDKManager.gameKey = "not-the-game-key";
        Result refused = call(mApi::loginApi, new MapCommponent(), "uuid", "device-2");
        assertEquals("9", refused.code);
        assertEquals("簽章驗證失敗", refused.message);

        Result unsigned = new Result();
        // Called directly, bypassing call(), so the map has no game id or verify value; the server
        // answers HTTP 400 and ApiComponent reports "-1" with that HTTP code in its message.
        mApi.loginApi(new MapCommponent().getMap(), unsigned);
        TestUtil.idleUntil(() -> unsigned.done);
        assertEquals("-1", unsigned.code);
        assertEquals("登入: 伺服器錯誤。 HttpCode: 400", unsigned.message);
    }

    @Test
    public void transportFailureIsMinusOne() {
        // With the server stopped the connection fails, and the callback gets "-1" with the
        // exception named in the message.
        StubApiServer.stop();
        Result result = call(mApi::loginApi, new MapCommponent(), "uuid", "device-3");
        assertEquals("-1", result.code);
        assertTrue(result.message, result.message.startsWith("登入: 異常 java.net.ConnectException"));
    }
}
