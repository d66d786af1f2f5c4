package com.parse;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * Test helpers: resets Parse between tests (Robolectric keeps one sandbox, and EGApplication
 * initialises Parse for every test) and runs the main looper until background work has arrived.
 */
public final class ParseTestHelper {

    public static void destroyParse() {
        Parse.destroy();
    }

    /** Idles the main looper until the condition holds; fails after about ten seconds. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not reached");
    }
}
