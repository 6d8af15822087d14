package com.dortevik.KidsLearnIslam;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as a device would: the manifest's startup provider (which Robolectric does not
 * create by itself), then AppActivity through create, start and resume. After the test the
 * activity is destroyed and the process lifecycle is let go to the background.
 */
public class AppRule extends ExternalResource {
    public ActivityController<AppActivity> controller;
    public AppActivity activity;
    private NetworkInfo network;

    public AppActivity start() {
        // Each test is a new process: androidx.startup runs its initializers once a process.
        ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
        // The authority has to match the provider's in the manifest: the package name plus
        // .androidx-startup.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.dortevik.KidsLearnIslam.androidx-startup");
        // setup takes the activity through create, start, postCreate, resume and visible.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    @Override
    protected void after() {
        // A test that never calls start leaves nothing to tear down.
        if (controller != null) {
            controller.pause().stop().destroy();
            // Over the 700 ms the process lifecycle waits, so the app ends in the background
            // before the next test.
            idleFor(1000);
        }
    }

    /** Leaves the app and comes back, long enough for the process lifecycle to see both. */
    public void backgroundAndReturn() {
        controller.pause().stop();
        // Long enough for the delayed stop to reach the process lifecycle before the app returns.
        idleFor(1000);
        controller.restart().resume();
    }

    public void goOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so goOnline can restore it; goOnline without an earlier goOffline restores null and
        // stays offline.
        network = connectivity.getActiveNetworkInfo();
        // A null active network is what isInternetConnected reads as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    public void goOnline() {
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
    }

    public SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void idle() {
        // Runs the tasks due now without moving the looper's clock; idleFor moves the clock as
        // well.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, for work that other threads hand to it. */
    public void waitFor(BooleanSupplier condition) {
        // A 10 s wall-clock limit; the 10 ms sleep gives the other thread time to post its work.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting");
            }
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set; the loop still runs until the condition holds or
                // the deadline passes.
                Thread.currentThread().interrupt();
            }
        }
    }
}
