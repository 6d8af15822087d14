package com.dortevik.KidsLearnIslam;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app under Robolectric, printing Android's log: AppActivity through create, start and
 * resume, as the launcher would. Not a test of the suite; run it with mvn test -Dtest=AppLauncher.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void launch() {
        // Sends every logged line to standard output so the launch can be read.
        ShadowLog.stream = System.out;
        AppRule app = new AppRule();
        app.start();
        // A second of looper time lets delayed start-up work run before the managers are checked.
        app.idleFor(1000);
        assertNotNull(AppActivity.googleAdmobManager);
        assertNotNull(AppActivity.appOpenManager);
        assertNotNull(AppActivity.kidOzAdsManager);
        assertNotNull(AppActivity.nativeLargeAds);
        assertNotNull(AppActivity.moreAppsDialogBox);
        assertNotNull(GoogleAssetDelivery.instance);
    }
}
