/*
 * Robolectric tests of the app's ad flows. Each test starts AppActivity through AppRule and calls
 * the static entry points the game uses. Results are read back in three ways: from the shared
 * preference files that the ad code and the game both use, from the ad managers' loaded flags, and
 * from counts of analytics events in the captured log. The preference files are shared state
 * between the two sides, so tests write flags there to act as game screens and read them to see
 * what the ad code did. Idling the main looper is what lets ad loads and closes finish.
 */
package com.dortevik.KidsLearnIslam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Point;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Rule
    public final AppRule app = new AppRule();
    private SharedPreferences cocos;
    private SharedPreferences fullScreen;
    private SharedPreferences.OnSharedPreferenceChangeListener listener;

    @Before
    public void startWithAdsLoaded() {
        app.start();
        // The idle lets loads posted during start complete, so that the first checks of each test
        // can find ads ready.
        app.idle();
        cocos = app.prefs("Cocos2dxPrefsFile");
        fullScreen = app.prefs("isInterRewardAdOpen");
    }

    @Test
    public void interstitialShowsAdMobElseKidOzAndReloads() {
        AppActivity.showInterstitial();
        // adOpenBool marks a full-screen ad on screen, and other features read it to stay out of
        // the way.
        assertTrue(fullScreen.getBoolean("adOpenBool", false));

        // The AdMob ad is on screen and the next is not loaded yet: the KidOz ad shows instead.
        assertTrue(AppActivity.kidOzAdsManager.isInterstitialLoaded());
        AppActivity.showInterstitial();
        assertFalse(AppActivity.kidOzAdsManager.isInterstitialLoaded());
        assertEquals(1, loggedEvents("KidOz_InterstitialEvent_onAdShown"));

        // Neither is ready: a new KidOz ad loads, beside the one that the closed ad reloads.
        long kidOzLoads = loggedEvents("KidOz_InterstitialEvent_onAdLoaded");
        AppActivity.showInterstitial();
        app.idle();
        assertEquals(kidOzLoads + 2, loggedEvents("KidOz_InterstitialEvent_onAdLoaded"));
        assertEquals(1, loggedEvents("KidOz_InterstitialEvent_onAdShown"));
        // Once idle has run, the flag is back to false and AdMob is loaded again, so closing the
        // ad both cleared the flag and requested a replacement.
        assertFalse(fullScreen.getBoolean("adOpenBool", true));
        assertTrue(AppActivity.googleAdmobManager.isInterstitialLoaded());
    }

    @Test
    public void rewardedVideoGrantsTheRewardOrOnlyLoads() {
        AppActivity.ShowRewardedVideo();
        // AllowApplovin is the reward flag the game reads, and a shown rewarded video sets it.
        assertTrue(cocos.getBoolean("AllowApplovin", false));
        assertTrue(fullScreen.getBoolean("adOpenBool", false));

        // The flag is cleared by hand so the second call can be judged on its own: with no video
        // ready, it only starts a load and leaves the flag false.
        cocos.edit().putBoolean("AllowApplovin", false).commit();
        AppActivity.ShowRewardedVideo();
        assertFalse(cocos.getBoolean("AllowApplovin", true));
        app.idle();
        assertTrue(AppActivity.googleAdmobManager.isRewardedVideoAdLoaded());
    }

    @Test
    public void adsThatFailToShowInTheBackgroundAreReplaced() {
        // Pausing and stopping puts the app in the background, and the 1000 ms idle lets the
        // process lifecycle register it, so the show calls below fail.
        app.controller.pause().stop();
        app.idleFor(1000);
        long interstitialRequests = loggedEvents("Admob_InterstitialEvent_FullAdsRequest");
        long rewardedRequests = loggedEvents("Admob_RewardedVideoEvent_RewardAdRequest");

        AppActivity.showInterstitial();
        AppActivity.ShowRewardedVideo();
        app.idle();

        // Each failed show triggers exactly one new request of its own kind, seen as one more
        // request event, and grants no reward.
        assertFalse(cocos.getBoolean("AllowApplovin", false));
        assertEquals(interstitialRequests + 1, loggedEvents("Admob_InterstitialEvent_FullAdsRequest"));
        assertEquals(rewardedRequests + 1, loggedEvents("Admob_RewardedVideoEvent_RewardAdRequest"));
        assertTrue(AppActivity.googleAdmobManager.isInterstitialLoaded());
        assertTrue(AppActivity.googleAdmobManager.isRewardedVideoAdLoaded());
    }

    @Test
    public void bannerScalesTheGameAndGivesWayToTheRectangleAndOpenAd() {
        GoogleAdmobManager ads = AppActivity.googleAdmobManager;
        assertFalse(cocos.getBoolean("banner_pos_top", true));
        Point screen = new Point();
        app.activity.getWindowManager().getDefaultDisplay().getSize(screen);
        assertTrue(ads.mAdView.getHeight() > 0);
        // scaleRate is the share of screen height left to the game above the bottom banner. For
        // example, a 640 px screen with a 100 px banner gives (640 - 100) / 640 = 0.84375.
        assertEquals((float) (screen.y - ads.mAdView.getHeight()) / screen.y, cocos.getFloat("scaleRate", 0), 0.0001);
        assertEquals(View.VISIBLE, ads.mAdView.getVisibility());

        // The game sets rectads to ask for the rectangle ad; the 200 ms idle lets the ad code
        // react by hiding the banner and showing the rectangle.
        cocos.edit().putBoolean("rectads", true).commit();
        app.idleFor(200);
        assertEquals(View.GONE, ads.mAdView.getVisibility());
        assertEquals(View.VISIBLE, ads.sAdView.getVisibility());

        cocos.edit().putBoolean("isOpenAdOpen", true).commit();
        app.idleFor(200);
        assertEquals(View.GONE, ads.mAdView.getVisibility());
        assertEquals(View.GONE, ads.sAdView.getVisibility());
    }

    @Test
    @Config(qualifiers = "w800dp-h200dp")
    public void aBannerTakingOverThirtyPercentLeavesTheGameUnscaled() {
        // On a 200 dp tall screen the banner is over 60 px, beyond the thirty percent the test
        // name sets as the limit, so scaleRate stays at 1.0 and the game is not shrunk.
        assertTrue(AppActivity.googleAdmobManager.mAdView.getHeight() > 60);
        assertEquals(1.0f, cocos.getFloat("scaleRate", 0), 0);
    }

    @Test
    public void appOpenAdShowsOnReturnUnlessAnotherScreenIsOpen() {
        List<Boolean> openAdOpen = new ArrayList<>();
        // Held in a field: preferences keep their listeners only weakly.
        listener = (prefs, key) -> {
            // Records only the isOpenAdOpen changes, in the order they happen.
            if ("isOpenAdOpen".equals(key)) {
                openAdOpen.add(prefs.getBoolean(key, false));
            }
        };
        cocos.registerOnSharedPreferenceChangeListener(listener);
        // Each file and flag pair marks another screen as open: a full-screen ad, the rectangle
        // ad, or the more-apps dialog. While any one of them is set, returning from the background
        // must leave isOpenAdOpen untouched.
        SharedPreferences[] files = {fullScreen, cocos, app.prefs("isOpenAdmoreapp")};
        String[] flags = {"adOpenBool", "rectads", "isOpenAdmoreapp"};
        for (int i = 0; i < flags.length; i++) {
            files[i].edit().putBoolean(flags[i], true).commit();
            app.backgroundAndReturn();
            assertEquals(flags[i], Collections.emptyList(), openAdOpen);
            // Each flag is cleared before the next round, so only one flag is blocking at a time.
            files[i].edit().putBoolean(flags[i], false).commit();
        }

        app.backgroundAndReturn();
        app.idle();
        // With no flag set, the app-open ad shows, setting the flag to true, and after idle the
        // flag goes back to false.
        assertEquals(Arrays.asList(true, false), openAdOpen);
    }

    @Test
    public void nativeAdLoadsShowsAndIsRemoved() {
        NativeLargeAds nativeAds = AppActivity.nativeLargeAds;
        // On this first call no native ad has loaded yet, so nothing shows and nativeads stays
        // false; the idle lets the load finish.
        nativeAds.showNativeAd();
        assertFalse(cocos.getBoolean("nativeads", false));
        app.idle();

        nativeAds.showNativeAd();
        assertTrue(cocos.getBoolean("nativeads", false));
        TextView template = app.activity.findViewById(R.id.my_template);
        assertTrue(template.isAttachedToWindow());
        assertFalse(template.getText().toString().isEmpty());

        // Removing the ad clears the flag and takes the template out of the layout. After idle a
        // fresh ad is ready, so the next show succeeds.
        nativeAds.removeNativeAdView();
        assertFalse(cocos.getBoolean("nativeads", true));
        assertNull(app.activity.findViewById(R.id.my_template));
        app.idle();
        nativeAds.showNativeAd();
        assertTrue(cocos.getBoolean("nativeads", false));
    }

    private static long loggedEvents(String event) {
        // The trailing space in the prefix stops one event name from also matching a longer name
        // that starts with it.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().filter(log -> log.msg.startsWith("event " + event + " ")).count();
    }
}
