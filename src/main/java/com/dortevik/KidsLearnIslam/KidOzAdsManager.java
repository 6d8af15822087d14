/*
 * Loads and shows KidOz interstitial ads and logs each ad event to Firebase Analytics. The
 * constructor starts the KidOz SDK with the publisher ID and security token read from resources.
 * The interstitial is created only after the SDK reports that initialization succeeded. The
 * interstitial and the analytics instance are static, so every instance of the class shares them.
 * showKidOzInterstitial shows an ad only if one is loaded; otherwise it starts a load or creates
 * the interstitial, and the ad reloads itself after each close.
 */
package com.dortevik.KidsLearnIslam;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.kidoz.sdk.api.KidozInterstitial;
import com.kidoz.sdk.api.KidozSDK;
import com.kidoz.sdk.api.interfaces.SDKEventListener;
import com.kidoz.sdk.api.ui_views.interstitial.BaseInterstitial;

import org.cocos2dx.lib.Cocos2dxActivity;

/** Handles KidOz interstitial ads. */

public class KidOzAdsManager {
/**
 * These static fields read resources through Cocos2dxActivity.getContext() when the class is
 * initialized, so that context must exist before the class is first used.
 */
private static final boolean isTestMode = Cocos2dxActivity.getContext().getResources().getBoolean(R.bool.isTestMode);
    private static final int  isFamilyTag = Cocos2dxActivity.getContext().getResources().getInteger(R.integer.isFamilyTag);
    private static final int  isAgeOfConsent = Cocos2dxActivity.getContext().getResources().getInteger(R.integer.isAgeOfConsent);
    private static final String ageTag = Cocos2dxActivity.getContext().getResources().getString(R.string.ageTag);
    private static final boolean iskids = Cocos2dxActivity.getContext().getResources().getBoolean(R.bool.iskids);
    private static final boolean isRewardedAds = Cocos2dxActivity.getContext().getResources().getBoolean(R.bool.isRewardedAds);
  private static final boolean BannerPosition = Cocos2dxActivity.getContext().getResources().getBoolean(R.bool.bannerPosTop);
  private final AppActivity ClassActivity;
    private static final int AppOrientation = Cocos2dxActivity.getContext().getResources().getInteger(R.integer.AppOrientation);
    private static final String KIDOZPUBLISHERID = Cocos2dxActivity.getContext().getResources ().getString (R.string.kidOzPublisherID);
    private static final String KIDOZSECURITYTOKEN = Cocos2dxActivity.getContext().getResources ().getString (R.string.kidOzSecurityToken);
    private static FirebaseAnalytics firebaseAnalytics;

     /**
      * Stays null until initKidOzInterstitial runs, and is replaced each time that method is
      * called.
      */
     private static KidozInterstitial mKidozInterstitial;
    
     public KidOzAdsManager(AppActivity activity){
     ClassActivity  = activity;
     firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
    KidozSDK.initialize(activity,
            KIDOZPUBLISHERID,
            KIDOZSECURITYTOKEN);

    // No interstitial is built until this callback fires. If initialization fails, nothing is
    // created here, and the first showKidOzInterstitial call builds the interstitial instead.
    KidozSDK.setSDKListener(new SDKEventListener() {
        @Override
        public void onInitSuccess() {

            initKidOzInterstitial(ClassActivity);
        }

        @Override
        public void onInitError(String message) {
        }
    });
     }

 //Kidoz Interstitial 
 public void initKidOzInterstitial(AppActivity activity) {
		mKidozInterstitial  = new KidozInterstitial(activity, KidozInterstitial.AD_TYPE.INTERSTITIAL);
        mKidozInterstitial.setOnInterstitialEventListener(new BaseInterstitial.IOnInterstitialEventListener() {
            @Override
            public void onClosed() {
                 // Loading again right after a close keeps a fresh ad ready for the next show
                 // request.
                 mKidozInterstitial.loadAd();
			Bundle bundle = new Bundle();
			bundle.putString("KidOz_Interstitial_Method","onAdClosed");
			firebaseAnalytics.logEvent("KidOz_InterstitialEvent_onAdClosed",  bundle);
			}

            @Override
            public void onOpened() {
                Bundle bundle = new Bundle();
				 bundle.putString("KidOz_Interstitial_Method","onAdShown");
				 firebaseAnalytics.logEvent("KidOz_InterstitialEvent_onAdShown",  bundle);
            }

            @Override
            public void onReady() {
                    Bundle bundle = new Bundle();
				 bundle.putString("KidOz_Interstitial_Method","onAdLoaded");
				 firebaseAnalytics.logEvent("KidOz_InterstitialEvent_onAdLoaded",  bundle);
              
            }

            @Override
            public void onLoadFailed() {
                    Bundle bundle = new Bundle();
				 bundle.putString("KidOz_Interstitial_Method","onAdFailedToLoad");
				 firebaseAnalytics.logEvent("KidOz_InterstitialEvent_AdLoadFail",  bundle);
            }

            @Override
            public void onNoOffers() {
                  Bundle bundle = new Bundle();
				 bundle.putString("KidOz_Interstitial_Method","onNoOffers");
				 firebaseAnalytics.logEvent("KidOz_InterstitialEvent_onNoOffers",  bundle);
            }
        });

				   // The outcome of this load arrives through onReady, onLoadFailed or onNoOffers,
				   // and each one only logs an analytics event.
				   mKidozInterstitial.loadAd();

	}
	 public void showKidOzInterstitial(AppActivity ClassActivity){

	 if (mKidozInterstitial != null) {
            // If no ad is loaded, this call only requests a load and shows nothing, so the caller
            // has to ask again after onReady.
            if (!mKidozInterstitial.isLoaded()){
              mKidozInterstitial.loadAd();
            }
            else{
                mKidozInterstitial.show();
            }
        } else {
		initKidOzInterstitial(ClassActivity);
}
		}
      
    /**
     * Returns false while the interstitial is missing or still loading, so callers can check
     * readiness before calling showKidOzInterstitial.
     */
    public boolean isInterstitialLoaded() {
        return mKidozInterstitial != null && mKidozInterstitial.isLoaded();
    }

}
