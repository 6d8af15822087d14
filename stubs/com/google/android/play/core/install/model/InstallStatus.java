/* Stand-in for Play Core 1.x in-app updates (stubs/): the states of an update's install. */
package com.google.android.play.core.install.model;

public @interface InstallStatus {
    int UNKNOWN = 0;
    int DOWNLOADING = 2;
    int INSTALLED = 4;
    int DOWNLOADED = 11;
}
