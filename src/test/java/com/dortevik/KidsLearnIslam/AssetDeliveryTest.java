/*
 * Robolectric tests of GoogleAssetDelivery, the asset-pack loader the game polls by pack name.
 * Before each test, a pack folder named level1 holding a text file and a 300-byte image is made in
 * a temporary folder. Its root is handed to AssetPackManager through a system property, and then
 * the app starts. The tests request packs, poll the status values, and switch the network off and
 * on through AppRule to see how requests react.
 */
package com.dortevik.KidsLearnIslam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.play.core.assetpacks.AssetPackManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AssetDeliveryTest {
    @Rule
    public final AppRule app = new AppRule();
    @Rule
    public final TemporaryFolder packs = new TemporaryFolder();

    @Before
    public void makeAPack() throws IOException {
        File level = packs.newFolder("level1");
        Files.write(new File(level, "words.txt").toPath(), "alif ba ta".getBytes(StandardCharsets.UTF_8));
        new File(level, "images").mkdir();
        Files.write(new File(level, "images/star.png").toPath(), new byte[300]);
        // Set before start so that the pack manager created at start reads packs from this folder.
        System.setProperty(AssetPackManager.PACKS_DIR_PROPERTY, packs.getRoot().getPath());
        app.start();
    }

    @Test
    public void packIsRequestedDownloadsAndLoads() {
        assertEquals(GoogleAssetDelivery.AssetPackStatusCocos.REQUESTED_COCOS, load("level1"));

        List<Float> polls = new ArrayList<>();
        float status;
        do {
            // Running one task per poll lets each progress step be observed rather than skipped
            // over.
            shadowOf(Looper.getMainLooper()).runOneTask();
            status = GoogleAssetDelivery.getAssetPackStatus("level1");
            polls.add(status);
        } while (status != GoogleAssetDelivery.AssetPackStatusCocos.ASSET_LOADED_COCOS);

        // At least one poll must be strictly between 0 and 100, that is, a partial download
        // reported as a percentage.
        assertTrue(polls.toString(), polls.stream().anyMatch(poll -> poll > 0 && poll < 100));
        String path = GoogleAssetDelivery.getAssetPath("level1");
        assertEquals("alif ba ta", read(new File(path, "words.txt")));
        assertEquals(300, new File(path, "images/star.png").length());
    }

    @Test
    public void missingPackFails() {
        assertEquals(GoogleAssetDelivery.AssetPackStatusCocos.REQUESTED_COCOS, load("level9"));
        app.idle();

        // An unknown pack ends as FAILED after idle and has no path, so getAssetPath returns an
        // empty string.
        assertEquals(GoogleAssetDelivery.AssetPackStatusCocos.FAILED_COCOS, GoogleAssetDelivery.getAssetPackStatus("level9"), 0);
        assertEquals("", GoogleAssetDelivery.getAssetPath("level9"));
    }

    @Test
    public void noNetworkAndNoNameAnswerTheirCodes() {
        load("level1");
        assertEquals(GoogleAssetDelivery.AssetPackStatusCocos.NONE_COCOS, GoogleAssetDelivery.loadAssetPack(""));

        app.goOffline();
        // Going offline turns the status of an already requested pack into NO_INTERNET_COCOS.
        assertEquals(GoogleAssetDelivery.AssetPackStatusCocos.NO_INTERNET_COCOS, GoogleAssetDelivery.getAssetPackStatus("level1"), 0);
    }

    @Test
    public void aPackAskedForOfflineIsRequestedOnceBackOnline() {
        app.goOffline();
        assertEquals(GoogleAssetDelivery.AssetPackStatusCocos.NO_INTERNET_COCOS, load("level1"));

        app.goOnline();
        // Polling once back online sends the request that was held back, so the status becomes
        // REQUESTED and loading finishes on the next idle.
        assertEquals(GoogleAssetDelivery.AssetPackStatusCocos.REQUESTED_COCOS, GoogleAssetDelivery.getAssetPackStatus("level1"), 0);
        app.idle();
        assertEquals(GoogleAssetDelivery.AssetPackStatusCocos.ASSET_LOADED_COCOS, GoogleAssetDelivery.getAssetPackStatus("level1"), 0);
    }

    @Test
    public void packStatesThatCannotBeFetchedFailTheRequest() {
        assertEquals(GoogleAssetDelivery.AssetPackStatusCocos.REQUESTED_COCOS, load("level1"));
        // Losing the network while the request runs leaves the pack in a state it cannot be
        // fetched from, so polling online reports FAILED rather than requesting again.
        app.goOffline();
        app.idle();

        app.goOnline();
        assertEquals(GoogleAssetDelivery.AssetPackStatusCocos.FAILED_COCOS, GoogleAssetDelivery.getAssetPackStatus("level1"), 0);
    }

    /** The manager is made on a thread of its own, so the first calls may find it not there yet. */
    private int load(String pack) {
        int[] status = new int[1];
        // The one-element array lets the lambda hand the last status out; waiting stops at the
        // first answer other than NONE_COCOS.
        app.waitFor(() -> (status[0] = GoogleAssetDelivery.loadAssetPack(pack)) != GoogleAssetDelivery.AssetPackStatusCocos.NONE_COCOS);
        return status[0];
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Rethrown unchecked so that a read error fails the test without needing a throws
            // clause.
            throw new AssertionError(e);
        }
    }
}
