/*
 * Hosts the Unity player and connects it to the rest of the Android code. The constructor
 * publishes the instance in a static field, which DistributionTools and StatisticDotTools use to
 * reach the UI thread. onCreate then starts the helpers, DistributionTools and full-screen layout.
 * The class also drives the expansion file download through the Google Play downloader library.
 * JavaStartFetchObb starts the service if needed, the service connects back through the stub, and
 * progress, completion or failure are sent to Unity's "Main" object. Activity results are
 * forwarded to the Facebook callback manager so share callbacks can fire.
 */
package com.valrolia.distribution;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Messenger;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.common.DeviceCapabilityChecker;
import com.common.InstallApk;
import com.common.SystemInfo;
import com.valrolia.gpdownloader.ObbDownloadService;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.fenranix.ori.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

public class MainActivity extends UnityPlayerActivity  implements IDownloaderClient {

    /**
     * Assigned in the constructor, before onCreate, so it holds the most recently constructed
     * activity.
     */
    public static MainActivity context;
    private static final String LOG_TAG= "OBB";

    public MainActivity()
    {
        context = this;
    }

    @RequiresApi(api = Build.VERSION_CODES.P)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: capability checking fails softly and is only logged, so startup
        // continues. DistributionTools.Init then posts its setup to the UI thread before the
        // layout is adjusted.
        super.onCreate(savedInstanceState);

        try {
            DeviceCapabilityChecker.Creator(getApplicationContext());
        } catch (Exception e) {
            Log.e("BuglyUtil", "BuglyUtil.Init failed ", e);
        }

        SystemInfo.Init(this);

        InstallApk.Init(this);

        DistributionTools.Init();

		UIAdaption();
    }

    @RequiresApi(api = Build.VERSION_CODES.P)
    private void UIAdaption(){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){
            WindowManager.LayoutParams lp=getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode=WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);

            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN //布局位于状态栏下方
                    |View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    |View.SYSTEM_UI_FLAG_HIDE_NAVIGATION   //隐藏导航栏
                    |View.SYSTEM_UI_FLAG_FULLSCREEN);

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        }else {
            setFullScreen();
        }
    }

    private void setFullScreen() {
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        // The new flags are ORed into the current visibility so that flags already set are kept.
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility() |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                View.SYSTEM_UI_FLAG_FULLSCREEN |                               // hide status bar
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The callback manager is null until Init's UI-thread task has run, so results must not
        // arrive before then.
        DistributionTools.getCallBackManager().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Set in onServiceConnected and used to hand the service this client's messenger.
     */
    private IDownloaderService mRemoteService;
    private IStub mDownloaderClientStub;


    /**
     * The pending intent relaunches this activity when the download notification is tapped. If the
     * files are already present, Unity is told at once that fetching has finished.
     */
    public void DoStartFetchObb()
    {
        Log.d("JavaStartFetchObb", " xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx  xxxxxxxxxxxxxxxxxxxxxxxxxxxxxx ");

        try {
            Intent intentToLaunchThisActivityFromNotification = new Intent(this, MainActivity.class);
            intentToLaunchThisActivityFromNotification.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intentToLaunchThisActivityFromNotification.setAction(Intent.ACTION_MAIN);
            intentToLaunchThisActivityFromNotification.addCategory(Intent.CATEGORY_LAUNCHER);

            PendingIntent pendingIntent =
                    PendingIntent.getActivity(this, 0, intentToLaunchThisActivityFromNotification,
                            PendingIntent.FLAG_UPDATE_CURRENT);

            int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent,
                    ObbDownloadService.class);
            // When no download is required, no stub is created and Unity is told the files are ready.
            if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                mDownloaderClientStub =
                        DownloaderClientMarshaller.CreateStub(this, ObbDownloadService.class);
                mDownloaderClientStub.connect(this);
            } else {
                FetchObbFinish();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, "Cannot find own package! MAYDAY!");
            e.printStackTrace();
        }
    }

    /**
     * Static entry point for Unity. It uses the instance stored in context.
     */
    public static void JavaStartFetchObb()
    {
        context.DoStartFetchObb();
    }

    @Override
    public void onServiceConnected(Messenger m) {
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        // This relies on mDownloaderClientStub, which is set only when a download was started and
        // is cleared by FetchObbFinish or FetchObbFail.
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        // Completion and the failure states are reported to Unity. Downloading sends nothing.
        switch (newState) {
            case STATE_DOWNLOADING:
                break;
            case STATE_COMPLETED:
                FetchObbFinish();
                break;
            case STATE_FAILED_FETCHING_URL:
            case STATE_FAILED_UNLICENSED:
            case STATE_FAILED_DOWNLOADING:
            case STATE_FAILED_SDCARD_FULL:
            case STATE_FAILED_CANCELED:
            case STATE_FAILED:
                FetchObbFail();
                break;
        }

    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        // Sends "done;total;percent" using integer division, so 250 of 1000 gives "250;1000;25".
        UnityPlayer.UnitySendMessage("Main", "SetFetchObbProgress", Long.toString(progress.mOverallProgress) + ";" + Long.toString(progress.mOverallTotal) + ";" + Long.toString(progress.mOverallProgress*100/progress.mOverallTotal));
    }

    /**
     * Tells Unity the files are ready, drops the stub connection if there is one, and cancels all
     * of this app's notifications, including the download notification.
     */
    private void FetchObbFinish()
    {
        UnityPlayer.UnitySendMessage("Main", "FetchObbFinish", "");
        if (mDownloaderClientStub != null)
            mDownloaderClientStub.disconnect(this);
        mDownloaderClientStub = null;
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * Same cleanup as FetchObbFinish, but Unity receives FetchObbFail instead.
     */
    private void FetchObbFail()
    {
        UnityPlayer.UnitySendMessage("Main", "FetchObbFail", "");
        if (mDownloaderClientStub != null)
            mDownloaderClientStub.disconnect(this);
        mDownloaderClientStub = null;
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

}
