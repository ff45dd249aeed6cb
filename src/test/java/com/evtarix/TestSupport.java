/*
 * Points the app at one pose server shared by every test in the JVM. An http address already set
 * in evtarix.server is kept; otherwise a PoseServer is started once and its base address is
 * written to that property. setUpApp also registers Picasso's content provider, and waitFor steps
 * the main looper until a condition holds.
 */
package com.evtarix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.PoseServer;

/** Shared by the tests: the pose server the app is pointed at, and waiting on the main looper. */
final class TestSupport {
    static PoseServer server;

    static String server() throws IOException {
        String given = System.getProperty("evtarix.server", "");
        if (given.startsWith("http")) return given;
        if (server == null) {
            // The server is created only when first needed and kept in the static field, so later
            // tests reuse it.
            server = new PoseServer("stubs/poses.tsv");
            server.start(0);
        }
        System.setProperty("evtarix.server", server.base);
        return server.base;
    }

    static void setUpApp() throws IOException {
        server();
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /**
     * Runs the main looper, moving its clock on, until the condition holds; background work
     * (requests, images) goes on meanwhile, and delayed work (Picasso's batches, animations) comes due.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The check fails after at most 500 rounds, each of 50 ms of looper time plus 20 ms of
        // real sleep, which is about 10 seconds of wall time.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        if (!condition.getAsBoolean()) throw new AssertionError("condition not met in time");
    }
}
