/*
 * Robolectric tests of what AppActivity does at start: it resets and writes the game's preference
 * flags, sets the ad request configuration, and asks for storage permission. They also cover the
 * three ways PermissionCheck handles a denied permission. Under Robolectric a permission request
 * shows up as an activity started for a result. The helpers below read that request from the
 * shadow activity and, to deny it, feed a denial back as its result.
 */
package com.dortevik.KidsLearnIslam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.ads.MobileAds;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void startResetsAndWritesTheGamePreferences() {
        // These stale values are written before start to show that start clears or resets each
        // one.
        app.prefs("Cocos2dxPrefsFile").edit().putBoolean("isOpenAdOpen", true)
                .putBoolean("AllowApplovin", true).putFloat("scaleRate", 0.5f).commit();
        app.prefs("isInterRewardAdOpen").edit().putBoolean("adOpenBool", true).commit();
        app.prefs("ismoreopen").edit().putBoolean("isopen", true).commit();

        app.start();

        SharedPreferences cocos = app.prefs("Cocos2dxPrefsFile");
        // The package name is stored with its dots turned into slashes.
        assertEquals("com/dortevik/KidsLearnIslam", cocos.getString("PackageNameCocos", null));
        assertTrue(cocos.getBoolean("openAdShow", false));
        assertFalse(cocos.getBoolean("isOpenAdOpen", true));
        assertFalse(cocos.contains("AllowApplovin"));
        assertTrue(cocos.getBoolean("isMoreShow", false));
        assertEquals(Build.VERSION.SDK_INT, cocos.getInt("sdkVersion", 0));
        assertTrue(cocos.getBoolean("isCameraShow", false));
        assertFalse(app.prefs("isInterRewardAdOpen").getBoolean("adOpenBool", true));
        assertFalse(app.prefs("ismoreopen").contains("isopen"));

        // Start itself requests write-storage permission, so that request is waiting as soon as
        // the app is up.
        assertStoragePermissionRequested();

        // NativeLargeAds replaces the ad configuration; the child-directed tags set after it stay.
        assertEquals(1, MobileAds.getRequestConfiguration().getTagForChildDirectedTreatment());
        assertEquals("G", MobileAds.getRequestConfiguration().getMaxAdContentRating());
        assertEquals(1, MobileAds.getRequestConfiguration().getTagForUnderAgeOfConsent());
    }

    @Test
    public void permissionCheckExplainsAfterADenial() {
        app.start();
        // With the rationale flag set, PermissionCheck should explain first: an alert titled Need
        // Storage Permission, and no new request until its positive button is pressed.
        shadowOf(app.activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        // This takes the request made at start and returns a denial, so PermissionCheck finds the
        // permission still missing.
        denyTheRequestAtStart();

        app.activity.PermissionCheck();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Need Storage Permission", shadowOf(dialog).getTitle().toString());
        assertNull(shadowOf(app.activity).getNextStartedActivityForResult());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.idle();
        assertStoragePermissionRequested();
    }

    @Test
    public void permissionCheckOffersTheSettingsOnceTheRequestCanNoLongerShow() {
        app.start();
        // Without the rationale flag, after one denial the positive button sends the user to this
        // app's details page in settings, started with request code 101.
        denyTheRequestAtStart();

        app.activity.PermissionCheck();

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.idle();
        ShadowActivity.IntentForResult settings = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:com.dortevik.KidsLearnIslam", settings.intent.getDataString());
        assertEquals(101, settings.requestCode);
    }

    @Test
    public void permissionCheckRequestsAtOnceWhenNeverAsked() {
        app.start();
        // Clearing allowPermission removes the record that the permission was asked for before.
        // PermissionCheck then requests it at once without any dialog, and writes the record
        // again.
        app.prefs("allowPermission").edit().clear().commit();
        denyTheRequestAtStart();

        app.activity.PermissionCheck();

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertStoragePermissionRequested();
        assertTrue(app.prefs("allowPermission").getBoolean(WRITE, false));
    }

    /** Robolectric turns a permission request into an activity started for its result. */
    private Intent assertStoragePermissionRequested() {
        // Each call takes the next started activity off the queue, so asserting twice needs two
        // requests.
        ShadowActivity.IntentForResult request = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.intent.getAction());
        assertArrayEquals(new String[]{WRITE},
                request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        assertEquals(100, request.requestCode);
        return request.intent;
    }

    private void denyTheRequestAtStart() {
        // The reply carries the permission names and a denied result in the extras that the
        // platform uses for permission replies.
        shadowOf(app.activity).receiveResult(assertStoragePermissionRequested(), Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{WRITE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED}));
    }
}
