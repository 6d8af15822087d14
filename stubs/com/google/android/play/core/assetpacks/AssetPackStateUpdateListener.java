/* Stand-in for Play Asset Delivery (stubs/): told each state of a fetched asset pack. */
package com.google.android.play.core.assetpacks;

public interface AssetPackStateUpdateListener {
    void onStateUpdate(AssetPackState state);
}
