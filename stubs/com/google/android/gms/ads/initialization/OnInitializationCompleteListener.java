/* Stand-in for Google Mobile Ads (stubs/): told when initialisation completes. */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
