/*
 * Checks how StatisticDotTools.AddDot routes game events to Firebase Analytics, the Facebook
 * app-events logger and AppsFlyer, judged only by the lines each one writes to the Robolectric
 * log. MainActivity is set up and the SDKs' debug logging is turned on before any event. Each
 * event goes through addDot, which clears the log first, so every assertion sees only that one
 * event's lines.
 */
package com.valrolia.distribution;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StatisticDotToolsTest {

    /**
     * Clears the shadow log, fires one event, then joins the log entries as "tag message" lines,
     * so an assertion can match a tag with its message and also check that one line directly
     * follows another.
     */
    private static String addDot(String event, String json) {
        ShadowLog.clear();
        StatisticDotTools.AddDot(event, json);
        StringBuilder logs = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            logs.append(item.tag).append(' ').append(item.msg).append('\n');
        }
        return logs.toString();
    }

    @Test
    public void eachEventTakesItsRoute() {
        Robolectric.buildActivity(MainActivity.class).setup();
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        // EXPLICIT_ONLY stops Facebook from flushing events on its own, so events are only created
        // and logged, never sent during the test.
        AppEventsLogger.setFlushBehavior(AppEventsLogger.FlushBehavior.EXPLICIT_ONLY);
        AppsFlyerLib.getInstance().setDebugLog(true);

        // AppsFlyer, without a dev key here, logs that it got an event and sends nothing
        String appsFlyer = "AppsFlyer_4.8.13 [TrackEvent/Launch]";
        // open_shop has no special route: Firebase and Facebook log it under its own name, and its
        // one parameter's key/value line must come directly before the AppsFlyer event line.
        String logs = addDot("open_shop", "{\"shop\":1}");
        assertTrue(logs, logs.contains("FirebaseAnalytics logEvent open_shop Bundle[{shop=1}]"));
        assertTrue(logs, logs.contains("AppEvents Created app event '{\"_eventName\":\"open_shop\""));
        assertTrue(logs, logs.contains("key : shop , value : 1\n" + appsFlyer));

        // ican_level is renamed: Firebase gets level_up with the ican_level key turned into level,
        // Facebook gets fb_mobile_level_achieved, and no event named ican_level reaches Firebase.
        logs = addDot("ican_level", "{\"server\":\"1\",\"ican_level\":\"5\"}");
        assertTrue(logs, logs.contains("logEvent level_up Bundle[{server=1, level=5}]"));
        assertTrue(logs, logs.contains("\"_eventName\":\"fb_mobile_level_achieved\""));
        assertTrue(logs, logs.contains(appsFlyer));
        assertFalse(logs, logs.contains("logEvent ican_level"));

        // Even with an empty parameter object, ican_tutorial maps to tutorial_complete and
        // fb_mobile_tutorial_completion.
        logs = addDot("ican_tutorial", "{}");
        assertTrue(logs, logs.contains("logEvent tutorial_complete"));
        assertTrue(logs, logs.contains("\"_eventName\":\"fb_mobile_tutorial_completion\""));
        assertTrue(logs, logs.contains(appsFlyer));

        // A level of "five" makes the level parse fail, and then Firebase, Facebook and AppsFlyer
        // each log no level event at all.
        logs = addDot("ican_level", "{\"server\":\"1\",\"ican_level\":\"five\"}");
        assertTrue(logs, logs.contains("levelUpEvent parseLong fail"));
        assertFalse(logs, logs.contains("level_up") || logs.contains("level_achieved") || logs.contains(appsFlyer));
    }
}
