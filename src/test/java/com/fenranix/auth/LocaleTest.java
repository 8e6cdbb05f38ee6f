/*
 * Checks that the language stored under sdk_language in the super_sdk preferences reaches the
 * login center. The center's locale becomes Traditional Chinese, and the member-terms link it
 * opens carries the same code. The preference is written after initialize and before the center is
 * built, so the center reads it when it is created.
 */
package com.fenranix.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fenranix.auth.activity.WecanLoginCenterActivity;
import com.fenranix.auth.fragment.AccountRegisterFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LocaleTest {

    /** The SDK language in the preferences sets the login center's locale and the terms link's language. */
    @Test
    public void sdkLanguageLocalizesTheLoginCenter() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SuperSDKManager.instance(game).initialize(0, game.getString(R.string.gameId), game.getString(R.string.gameKey), 0);
        game.getSharedPreferences("super_sdk", Context.MODE_PRIVATE).edit().putString("sdk_language", "tw").commit();

        // The register extra opens the center on its register page, which holds the member-terms
        // link clicked below.
        Intent intent = new Intent(game, WecanLoginCenterActivity.class).putExtra("extra_register_pge", true);
        WecanLoginCenterActivity center = Robolectric.buildActivity(WecanLoginCenterActivity.class, intent).setup().get();
        assertEquals(Locale.TRADITIONAL_CHINESE, center.getResources().getConfiguration().getLocales().get(0));
        LoginScreensTest.click(LoginScreensTest.page(center, AccountRegisterFragment.class).findViewById(R.id.member));
        // "tw" goes unchanged into the link's len parameter, while the activity's locale maps it
        // to TRADITIONAL_CHINESE.
        assertTrue(shadowOf(center).getNextStartedActivity().getStringExtra("INTENT_URL").endsWith("?len=tw"));
    }
}
