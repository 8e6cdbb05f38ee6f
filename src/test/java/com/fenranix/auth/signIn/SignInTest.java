/*
 * Checks SignInManager and SdkGoogleSignIn: which provider createSignIn returns, the activity
 * intents that start Google and Line sign-in, and how their results pass through the login API on
 * StubApiServer into SharedPreferencesUtils. setUp builds an activity, starts the server with it
 * and initializes SuperSDKManager with the game id and key so that login requests are signed.
 * Callbacks are TestUtil.Result objects, and tests wait on their info or error fields with
 * TestUtil.idleUntil.
 */
package com.fenranix.auth.signIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fenranix.TestUtil;
import com.fenranix.TestUtil.Result;
import com.fenranix.auth.R;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.api.manager.AutoLoginApiManager;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.fenranix.stub.server.StubApiServer;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.linecorp.linesdk.auth.LineLoginApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private Activity mActivity;
    private SignInManager mManager;


    @Before
    public void setUp() throws Exception {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        StubApiServer.start(mActivity);
        SuperSDKManager.instance(mActivity).initialize(0, mActivity.getString(R.string.gameId),
                mActivity.getString(R.string.gameKey), 0);
        // A new manager per test, so no provider state carries over between tests.
        mManager = new SignInManager();
    }

    /**
     * Builds the intent shape a Line sign-in result is read from: user id and access token extras.
     */
    private static Intent lineAnswer(String userId, String token) {
        return new Intent().putExtra(LineLoginApi.EXTRA_USER_ID, userId).putExtra(LineLoginApi.EXTRA_ACCESS_TOKEN, token);
    }

    @Test
    public void createSignInAndSignInStartTheProvider() {
        // "Google" returns the shared singleton, and an unsupported name gives null rather than
        // throwing.
        assertSame(SdkGoogleSignIn.getInstance(), mManager.createSignIn("Google"));
        assertNull(mManager.createSignIn("Facebook"));

        mManager.createSignIn("Google").signIn(mActivity);
        IntentForResult google = shadowOf(mActivity).getNextStartedActivityForResult();
        // Each provider is started for a result with its own request code, 1001 for Google and
        // 1002 for Line.
        assertEquals(1001, google.requestCode);
        assertTrue(google.intent.getComponent().getClassName().endsWith("SignInHubActivity"));

        mManager.createSignIn("Line").signIn(mActivity);
        IntentForResult line = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(1002, line.requestCode);
        assertEquals(LineLoginApi.ACTION_LOGIN, line.intent.getAction());
        assertEquals(mActivity.getString(R.string.line_channel_id), line.intent.getStringExtra("channel_id"));
    }

    @Test
    public void lineSignInStoresTheLoginAndAutoLoginRefreshesIt() {
        Result first = new Result();
        mManager.handleLineSignIn(lineAnswer("U100", "token-1"), mActivity, first);
        TestUtil.idleUntil(() -> first.info != null);
        assertEquals("Line", first.info.getCallbackType());
        SharedPreferencesUtils preferences = new SharedPreferencesUtils(mActivity);
        assertEquals("U100", preferences.getLineId());
        // The token is read straight from the "super_sdk" preferences under "line_token".
        assertEquals("token-1", mActivity.getSharedPreferences("super_sdk", 0).getString("line_token", null));
        assertEquals("Line", preferences.getLoginType());

        Result again = new Result();
        // Auto login reuses the stored Line id and token and must resolve to the same user id as
        // the first sign-in.
        new AutoLoginApiManager(mActivity).lineLogin(mActivity, again);
        TestUtil.idleUntil(() -> again.info != null);
        assertEquals("Line", again.info.getCallbackType());
        assertEquals(first.info.getUserId(), again.info.getUserId());
    }

    @Test
    public void cancelledLineSignInCallsNothingAndNoProfileFails() {
        Result cancelled = new Result();
        // A null intent counts as a cancel: after the looper is idled, neither info nor error has
        // been set.
        mManager.handleLineSignIn(null, mActivity, cancelled);
        shadowOf(mActivity.getMainLooper()).idle();
        assertNull(cancelled.info);
        assertNull(cancelled.error);

        Result noProfile = new Result();
        mManager.handleLineSignIn(lineAnswer(null, "token-2"), mActivity, noProfile);
        // A missing user id fails at once, before any idling, with errorCode=-1 in the error.
        assertTrue(noProfile.error.toString().contains("errorCode=-1"));
        // With a null callback the same failure must not throw, and no login type is stored.
        mManager.handleLineSignIn(lineAnswer(null, "token-2"), mActivity, null);
        assertEquals("", new SharedPreferencesUtils(mActivity).getLoginType());
    }

    /** The server refuses an empty token; with no callback the failure only ends the loading dialog. */
    @Test
    public void refusedLoginWithNoCallbackEndsQuietly() throws Exception {
        // An empty token is refused by the server; with no callback to observe, the test waits for
        // the loading dialog to close instead.
        mManager.handleLineSignIn(lineAnswer("U101", ""), mActivity, null);
        TestUtil.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        SdkGoogleSignIn.getInstance().callLoginApi(googleAccount(""), mActivity, null);
        TestUtil.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", new SharedPreferencesUtils(mActivity).getLoginType());
    }

    private static GoogleSignInAccount googleAccount(String idToken) throws Exception {
        // Builds a signed-in account from JSON with GoogleSignInAccount.zaa; "G7" becomes the
        // stored Google id and the email becomes the game account.
        return GoogleSignInAccount.zaa("{\"id\":\"G7\",\"tokenId\":\"" + idToken + "\","
                + "\"email\":\"player@example.com\",\"expirationTime\":\"4102444800\",\"grantedScopes\":[],"
                + "\"obfuscatedIdentifier\":\"G7\"}");
    }

    @Test
    public void googleLoginApiStoresTheAccount() throws Exception {
        Result result = new Result();
        SdkGoogleSignIn.getInstance().callLoginApi(googleAccount("id-token"), mActivity, result);
        TestUtil.idleUntil(() -> result.info != null);
        assertEquals("Google", result.info.getCallbackType());
        SharedPreferencesUtils preferences = new SharedPreferencesUtils(mActivity);
        assertEquals("G7", preferences.getGoogleId());
        assertEquals("player@example.com", preferences.getGameAccount());
        assertEquals("Google", preferences.getLoginType());
        assertTrue(preferences.isAutoLogin());
    }
}
