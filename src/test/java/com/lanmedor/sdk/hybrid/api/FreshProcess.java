/*
 * Holds helpers for the hybrid API tests: start resets static state of four SDK classes by
 * reflection before a test, and waitFor polls a condition while draining the main looper.
 */
package com.lanmedor.sdk.hybrid.api;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import app.bootstrap.Bootstrap;
import app.sdk.common.DeviceManager;

/**
 * Test plumbing: a new process starts with the SDK's singletons empty, but Robolectric keeps static fields
 * between tests, so each test clears them first.
 */
final class FreshProcess {

    static void start() {
        // Only these four classes are reset; static state elsewhere in the SDK carries over
        // between tests.
        for (Class<?> c : new Class<?>[]{DeviceManager.class, Bootstrap.class, PosAppDetector.class, TrackReader.class}) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // Final statics are left alone, as Field.set on a static final field throws
                // IllegalAccessException even after setAccessible.
                if (!Modifier.isStatic(m) || Modifier.isFinal(m))
                    continue;
                f.setAccessible(true);
                try {
                    // Booleans go back to false and references to null; other primitives, such as
                    // int fields, keep their values.
                    if (f.getType() == boolean.class)
                        f.setBoolean(null, false);
                    else if (!f.getType().isPrimitive())
                        f.set(null, null);
                } catch (IllegalAccessException e) {
                    // An access failure stops the test instead of letting it run on leftover
                    // state.
                    throw new AssertionError(e);
                }
            }
        }
    }

    /**
     * Runs the main looper until the condition holds (the device library answers on its own threads).
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            // The deadline is checked before each idle, so a condition that never holds fails the
            // test after ten seconds instead of hanging.
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
