/*
 * Drives the app's in-app update handling against the update manager stub. With no update offered,
 * no dialog shows. With a flexible update, the download finishes and an "Update Downloaded!"
 * dialog appears; after its negative button is clicked, a pause and resume shows the dialog again,
 * and its positive button completes the install. A cancelled result for request code 530 leaves no
 * dialog. The offer is static in the stub, so each test sets it before app.start and the @After
 * method withdraws it, keeping one test's offer out of the next.
 */
package com.dortevik.KidsLearnIslam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Rule
    public final AppRule app = new AppRule();

    @After
    public void withdrawTheUpdate() {
        // With no types, this withdraws the offer and resets the stub's static install status to
        // UNKNOWN.
        AppUpdateManager.makeUpdateAvailable();
    }

    @Test
    public void withNoUpdateNothingHappens() {
        app.start();
        // Idling 2000 ms passes the stub's 1000 ms delay before it reports DOWNLOADED, so any
        // dialog the app would show has appeared by now.
        app.idleFor(2000);

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void flexibleUpdateDownloadsAsksAndCompletes() {
        AppUpdateManager.makeUpdateAvailable(AppUpdateType.FLEXIBLE);
        app.start();
        app.idleFor(2000);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update Downloaded!", shadowOf(dialog).getTitle().toString());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        app.idle();
        // Resetting forgets the dismissed dialog, so the dialog read after the resume must be a
        // newly shown one.
        ShadowAlertDialog.reset();
        // The update is still DOWNLOADED at this point, so resuming the activity alone has to
        // bring the dialog back.
        app.controller.pause().resume();
        app.idle();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update Downloaded!", shadowOf(again).getTitle().toString());

        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.idle();
        // The stub moves DOWNLOADED to INSTALLED only inside completeUpdate, so INSTALLED shows
        // that the positive button called it.
        assertEquals(InstallStatus.INSTALLED, installStatus());
    }

    @Test
    public void aCancelledUpdateFlowStopsListening() {
        AppUpdateManager.makeUpdateAvailable(AppUpdateType.FLEXIBLE);
        app.start();
        app.idle();

        // The cancelled result arrives before the 2000 ms idle, so the stub's later DOWNLOADED
        // report must not lead to a dialog.
        app.activity.onActivityResult(530, Activity.RESULT_CANCELED, null);
        app.idleFor(2000);

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * A fresh manager reads the stub's static install status, so it sees the state set by the
     * app's own manager.
     */
    private int installStatus() {
        AtomicInteger status = new AtomicInteger();
        AppUpdateManagerFactory.create(app.activity).getAppUpdateInfo()
                .addOnSuccessListener(info -> status.set(info.installStatus()));
        app.idle();
        return status.get();
    }
}
