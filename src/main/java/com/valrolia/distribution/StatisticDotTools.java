/*
 * Forwards analytics events from Unity to the SDK manager's logEvent on the UI thread. A flat JSON
 * object becomes a Bundle of string values.
 */
package com.valrolia.distribution;

import android.os.Bundle;
import android.util.Log;

import java.util.Iterator;

import org.json.JSONObject;

public class StatisticDotTools {
    public static void AddDot(final String event, final String json)
    {
        Log.d("DistributionDebug", "StatisticDotTools AddDot : " + event + " - " + json);

        MainActivity.context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bundle eventValues = new Bundle();

                    JSONObject jsonParams = new JSONObject(json);
                    Iterator<String> iterator = jsonParams.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // getString converts non-string values to their text, so {"level":5} is
                        // stored as "5".
                        eventValues.putString(key, jsonParams.getString(key));                    
                    }
                    DistributionTools.GetsuperSDKManager().logEvent(MainActivity.context, event, eventValues);

                } catch (Exception e) {
                    // Bad JSON, or a call made before the SDK manager exists, is only logged, and
                    // the event is dropped.
                    Log.d("DistributionDebug", "AddDot error : " + e.toString());
                }
            }
        });
    }
}
