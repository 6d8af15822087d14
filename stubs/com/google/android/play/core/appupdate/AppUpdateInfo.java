/* Stand-in for Play Core 1.x in-app updates (stubs/): what the store answers about an update. */
package com.google.android.play.core.appupdate;

import java.util.Arrays;

/**
 * Only these three answers are held; the real info also reports version codes, staleness and
 * download byte counts.
 */
public class AppUpdateInfo {
    private final int updateAvailability;
    private final int[] allowedUpdateTypes;
    private final int installStatus;

    AppUpdateInfo(int updateAvailability, int[] allowedUpdateTypes, int installStatus) {
        this.updateAvailability = updateAvailability;
        this.allowedUpdateTypes = allowedUpdateTypes;
        this.installStatus = installStatus;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    public boolean isUpdateTypeAllowed(int updateType) {
        return Arrays.stream(allowedUpdateTypes).anyMatch(type -> type == updateType);
    }

    public int installStatus() {
        return installStatus;
    }
}
