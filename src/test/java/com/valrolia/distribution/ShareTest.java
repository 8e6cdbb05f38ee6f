/*
 * Checks, under Robolectric, that a Facebook image share from the distribution bridge starts
 * FacebookActivity for a result when no Facebook app is installed. The test then hands that
 * activity's result back to MainActivity and expects exactly one Unity message asking for the app
 * to be installed.
 */
package com.valrolia.distribution;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;

import com.facebook.FacebookActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void photoShareWithoutFacebookAppAsksToInstallIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8×8 bitmap compressed to PNG gives real image bytes for the share payload; PNG is
        // lossless, so the quality of 100 has no effect.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);

        DistributionTools.CallInterface("share", "{\"shareTarget\":\"facebook\",\"shareType\":\"image\"}", png.toByteArray());

        ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), share.intent.getComponent().getClassName());
        // FacebookActivity is built from the captured intent and only created, which is enough for
        // it to set the result code and intent that are then fed back as MainActivity's activity
        // result.
        ShadowActivity facebook = shadowOf(Robolectric.buildActivity(FacebookActivity.class, share.intent).create().get());
        shadowOf(activity).receiveResult(share.intent, facebook.getResultCode(), facebook.getResultIntent());
        // The list must hold this single entry, so any other Unity message sent during the share
        // also fails the test.
        assertEquals(Collections.singletonList("Main.CallBackJaveToU3D(needInstallFacebookApp)"), UnityPlayer.sMessages);
    }
}
