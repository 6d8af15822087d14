/*
 * Stand-in for Google Mobile Ads (stubs/), not a class of the real SDK: what the interstitial,
 * rewarded and app-open stand-ins share. A load reports on the main looper; a show on an activity
 * reports shown at once and dismissed on the next pass of the main looper. As in the real SDK, an
 * ad cannot show while the app is not in the foreground.
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

public abstract class FullScreenAd {
    private FullScreenContentCallback callback;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    protected static <AdT> void load(String adUnitId, AdLoadCallback<AdT> callback, AdT ad) {
        post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                callback.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit id"));
            } else {
                callback.onAdLoaded(ad);
            }
        });
    }

    /** Shows on the activity; whileShown runs between the shown and dismissed reports. */
    protected void show(Activity activity, Runnable whileShown) {
        FullScreenContentCallback shownCallback = callback != null ? callback : new FullScreenContentCallback() {
        };
        if (activity == null) {
            shownCallback.onAdFailedToShowFullScreenContent(new AdError(4, "No activity to show on"));
            return;
        }
        if (!ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            shownCallback.onAdFailedToShowFullScreenContent(new AdError(3, "The app is not in the foreground"));
            return;
        }
        shownCallback.onAdShowedFullScreenContent();
        whileShown.run();
        // Dismissal comes on the next looper pass; the real ad stays up until the user closes it.
        post(shownCallback::onAdDismissedFullScreenContent);
    }
}
