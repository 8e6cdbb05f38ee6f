/*
 * Tests SuperSDKManager's calls beyond the first login screen, against StubApiServer: guest
 * binding, renewal of stored logins, sid reporting, logout, the member center, and the mobile and
 * Google Play auto-logins. Helpers wrap the waits. login expects a result, and failedLogin expects
 * an error and a cleared login type. bind registers an account from the guest-binding screen, and
 * call sends one signed request straight to an API and returns what came back.
 */
package com.fenranix.auth;

import static com.fenranix.auth.LoginScreensTest.click;
import static com.fenranix.auth.LoginScreensTest.dialogMessage;
import static com.fenranix.auth.LoginScreensTest.next;
import static com.fenranix.auth.LoginScreensTest.page;
import static com.fenranix.auth.LoginScreensTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.fenranix.TestUtil;
import com.fenranix.TestUtil.Result;
import com.fenranix.auth.activity.LoginMainActivity;
import com.fenranix.auth.activity.WecanLoginCenterActivity;
import com.fenranix.auth.api.ApiComponent;
import com.fenranix.auth.api.manager.AutoLoginApiManager;
import com.fenranix.auth.api.response.LoginResponse;
import com.fenranix.auth.fragment.AccountRegisterFragment;
import com.fenranix.auth.listener.HttpCallBack;
import com.fenranix.auth.utils.EncryptionUtils;
import com.fenranix.auth.utils.MapCommponent;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.fenranix.auth.utils.WecanUtil;
import com.fenranix.stub.server.StubApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;
import java.util.function.BiConsumer;

@RunWith(RobolectricTestRunner.class)
public class SuperSDKManagerTest {

    private Activity mGame;
    private SuperSDKManager mManager;
    private SharedPreferencesUtils mPreferences;
    private StubApiServer mServer;

    @Before
    public void setUp() {
        mGame = Robolectric.buildActivity(Activity.class).setup().get();
        mServer = StubApiServer.start(mGame);
        mManager = SuperSDKManager.instance(mGame);
        mManager.initialize(0, mGame.getString(R.string.gameId), mGame.getString(R.string.gameKey), 0);
        mPreferences = new SharedPreferencesUtils(mGame);
    }

    /**
     * Waits only for info, so a failing login runs until idleUntil's ten-second limit.
     */
    private Result login() {
        Result result = new Result();
        mManager.startLogin(mGame, result);
        TestUtil.idleUntil(() -> result.info != null);
        return result;
    }

    /** Auto-login with a stored login of this type, which fails here. */
    private Result failedLogin(String loginType) {
        mPreferences.setLoginType(loginType);
        mPreferences.setIsAutoLogin(true);
        Result result = new Result();
        mManager.startLogin(mGame, result);
        TestUtil.idleUntil(() -> result.error != null);
        // A failed renewal leaves the stored login type empty.
        assertEquals("", mPreferences.getLoginType());
        return result;
    }

    private Result bind(String account) {
        Result result = new Result();
        // showGuestBinding opens the center, whose register page binds the typed account to the
        // current guest.
        mManager.showGuestBinding(mGame, result);
        View page = page(next(WecanLoginCenterActivity.class), AccountRegisterFragment.class);
        type(page, account, "secret01", "secret01");
        click(page.findViewById(R.id.btnregister));
        // Waits for either outcome, because binding an account that already exists fails.
        TestUtil.idleUntil(() -> result.info != null || result.error != null);
        return result;
    }

    @Test
    public void guestBindsThenLogsInByAccountSendsSidAndLogsOut() {
        // Storing the device id as uuid, with type Guest and auto-login on, makes login() finish
        // as that guest without showing any screen.
        mPreferences.setUuid(WecanUtil.googleAAID);
        mPreferences.setLoginType("Guest");
        mPreferences.setIsAutoLogin(true);
        String guest = login().info.getUserId();

        Result bound = bind("binder01");
        assertEquals("GuestBinding", bound.info.getCallbackType());
        assertEquals(guest, bound.info.getUserId());
        // Binding the same account a second time fails with the server's error message.
        assertEquals("帳號已存在", bind("binder01").error.getErrorMessage());

        // After binding, the stored login is the bound account, so auto-login now reports Wecan
        // with the guest's user id.
        Result again = login();
        assertEquals("Wecan", again.info.getCallbackType());
        assertEquals(guest, again.info.getUserId());

        Result sid = new Result();
        // The sid goes both to the server, which records it per user, and to the preferences.
        mManager.sendSidToServer(guest, "sid-1", sid);
        TestUtil.idleUntil(() -> sid.info != null);
        assertEquals("sid-1", mServer.sid(guest));
        assertEquals("sid-1", mPreferences.getSid());

        // After logout, startLogin no longer logs in by itself and opens the channel screen
        // instead.
        mManager.logout(mGame);
        Result loggedOut = new Result();
        mManager.startLogin(mGame, loggedOut);
        next(LoginMainActivity.class);

        mManager.showMemberCenter(mGame, loggedOut);
        // Even after logout, the member center's dialog shows the last user id. Its negative
        // button closes the dialog without reporting anything to the game.
        assertTrue(dialogMessage().contains(guest));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertNull(loggedOut.info);
    }

    @Test
    public void storedLoginsThatCannotBeRenewedFailToTheGame() {
        // No LINE login and no Facebook token on this device.
        failedLogin("Line");
        // LINE's failure shows the SDK's token-refresh message, while Facebook's error names the
        // missing access token.
        assertEquals(mGame.getString(R.string.line_access_token_refresh_failed), dialogMessage());
        assertTrue(failedLogin("Facebook").error.getErrorMessage().contains("access token"));
    }

    /**
     * Sends one request the way the SDK builds it: the game id first, then the name and value
     * pairs from fields, and last a verify code computed over the finished map. A field added
     * after the verify code would not be covered by it. fields must have an even length; an odd
     * count throws ArrayIndexOutOfBoundsException.
     */
    private Object call(BiConsumer<Map<String, String>, HttpCallBack> api, String... fields) {
        MapCommponent map = new MapCommponent();
        map.setGameId(SuperSDKManager.gameID);
        for (int i = 0; i < fields.length; i += 2) {
            map.getMap().put(fields[i], fields[i + 1]);
        }
        map.setVerify(EncryptionUtils.md5VerifyCode2(map.getMap()));
        // A one-element array lets the anonymous callback store its outcome: the response object
        // on success, the message on failure.
        Object[] out = new Object[1];
        api.accept(map.getMap(), new HttpCallBack() {
            public void onSuccess(Object result) {
                out[0] = result;
            }

            public void onFail(String code, String message) {
                out[0] = message;
            }
        });
        // A success that delivers a null result would run to the time limit.
        TestUtil.idleUntil(() -> out[0] != null);
        return out[0];
    }

    @Test
    public void mobileAndGooglePlayLoginUseTheStoredIds() {
        ApiComponent api = new ApiComponent(mGame);
        // Registers an account directly through the API and keeps the member account the server
        // assigned to it.
        String member = ((LoginResponse) call(api::regBindApi, "account", "mobile01", "password", "secret01"))
                .getInfoData().getMemberAccount();
        // The mobile login reads phone, country code and password from the super_sdk preferences.
        // apply updates the in-memory values at once, so the login sees them immediately.
        mGame.getSharedPreferences("super_sdk", 0).edit().putString("phone", "912345678")
                .putString("country_code", "886").putString("password", "secret01").apply();
        Result unbound = new Result();
        new AutoLoginApiManager(mGame).mobileLogin(mGame, unbound);
        // The phone is not yet bound to any account, so this login fails, shows its error in a
        // dialog and clears the stored password.
        TestUtil.idleUntil(() -> unbound.error != null);
        assertEquals(unbound.error.getErrorMessage(), dialogMessage());
        assertEquals("", mPreferences.getPassword());

        // Binding the phone takes two calls: one sends a code to the number, and the next confirms
        // it with the code the server last issued.
        call(api::authSendApi, "account", member, "country", "886", "mobile", "912345678");
        call(api::callAuthCodeApi, "account", member, "code", mServer.lastCode());
        // The values are written again, including the password the failure cleared, with mid
        // added.
        mGame.getSharedPreferences("super_sdk", 0).edit().putString("phone", "912345678")
                .putString("country_code", "886").putString("password", "secret01").putString("mid", "mid-1").apply();
        Result mobile = new Result();
        new AutoLoginApiManager(mGame).mobileLogin(mGame, mobile);
        TestUtil.idleUntil(() -> mobile.info != null);
        assertEquals("Mobile", mobile.info.getCallbackType());

        Result googlePlay = new Result();
        // Google Play login also succeeds here, and returns a non-empty session.
        new AutoLoginApiManager(mGame).googlePlayLogin(mGame, googlePlay);
        TestUtil.idleUntil(() -> googlePlay.info != null);
        assertEquals("google_play_game", googlePlay.info.getCallbackType());
        assertTrue(!googlePlay.info.getSession().isEmpty());
    }
}
