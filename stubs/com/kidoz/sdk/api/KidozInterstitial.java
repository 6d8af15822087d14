/*
 * Stand-in for the KidOz SDK (stubs/): an interstitial that loads on the main looper once the SDK
 * is initialised, and when shown reports opened at once and closed on the next pass of the looper.
 */
package com.kidoz.sdk.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.kidoz.sdk.api.ui_views.interstitial.BaseInterstitial;

public class KidozInterstitial extends BaseInterstitial {
    public enum AD_TYPE { INTERSTITIAL, REWARDED_VIDEO }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IOnInterstitialEventListener listener;
    private boolean loaded;

    public KidozInterstitial(Activity activity, AD_TYPE adType) {
    }

    public void setOnInterstitialEventListener(IOnInterstitialEventListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(() -> {
            loaded = KidozSDK.isInitialised();
            if (listener == null) {
                return;
            }
            if (loaded) {
                listener.onReady();
            } else {
                listener.onLoadFailed();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (listener != null) {
            listener.onOpened();
            handler.post(listener::onClosed);
        }
    }
}
