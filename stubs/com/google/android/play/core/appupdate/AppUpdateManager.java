/*
 * Stand-in for Play Core 1.x in-app updates (stubs/), an app store that answers no update is
 * available. Only a test's own call to makeUpdateAvailable offers one. A flexible flow reports
 * DOWNLOADING at once and DOWNLOADED a second later to the registered listeners on the main
 * looper; the update then stays DOWNLOADED until completeUpdate installs it.
 */
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class AppUpdateManager {
    private static final long DOWNLOAD_MILLIS = 1000;
    private static int[] allowedUpdateTypes = new int[0];
    private static int installStatus = InstallStatus.UNKNOWN;

    private final Set<InstallStateUpdatedListener> listeners = new LinkedHashSet<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** For tests only: offers an update that allows the given types; none withdraws it. */
    public static void makeUpdateAvailable(int... updateTypes) {
        allowedUpdateTypes = updateTypes;
        installStatus = InstallStatus.UNKNOWN;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        int availability = allowedUpdateTypes.length > 0
                ? UpdateAvailability.UPDATE_AVAILABLE : UpdateAvailability.UPDATE_NOT_AVAILABLE;
        return new Task<>(new AppUpdateInfo(availability, allowedUpdateTypes, installStatus));
    }

    public void registerListener(InstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(InstallStateUpdatedListener listener) {
        listeners.remove(listener);
    }

    public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int updateType, Activity activity,
                                            int requestCode) throws IntentSender.SendIntentException {
        if (appUpdateInfo.updateAvailability() != UpdateAvailability.UPDATE_AVAILABLE
                || !appUpdateInfo.isUpdateTypeAllowed(updateType)) {
            return false;
        }
        // Only a flexible flow reports states here. No store screen opens and no result reaches
        // onActivityResult, unlike the real flow.
        if (updateType == AppUpdateType.FLEXIBLE) {
            handler.post(() -> report(InstallStatus.DOWNLOADING));
            handler.postDelayed(() -> report(InstallStatus.DOWNLOADED), DOWNLOAD_MILLIS);
        }
        return true;
    }

    public Task<Void> completeUpdate() {
        if (installStatus == InstallStatus.DOWNLOADED) {
            installStatus = InstallStatus.INSTALLED;
            allowedUpdateTypes = new int[0];
        }
        return new Task<>(null);
    }

    private void report(int status) {
        installStatus = status;
        for (InstallStateUpdatedListener listener : new ArrayList<>(listeners)) {
            listener.onStateUpdate(new InstallState(status));
        }
    }
}
