/*
 * Robolectric tests of the more-apps features: the dialog that showMore opens, and the
 * MoreAppsData lists the game reads. A local HTTP server on the loopback address serves JSON files
 * from a map keyed by path. Its bucket address is given to StorageReference through a system
 * property before the app starts. The JSON holds an account list naming this game's related apps
 * and an all-apps list with each app's age and COPPA flag. Tests change the served files and count
 * data requests to see what the code filters, orders, and fetches again.
 */
package com.dortevik.KidsLearnIslam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.storage.StorageReference;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {
    private static final String GAMMA = "Gamma and the Long Named Adventure of Counting Stars";
    /**
     * The account list names five bundles for this game in the order alpha, beta, gamma, delta,
     * installed, and the lists the tests expect keep this order.
     */
    private static final String ACCOUNTS = "\"MoreAppsNutbolt\":[{\"com.dortevik.KidsLearnIslam\":["
            + "{\"bundle_name\":\"com.example.alpha\"},{\"bundle_name\":\"com.example.beta\"},"
            + "{\"bundle_name\":\"com.example.gamma\"},{\"bundle_name\":\"com.example.delta\"},"
            + "{\"bundle_name\":\"com.example.installed\"}]}]";
    /**
     * The all-apps list uses a different order. Beta is marked as not COPPA, and the game's own
     * entry carries age 6. With these values the expected lists keep alpha (6), gamma and
     * installed (4) and drop delta (8).
     */
    private static final String ALL_APPS = "\"MoreAllApps\":["
            + app("com.example.delta", "Delta", "YES", "8") + "," + app("com.example.gamma", GAMMA, "YES", "4") + ","
            + app("com.dortevik.KidsLearnIslam", "Self", "YES", "6") + "," + app("com.example.beta", "Beta", "NO", "3") + ","
            + app("com.example.installed", "Installed", "YES", "4") + "," + app("com.example.alpha", "Alpha", "YES", "6") + "]";

    @Rule
    public final AppRule app = new AppRule();
    /**
     * A concurrent map, because the server thread reads it while the test thread may replace a
     * file.
     */
    private final Map<String, String> files = new ConcurrentHashMap<>();
    /**
     * Counts fetches of the combined data file only, so a test can tell a new fetch apart from
     * data already held.
     */
    private final AtomicInteger dataRequests = new AtomicInteger();
    private HttpServer server;
    private String bucket;

    /**
     * Every link and icon path is built from the bundle id, so assertions can rebuild the expected
     * values.
     */
    private static String app(String bundle, String name, String coppa, String age) {
        return "{\"AppBundleID\":\"" + bundle + "\",\"AppName\":\"" + name + "\",\"IsCoppa\":\"" + coppa
                + "\",\"Age\":\"" + age + "\",\"Link\":\"https://play.example/" + bundle
                + "\",\"Icon\":\"icons/kids/" + bundle + ".png\",\"UTM_Link\":\"https://play.example/" + bundle
                + "?utm\",\"UTM_Link_IconAds\":\"https://ads.example/" + bundle
                + "\",\"Account\":\"Nutbolt\",\"ColorCode\":\"#336699\"}";
    }

    @Before
    public void serveTheAppLists() throws IOException {
        // Port 0 lets the system choose a free port, which is read back below to build the bucket
        // URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith("/nutbolt_android_more_apps.json")) {
                dataRequests.incrementAndGet();
            }
            String body = files.get(path);
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            // A missing file gets 404, and a length of -1 tells the server the response has no
            // body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        bucket = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/bucket";
        // Set before start so that the storage references the app makes resolve against this
        // server.
        System.setProperty(StorageReference.BASE_URL_PROPERTY, bucket);
        serve("itn_nutbolt_android_more_apps.json", "{" + ACCOUNTS + "}");
        serve("itn_android_all_apps.json", "{" + ALL_APPS + "}");
        serve("nutbolt_android_more_apps.json", "{" + ACCOUNTS + "," + ALL_APPS + "}");
        // As in a new process, the game's data has not been loaded yet.
        MoreAppsData.isJsonFail = true;
        app.start();
        // Drops activities started during launch, so tests see only what showMore starts.
        shadowOf(app.activity).clearNextStartedActivities();
    }

    @After
    public void stopServing() {
        server.stop(0);
    }

    private void serve(String name, String json) {
        files.put("/bucket/" + name, json);
    }

    @Test
    public void dialogListsTheKidsAppsNotInstalledAndOpensThem() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        // Marks one listed app as installed on the device, so the dialog should leave it out.
        shadowOf(app.activity.getPackageManager()).installPackage(installed);

        AppActivity.showMore();
        // The lists are fetched off the main thread, so waitFor keeps running the looper until the
        // dialog shows.
        app.waitFor(() -> dialog() != null && dialog().isShowing());

        RecyclerView list = dialog().findViewById(R.id.rcmoreapp);
        // Only alpha and gamma remain, in account order: beta is not COPPA, delta's age is above
        // the game's, and installed is already on the device. Gamma's long name is cut to its
        // first 50 characters.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Alpha", row(list, 0, R.id.tvappname).getText().toString());
        assertEquals(GAMMA.substring(0, 50), row(list, 1, R.id.tvappname).getText().toString());
        assertTrue(app.prefs("isOpenAdmoreapp").getBoolean("isOpenAdmoreapp", false));

        row(list, 1, R.id.btndownload).performClick();
        Intent opened = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The download button opens the app's Link, not its UTM_Link.
        assertEquals("https://play.example/com.example.gamma", opened.getDataString());

        dialog().findViewById(R.id.btnclose).performClick();
        assertFalse(dialog().isShowing());
        // Closing clears both open flags that other features read.
        assertFalse(app.prefs("ismoreopen").getBoolean("isopen", true));
        assertFalse(app.prefs("isOpenAdmoreapp").getBoolean("isOpenAdmoreapp", true));

        AppActivity.showMore();
        // The second showMore shows the dialog at once, with no wait for the server.
        assertTrue(dialog().isShowing());
        assertTrue(app.prefs("isOpenAdmoreapp").getBoolean("isOpenAdmoreapp", false));
    }

    @Test
    public void offlineNothingOpens() {
        app.goOffline();

        AppActivity.showMore();
        // Offline, showMore stops at the connection check, and even after 500 ms no dialog exists
        // and nothing has been started.
        app.idleFor(500);

        assertNull(dialog());
        assertNull(shadowOf(app.activity).getNextStartedActivity());
    }

    @Test
    public void noAppsForThisGameSendsTheUserToTheDeveloperPage() {
        // An empty app list for this game makes showMore open the developer page in the store
        // instead of a dialog.
        serve("itn_nutbolt_android_more_apps.json", "{\"MoreAppsNutbolt\":[{\"com.dortevik.KidsLearnIslam\":[]}]}");

        AppActivity.showMore();
        app.waitFor(() -> shadowOf(app.activity).peekNextStartedActivity() != null);

        Intent opened = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getDataString().startsWith("https://play.google.com/store/apps/developer?id="));
        assertNull(dialog());
        // The extra idle confirms that only one page opens and that the open flag is left false.
        app.idleFor(500);
        assertNull(shadowOf(app.activity).getNextStartedActivity());
        assertFalse(app.prefs("ismoreopen").getBoolean("isopen", true));
    }

    @Test
    public void gameReadsTheFilteredAppsOnceLoaded() {
        // A data file without the all-apps list fails to load: the count is 0 for now, and after
        // one request isJsonFail is set.
        serve("nutbolt_android_more_apps.json", "{" + ACCOUNTS + "}");
        assertEquals(0, MoreAppsData.getMoreAppCount());
        app.waitFor(() -> dataRequests.get() == 1 && MoreAppsData.isJsonFail);

        // The failed load leaves the data to fetch again at the next count.
        serve("nutbolt_android_more_apps.json", "{" + ACCOUNTS + "," + ALL_APPS + "}");
        // The count call starts a new fetch. The icon link can arrive after the count, so the wait
        // checks both, and exactly one more request is made.
        assertEquals(0, MoreAppsData.getMoreAppCount());
        app.waitFor(() -> MoreAppsData.getMoreAppCount() == 3 && !MoreAppsData.getMoreAppIconLink(2).isEmpty());
        assertEquals(2, dataRequests.get());

        // In the account list's order, which the all-apps list does not follow.
        String[] bundles = {"com.example.alpha", "com.example.gamma", "com.example.installed"};
        for (int i = 0; i < bundles.length; i++) {
            assertEquals(bundles[i] + ".png", MoreAppsData.getMoreAppIconName(i));
            assertEquals("https://play.example/" + bundles[i] + "?utm", MoreAppsData.getMoreAppUTMLink(i));
            assertEquals("https://ads.example/" + bundles[i], MoreAppsData.getMoreAppIconAdUTMLink(i));
            // Icon links are the entry's Icon path resolved under the bucket URL.
            assertEquals(bucket + "/icons/kids/" + bundles[i] + ".png", MoreAppsData.getMoreAppIconLink(i));
        }
        assertEquals("Alpha", MoreAppsData.getMoreAppName(0));
        // An index past the end of the list returns empty strings rather than throwing.
        assertEquals("", MoreAppsData.getMoreAppName(3));
        assertEquals("", MoreAppsData.getMoreAppIconName(3));
    }

    @Test
    public void gameKeepsTheCoppaAppsWhenItsOwnAgeIsNotListed() {
        // Removing the game's own entry leaves no age to compare against, so only the COPPA check
        // applies and delta stays, third in account order.
        String others = ALL_APPS.replace(app("com.dortevik.KidsLearnIslam", "Self", "YES", "6") + ",", "");
        serve("nutbolt_android_more_apps.json", "{" + ACCOUNTS + "," + others + "}");

        assertEquals(0, MoreAppsData.getMoreAppCount());
        app.waitFor(() -> MoreAppsData.getMoreAppCount() == 4);
        assertEquals("Delta", MoreAppsData.getMoreAppName(2));
    }

    private static Dialog dialog() {
        // The dialog is held on AppActivity's moreAppsDialogBox, and stays null until showMore
        // first builds it.
        return AppActivity.moreAppsDialogBox.dialog;
    }

    private static TextView row(RecyclerView list, int position, int view) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(view);
    }
}
