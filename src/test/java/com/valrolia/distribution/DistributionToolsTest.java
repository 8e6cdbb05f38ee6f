/*
 * Tests the DistributionTools bridge the game calls: state changes on login and logout, the login
 * parameters handed to the game, and how CallInterface answers unknown or failing methods.
 * loginAsStoredGuest is also used by SdkCenterTest. It stores guest login preferences with auto
 * login on, calls Login and waits until the state is LoginSucess. It needs MainActivity set up
 * first because it uses MainActivity.context.
 */
package com.valrolia.distribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenranix.TestUtil;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.fenranix.ori.R;
import com.fenranix.stub.server.StubApiServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DistributionToolsTest {

    static void loginAsStoredGuest() {
        SharedPreferencesUtils prefs = new SharedPreferencesUtils(MainActivity.context);
        prefs.setLoginType("Guest");
        prefs.setUuid("guest-uuid-1");
        prefs.setIsAutoLogin(true);
        DistributionTools.Login();
        TestUtil.idleUntil(() -> DistributionTools.GetState() == DistributionTools.DistributionState.LoginSucess);
    }

    @Test
    public void loginGivesLoginParamAndOnlyLoggedInLogoutReachesGame() throws Exception {
        StubApiServer.start(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Logging out before any login leaves the state at Inited and sends nothing to Unity.
        DistributionTools.Logout();
        assertEquals(DistributionTools.DistributionState.Inited, DistributionTools.GetState());
        assertTrue(UnityPlayer.sMessages.isEmpty());

        loginAsStoredGuest();
        JSONObject param = new JSONObject(DistributionTools.CallInterface("getLoginParam", "{}", null));
        assertFalse(param.getString("userId").isEmpty());
        assertFalse(param.getString("token").isEmpty());
        // sdkId is fixed at "6", and appId must equal the game id resource.
        assertEquals("6", param.getString("sdkId"));
        assertEquals(activity.getString(R.string.gameId), param.getString("appId"));

        DistributionTools.Logout();
        assertEquals(DistributionTools.DistributionState.Inited, DistributionTools.GetState());
        // Only the logout after a login reaches the game, so exactly one sdk_logout message is
        // recorded.
        assertEquals(Collections.singletonList("Main.CallBackJaveToU3D(sdk_logout)"), UnityPlayer.sMessages);
    }

    @Test
    public void unknownMethodSucceedsAndAnExceptionGivesErrorCode() {
        // An unknown method name still answers success, while a null name makes CallInterface
        // report errorCode 1 instead of throwing.
        assertEquals("{\"success\": 1}", DistributionTools.CallInterface("noSuchMethod", "{}", null));
        assertTrue(DistributionTools.CallInterface(null, "{}", null).startsWith("{\"errorCode\": 1,"));
    }
}
