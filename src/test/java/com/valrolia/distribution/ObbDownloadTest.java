/*
 * Covers MainActivity's OBB expansion-file flow. JavaStartFetchObb either reports finish when the
 * file already exists, or starts and binds ObbDownloadService to fetch it. Download callbacks are
 * forwarded to Unity as messages. startGame adds the external storage directory before the
 * activity starts and clears UnityPlayer.sMessages, so each test sees only its own messages.
 */
package com.valrolia.distribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.fenranix.TestUtil;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.unity3d.player.UnityPlayer;
import com.valrolia.gpdownloader.ObbDownloadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ObbDownloadTest {

    private MainActivity mActivity;
    private ShadowApplication mSystem;

    @Before
    public void startGame() {
        // Must come before the activity is built, since the OBB directory lives on this storage.
        ShadowEnvironment.addExternalDir("sdcard"); // shared storage, where the OBB folder is
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        mSystem = shadowOf(mActivity.getApplication());
        UnityPlayer.sMessages.clear();
    }

    /** Intents that started or bound the OBB service. */
    private List<Intent> obbServiceIntents() {
        // Keeps only intents aimed at ObbDownloadService, because other services may also be
        // started.
        ComponentName obbService = new ComponentName(mActivity, ObbDownloadService.class);
        return mSystem.getAllStartedServices().stream()
                .filter(i -> obbService.equals(i.getComponent())).collect(Collectors.toList());
    }

    @Test
    public void presentExpansionFileNeedsNoDownload() throws Exception {
        // The file is named main.1.<package>.obb in the OBB directory; with it present no service
        // intent is sent and the game is told the fetch finished.
        File obb = new File(mActivity.getObbDir(), "main.1.com.fenranix.ori.obb");
        assertTrue(obb.createNewFile());
        MainActivity.JavaStartFetchObb();
        assertTrue(obbServiceIntents().isEmpty());
        assertEquals(Collections.singletonList("Main.FetchObbFinish()"), UnityPlayer.sMessages);
    }

    @Test
    public void missingExpansionFileIsRefusedLicenceAndGameToldFail() {
        // Run the service the game starts and binds, as the system would.
        ServiceController<ObbDownloadService> service = Robolectric.buildService(ObbDownloadService.class).create();
        // Registers a created service's binder so that the bind made by JavaStartFetchObb is
        // answered as the system would answer it.
        mSystem.setComponentNameAndServiceForBindService(
                new ComponentName(mActivity, ObbDownloadService.class), service.get().onBind(null));
        MainActivity.JavaStartFetchObb();
        // Delivers the intent the game actually sent; the file is still missing and the licence is
        // refused, so the game gets FetchObbFail.
        service.withIntent(obbServiceIntents().get(0)).startCommand(0, 1);
        TestUtil.idleUntil(() -> !UnityPlayer.sMessages.isEmpty());
        assertEquals(Collections.singletonList("Main.FetchObbFail()"), UnityPlayer.sMessages);
    }

    @Test
    public void progressAndCompletionReachGame() {
        // 250 of 1000 bytes is reported as 25 percent, giving the message arguments "250;1000;25".
        mActivity.onDownloadProgress(new DownloadProgressInfo(1000, 250));
        mActivity.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
        assertEquals(Arrays.asList("Main.SetFetchObbProgress(250;1000;25)", "Main.FetchObbFinish()"),
                UnityPlayer.sMessages);
    }
}
