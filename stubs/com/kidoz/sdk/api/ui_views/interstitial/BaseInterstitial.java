/* Stand-in for the KidOz SDK (stubs/): the events of a KidOz interstitial. */
package com.kidoz.sdk.api.ui_views.interstitial;

public class BaseInterstitial {
    public interface IOnInterstitialEventListener {
        void onClosed();

        void onOpened();

        void onReady();

        void onLoadFailed();

        void onNoOffers();
    }
}
