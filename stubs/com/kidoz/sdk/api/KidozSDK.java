/*
 * Stand-in for the KidOz SDK (stubs/): initialisation succeeds when the publisher id and security
 * token are non-empty, and reports to the SDK listener on the main looper.
 */
package com.kidoz.sdk.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.kidoz.sdk.api.interfaces.SDKEventListener;

public class KidozSDK {
    private static SDKEventListener sdkListener;
    private static boolean initialised;

    public static void initialize(Activity activity, String publisherId, String securityToken) {
        boolean valid = publisherId != null && !publisherId.isEmpty()
                && securityToken != null && !securityToken.isEmpty();
        new Handler(Looper.getMainLooper()).post(() -> {
            initialised = valid;
            if (sdkListener == null) {
                return;
            }
            if (valid) {
                sdkListener.onInitSuccess();
            } else {
                sdkListener.onInitError("Invalid publisher id or security token");
            }
        });
    }

    public static void setSDKListener(SDKEventListener listener) {
        sdkListener = listener;
    }

    public static boolean isInitialised() {
        return initialised;
    }
}
