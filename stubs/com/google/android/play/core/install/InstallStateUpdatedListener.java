/* Stand-in for Play Core 1.x in-app updates (stubs/): told each install state of an update. */
package com.google.android.play.core.install;

public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}
