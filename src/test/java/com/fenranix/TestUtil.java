/*
 * Helps tests whose results arrive on the main looper. idleUntil drains that looper until a
 * condition holds, and Result records what a SuperSDKCallback reported so a test can wait on its
 * fields.
 */
package com.fenranix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenranix.auth.listener.SuperSDKCallback;
import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.model.callback.Info;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds: Retrofit posts its callbacks there. */
public final class TestUtil {

    private TestUtil() {
    }

    public static void idleUntil(BooleanSupplier condition) {
        // Sets a ten-second deadline; past it, the wait fails with an AssertionError instead of
        // hanging the test.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting on the main looper");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short pause lets background threads, such as an HTTP call, finish and post
                // their callback before the next drain.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last drain runs any tasks posted alongside the result the condition saw.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Keeps what an SDK call reported. */
    public static class Result implements SuperSDKCallback {
        public Info info;
        public ErrorInfo error;

        /**
         * Each call overwrites the field, so tests set it back to null before waiting for a later
         * result.
         */
        public void onSuccess(Info i) {
            info = i;
        }

        public void onFail(ErrorInfo e) {
            error = e;
        }
    }
}
