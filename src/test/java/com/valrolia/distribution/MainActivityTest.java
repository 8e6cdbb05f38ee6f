/*
 * Launching MainActivity must initialize the DistributionTools bridge to Inited, set its callback
 * manager and make the window full screen.
 */
package com.valrolia.distribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startInitsTheBridgeFullScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(DistributionTools.DistributionState.Inited, DistributionTools.GetState());
        assertNotNull(DistributionTools.getCallBackManager());
        // Masks out FLAG_FULLSCREEN; a non-zero result means the flag is set on the window.
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
