/*
 * Drives purchases the way the game does, through DistributionTools.CallInterface("pay"), with the
 * PlayStore billing client and StubApiServer behind it. Outcomes are checked through logs, the
 * recorded AppsFlyer af_purchase event, the getPayState answer and the pending purchase saved in
 * SharedPreferencesUtils. setUp launches MainActivity, which provides MainActivity.context, and
 * stores the account and sid before each test. It clears the log last, so each test's log checks
 * only see its own calls. PlayStore.payNext chooses whether the next purchase is paid or pending.
 */
package com.fenranix.auth.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.billingclient.api.PlayStore;
import com.appsflyer.AppsFlyerLib;
import com.fenranix.TestUtil;
import com.fenranix.auth.R;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.fenranix.stub.server.StubApiServer;
import com.valrolia.distribution.DistributionTools;
import com.valrolia.distribution.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

/** Pays as the game does, through CallInterface("pay"), against the billing stand-in and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BillingManagerTest.AppsFlyerEvents.class, instrumentedPackages = "com.appsflyer")
public class BillingManagerTest {

    /** Records AppsFlyer events instead of sending them. */
    @Implements(AppsFlyerLib.class)
    public static class AppsFlyerEvents {
        /**
         * Static and keyed by event name, so a later event of the same name replaces the earlier
         * one, and the map is shared across every test in the run.
         */
        static final Map<String, Map<String, Object>> sEvents = new HashMap<>();

        @Implementation
        protected void trackEvent(Context context, String eventName, Map<String, Object> eventValue) {
            sEvents.put(eventName, eventValue);
        }
    }

    @Before
    public void setUp() throws Exception {
        // The server is started before the activity is set up so that initialization and later
        // calls have a server to reach.
        StubApiServer.start(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(MainActivity.class).setup();
        SharedPreferencesUtils prefs = new SharedPreferencesUtils(MainActivity.context);
        prefs.setDecryptAccount("player01");
        prefs.setSid("s1");
        ShadowLog.clear();
    }

    private static String logs() {
        StringBuilder logs = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            logs.append(item.msg).append('\n');
        }
        return logs.toString();
    }

    private static void pay(String productId) {
        // CallInterface answers success as soon as the purchase starts; the real outcome arrives
        // asynchronously, which is why tests wait on logs or events afterwards.
        assertEquals("{\"success\": 1}", DistributionTools.CallInterface("pay", "{\"productId\":\"" + productId
                + "\",\"publicKey\":\"\",\"standAlone\":\"1\",\"charge_id\":\"7\",\"chance_shop_id\":\"8\",\"order_id\":\"9\"}", null));
    }

    private static String payState() {
        return DistributionTools.CallInterface("getPayState", "{}", null);
    }

    @Test
    public void unpaidPurchaseAndUnknownProductEndWithoutVerifying() {
        PlayStore.addProduct("gem_60", "60 鑽石", "一小袋鑽石", "NT$30.00", 30000000L, "TWD");
        pay("gem_60");
        TestUtil.idleUntil(() -> logs().contains("onPurchasesUpdated"));
        assertFalse(logs().contains("startPurchase Success"));
        // After the unpaid purchase ends, the pay state is back to not paying.
        assertEquals("{\"isPaying\": 0}", payState());

        pay("gem_unknown");
        TestUtil.idleUntil(() -> logs().contains("startPurchase fail errorMsg: QuerySkuDetailsAsync Response Fail"));
        assertFalse(logs().contains("callVerifyApi"));
        // An unknown product fails at the SKU query, so nothing is verified and no purchase is
        // saved for a later retry.
        assertEquals("", new SharedPreferencesUtils(MainActivity.context).getPurchaseIabModel());
    }

    @Test
    public void paidPurchaseIsConsumedVerifiedAndLoggedAndItsOrderCountsOnce() {
        PlayStore.addProduct("gem_300", "300 鑽石", "一袋鑽石", "NT$150.00", 150000000L, "TWD");
        PlayStore.payNext(false);
        pay("gem_300");
        TestUtil.idleUntil(() -> AppsFlyerEvents.sEvents.containsKey("af_purchase"));
        assertTrue(logs().contains("startPurchase Success gem_300"));
        Map<String, Object> event = AppsFlyerEvents.sEvents.get("af_purchase");
        // The price is given in micros, so 150000000 / 1000000 gives a revenue of 150.
        assertEquals(150L, event.get("af_revenue"));
        assertEquals("TWD", event.get("af_currency"));
        assertEquals("gem_300", event.get("af_content_id"));
        // server carries the sid "s1" stored in setUp.
        assertEquals("s1", event.get("server"));
        assertEquals("{\"isPaying\": 0}", payState());

        // Play lost the consumption and hands the same order back: the server refuses it (11) and no callback fires.
        PlayStore.restoreLastConsumed();
        // Cleared so the first purchase's "startPurchase Success" line cannot satisfy the checks
        // below.
        ShadowLog.clear();
        pay("gem_300");
        TestUtil.idleUntil(() -> logs().contains("verify fail 重複訂單"));
        assertFalse(logs().contains("startPurchase Success"));
        assertFalse(logs().contains("startPurchase fail"));
    }

    @Test
    public void pendingPurchaseIsKeptUntilCheckLastFinishesItBesideAnotherOwnedOne() {
        PlayStore.addProduct("gem_980", "980 鑽石", "一箱鑽石", "NT$490.00", 490000000L, "TWD");
        PlayStore.addProduct("gem_300", "300 鑽石", "一袋鑽石", "NT$150.00", 150000000L, "TWD");
        PlayStore.payNext(false);
        pay("gem_300");
        TestUtil.idleUntil(() -> logs().contains("startPurchase Success gem_300"));
        PlayStore.payNext(true);
        pay("gem_980");
        // The pending failure message comes from resources, so the wait matches whatever text the
        // app ships.
        String pending = MainActivity.context.getString(R.string.text_in_app_purchase_pending);
        TestUtil.idleUntil(() -> logs().contains("startPurchase fail errorMsg: " + pending));
        SharedPreferencesUtils prefs = new SharedPreferencesUtils(MainActivity.context);
        // The pending gem_980 purchase is kept as JSON in preferences until it can be finished.
        assertTrue(prefs.getPurchaseIabModel().contains("\"productId\":\"gem_980\""));

        PlayStore.restoreLastConsumed(); // a paid, unconsumed gem_300 is owned after the pending gem_980
        PlayStore.completePending();
        DistributionTools.InitSDK(); // the next start's initialize runs checkLast
        // Success for gem_980 is awaited even though gem_300 is also owned; once it is finished,
        // the saved purchase is cleared.
        TestUtil.idleUntil(() -> logs().contains("startPurchase Success gem_980"));
        assertEquals("", prefs.getPurchaseIabModel());
    }
}
