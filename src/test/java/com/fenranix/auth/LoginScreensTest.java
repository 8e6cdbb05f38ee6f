/*
 * Robolectric tests that drive the login screens by clicks, against StubApiServer. setUp starts
 * the server, initializes the SDK and calls startLogin with nothing stored, which leaves the
 * channel screen LoginMainActivity as the next started activity; each test picks it up with next.
 * The static helpers next, click, dialogMessage, page and type are shared with SuperSDKManagerTest
 * and LocaleTest. mResult collects whatever the SDK reports to the game's callback.
 */
package com.fenranix.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenranix.TestUtil;
import com.fenranix.TestUtil.Result;
import com.fenranix.auth.activity.GuestLoginPromptActivity;
import com.fenranix.auth.activity.LoginMainActivity;
import com.fenranix.auth.activity.MemberArticleActivity;
import com.fenranix.auth.activity.WecanLoginCenterActivity;
import com.fenranix.auth.fragment.AccountLoginFragment;
import com.fenranix.auth.fragment.AccountRegisterFragment;
import com.fenranix.auth.model.callback.Info;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.fenranix.auth.utils.WecanUtil;
import com.fenranix.stub.server.StubApiServer;
import com.facebook.FacebookActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {


    /**
     * One callback serves the whole test, so tests set info back to null before waiting for a
     * second result.
     */
    private final Result mResult = new Result();
    private Activity mGame;
    private SharedPreferencesUtils mPreferences;

    /** The game's start: init, then Login with nothing stored opens the login channel screen. */
    @Before
    public void setUp() {
        // A plain activity stands in the game's place as the SDK's caller.
        mGame = Robolectric.buildActivity(Activity.class).setup().get();
        StubApiServer.start(mGame);
        SuperSDKManager.instance(mGame).initialize(0, mGame.getString(R.string.gameId), mGame.getString(R.string.gameKey), 0);
        SuperSDKManager.instance(mGame).startLogin(mGame, mResult);
        mPreferences = new SharedPreferencesUtils(mGame);
    }

    /**
     * Takes the next intent the application started, checks that it targets type, and builds the
     * activity from that same intent so its extras arrive. Each call consumes one started intent,
     * so calls must follow the order in which the screens were opened.
     */
    static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void click(View view) {
        // Moves the system clock two seconds ahead before every click, so consecutive clicks in a
        // test are always at least two seconds apart.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        view.performClick();
    }

    static String dialogMessage() {
        // Reads the most recent dialog of any kind. It throws if no dialog was ever shown, and
        // returns an older dialog's text if the last action showed none.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    static View page(WecanLoginCenterActivity center, Class<?> type) {
        // Returns the view of the first attached fragment of that type, or null when there is
        // none.
        for (Fragment fragment : center.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        return null;
    }

    static void type(View page, String... texts) {
        // Texts fill the account, password and confirm-password fields in that order, so login
        // pages pass two texts and register pages three. A fourth text would run past the array.
        int[] fields = {R.id.et_account, R.id.et_pwd, R.id.et_pwd2};
        for (int i = 0; i < texts.length; i++) {
            ((EditText) page.findViewById(fields[i])).setText(texts[i]);
        }
    }

    /**
     * The result is the latest dialog's message, so each check depends on its click showing a new
     * dialog.
     */
    private String typeAndClick(View page, int button, String... texts) {
        type(page, texts);
        click(page.findViewById(button));
        return dialogMessage();
    }

    private WecanLoginCenterActivity accountCenter() {
        // The channel screen's account button leads to the account login center.
        click(next(LoginMainActivity.class).findViewById(R.id.iCanLogin));
        return next(WecanLoginCenterActivity.class);
    }

    @Test
    public void registerChecksEachFieldThenRegisters() {
        WecanLoginCenterActivity center = accountCenter();
        View page = page(center, AccountRegisterFragment.class);
        int button = R.id.btnregister;
        // Each case breaks one rule while keeping every rule checked before it valid, which fixes
        // the order: empty account, empty password, account too short ("pl", two characters),
        // password too short ("12345", five), passwords differ, terms unchecked.
        assertEquals(mGame.getString(R.string.please_input_account), typeAndClick(page, button, "", "secret1", "secret1"));
        assertEquals(mGame.getString(R.string.please_input_password), typeAndClick(page, button, "player1", "", ""));
        assertEquals(mGame.getString(R.string.input_account_range), typeAndClick(page, button, "pl", "secret1", "secret1"));
        assertEquals(mGame.getString(R.string.input_password_range), typeAndClick(page, button, "player1", "12345", "12345"));
        assertEquals(mGame.getString(R.string.check_password_diff), typeAndClick(page, button, "player1", "secret1", "secret2"));
        ((CheckBox) page.findViewById(R.id.checkBox)).setChecked(false);
        assertEquals(mGame.getString(R.string.agree_terms), typeAndClick(page, button, "player1", "secret1", "secret1"));
        // None of the rejected attempts reported a login to the game.
        assertNull(mResult.info);

        ((CheckBox) page.findViewById(R.id.checkBox)).setChecked(true);
        click(page.findViewById(button));
        // Registration completes asynchronously, and its callback is posted to the main looper.
        TestUtil.idleUntil(() -> mResult.info != null);
        assertEquals("Register", mResult.info.getCallbackType());
        // The stored, decrypted account equals the user id the game received. The stored login
        // type is "wecan", while the callback type is "Register".
        assertEquals(mResult.info.getUserId(), mPreferences.getDecryptAccount());
        assertEquals("wecan", mPreferences.getLoginType());
        // A successful registration finishes the center.
        assertTrue(center.isFinishing());
    }

    @Test
    public void accountLoginChecksFailsOnWrongPasswordAndRemembersByTheBox() {
        // Registering first creates player2 on the server and turns auto-login on; the last step
        // then shows the login box turning it off.
        View register = page(accountCenter(), AccountRegisterFragment.class);
        type(register, "player2", "secret2", "secret2");
        click(register.findViewById(R.id.btnregister));
        TestUtil.idleUntil(() -> mResult.info != null);
        assertTrue(mPreferences.isAutoLogin());
        // Cleared so the later wait sees only the login's own result.
        mResult.info = null;
        // The login page checks account length before an empty password, unlike the register
        // page's order above.
        View page = page(Robolectric.buildActivity(WecanLoginCenterActivity.class).setup().get(),
                AccountLoginFragment.class);
        int button = R.id.btn_login;
        assertEquals(mGame.getString(R.string.please_input_account), typeAndClick(page, button, "", "secret2"));
        assertEquals(mGame.getString(R.string.input_account_range), typeAndClick(page, button, "pl", "secret2"));
        assertEquals(mGame.getString(R.string.please_input_password), typeAndClick(page, button, "player2", ""));
        assertEquals(mGame.getString(R.string.input_password_range), typeAndClick(page, button, "player2", "12345"));
        type(page, "player2", "wrong12");
        click(page.findViewById(button));
        TestUtil.idleUntil(() -> mResult.error != null);
        // The dialog shows the server's failure text, the same message that is passed to onFail.
        assertEquals("登入失敗，帳號或密碼錯誤", dialogMessage());
        assertEquals(mResult.error.getErrorMessage(), dialogMessage());

        ((CheckBox) page.findViewById(R.id.checkBox)).setChecked(false);
        // With the box unchecked, the login still succeeds but auto-login is not stored.
        type(page, "player2", "secret2");
        click(page.findViewById(button));
        TestUtil.idleUntil(() -> mResult.info != null);
        assertEquals("Wecan", mResult.info.getCallbackType());
        assertFalse(mPreferences.isAutoLogin());
    }

    @Test
    public void guestPromptsFirstThenLogsInDirectly() {
        // The first guest attempt goes through a prompt that also offers registering.
        click(next(LoginMainActivity.class).findViewById(R.id.guestlogin));
        GuestLoginPromptActivity prompt = next(GuestLoginPromptActivity.class);
        click(prompt.findViewById(R.id.accountregist));
        // Choosing to register from the prompt opens the center on its register page, and cancel
        // then finishes the prompt.
        assertTrue(next(WecanLoginCenterActivity.class).getIntent().getBooleanExtra("extra_register_pge", false));
        click(prompt.findViewById(R.id.btn_cancel));
        assertTrue(prompt.isFinishing());

        click(next(LoginMainActivity.class).findViewById(R.id.guestlogin));
        // Confirming the prompt logs in as a guest, and the stored uuid is the device id held in
        // WecanUtil.googleAAID.
        click(next(GuestLoginPromptActivity.class).findViewById(R.id.btn_ok));
        TestUtil.idleUntil(() -> mResult.info != null);
        assertEquals("Guest", mResult.info.getCallbackType());
        assertEquals(WecanUtil.googleAAID, mPreferences.getUuid());

        Info first = mResult.info;
        String guestId = mPreferences.getUuid();
        mResult.info = null;
        // Changing the device id after a logout shows which id a returning guest uses.
        WecanUtil.googleAAID = "advertising-id-after-reset";
        SuperSDKManager.instance(mGame).logout(mGame);
        SuperSDKManager.instance(mGame).startLogin(mGame, mResult);
        // The second guest login opens no prompt and leads straight to a result. It gets the same
        // user id, and the stored uuid keeps its first value instead of taking the new device id.
        click(next(LoginMainActivity.class).findViewById(R.id.guestlogin));
        TestUtil.idleUntil(() -> mResult.info != null);
        assertEquals(first.getUserId(), mResult.info.getUserId());
        assertEquals(guestId, mPreferences.getUuid());
    }

    @Test
    public void channelScreenOpensEachWayIn() {
        LoginMainActivity channel = next(LoginMainActivity.class);
        assertEquals("v1.0.30", ((TextView) channel.findViewById(R.id.tvVersion)).getText().toString());

        click(channel.findViewById(R.id.googlelogin));
        IntentForResult google = shadowOf(channel).getNextStartedActivityForResult();
        // Google sign-in is started for a result with request code 1000, which its result must
        // come back with.
        assertEquals(1000, google.requestCode);
        assertTrue(google.intent.getComponent().getClassName().endsWith("SignInHubActivity"));

        click(channel.findViewById(R.id.FBlogin));
        // Facebook login opens the Facebook SDK's own activity for a result.
        assertEquals(FacebookActivity.class.getName(),
                shadowOf(channel).getNextStartedActivityForResult().intent.getComponent().getClassName());

        click(channel.findViewById(R.id.article));
        MemberArticleActivity article = next(MemberArticleActivity.class);
        assertEquals(mGame.getString(R.string.member_article),
                ((TextView) article.findViewById(R.id.article_title)).getText().toString());
        // With no sdk_language stored, the terms page loads with len=en.
        assertTrue(shadowOf((WebView) article.findViewById(R.id.article_webview)).getLastLoadedUrl().endsWith("/services/?len=en"));
        click(article.findViewById(R.id.article_back));
        assertTrue(article.isFinishing());

        click(channel.findViewById(R.id.iCanLogin));
        next(WecanLoginCenterActivity.class);
        // Unlike the other ways in, the account button also finishes the channel screen.
        assertTrue(channel.isFinishing());
    }
}
