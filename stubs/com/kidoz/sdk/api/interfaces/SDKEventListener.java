/* Stand-in for the KidOz SDK (stubs/): told how SDK initialisation ended. */
package com.kidoz.sdk.api.interfaces;

public interface SDKEventListener {
    void onInitSuccess();

    void onInitError(String message);
}
