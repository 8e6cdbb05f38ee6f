/*
 * Covers the two ways the SDK ends a session from its own screens: confirming the SDK center
 * dialog, and binding a guest by registering through WecanLoginCenterActivity. Each route must
 * send one sdk_logout message to Unity and return the state to Inited. Both start from
 * loginAsStoredGuest, which needs MainActivity set up and the server running.
 */
package com.valrolia.distribution;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.fenranix.TestUtil;
import com.fenranix.auth.R;
import com.fenranix.auth.activity.WecanLoginCenterActivity;
import com.fenranix.auth.fragment.AccountRegisterFragment;
import com.fenranix.stub.server.StubApiServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SdkCenterTest {

    private static final String LOGOUT = "Main.CallBackJaveToU3D(sdk_logout)";

    @Test
    public void memberCenterAndGuestBindingEndInLogout() {
        StubApiServer.start(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DistributionToolsTest.loginAsStoredGuest();

        DistributionTools.CallInterface("showSDKCenter", "{}", null);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the SDK center dialog logs out and notifies the game once.
        assertEquals(Collections.singletonList(LOGOUT), UnityPlayer.sMessages);
        assertEquals(DistributionTools.DistributionState.Inited, DistributionTools.GetState());

        DistributionToolsTest.loginAsStoredGuest();
        DistributionTools.CallInterface("guestBinding", "{}", null);
        // The center is built from the intent guestBinding started, so it receives the same extras
        // the real launch would.
        WecanLoginCenterActivity center = Robolectric.buildActivity(WecanLoginCenterActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        View page = null;
        // Keeps the view of the last AccountRegisterFragment found; if there were none, page stays
        // null and the lookups below throw.
        for (Fragment fragment : center.getSupportFragmentManager().getFragments()) {
            page = fragment instanceof AccountRegisterFragment ? fragment.getView() : page;
        }
        ((EditText) page.findViewById(R.id.et_account)).setText("binder01");
        ((EditText) page.findViewById(R.id.et_pwd)).setText("secret01");
        ((EditText) page.findViewById(R.id.et_pwd2)).setText("secret01");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        page.findViewById(R.id.btnregister).performClick();
        // Messages accumulate, so two logouts means the first one from the dialog plus one from
        // the binding.
        TestUtil.idleUntil(() -> UnityPlayer.sMessages.size() == 2);
        assertEquals(Arrays.asList(LOGOUT, LOGOUT), UnityPlayer.sMessages);
        assertEquals(DistributionTools.DistributionState.Inited, DistributionTools.GetState());
    }
}
