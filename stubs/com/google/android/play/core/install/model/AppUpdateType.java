/* Stand-in for Play Core 1.x in-app updates (stubs/): the kinds of update flow. */
package com.google.android.play.core.install.model;

public @interface AppUpdateType {
    int FLEXIBLE = 0;
    int IMMEDIATE = 1;
}
