package com.dortevik.KidsLearnIslam;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Date;

import org.cocos2dx.lib.Cocos2dxActivity;

/** Handles app open ad loading and showing. */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

  private static final String LOG_TAG = "AppOpenManager";
  int count;
  /**
   * Read once when the class is first loaded, so Cocos2dxActivity must already hold a context by
   * then; a changed resource takes effect only after a restart.
   */
  private static final String AD_UNIT_ID = Cocos2dxActivity.getContext().getResources ().getString (R.string.admobAppOpenId);
  /**
   * A value of 1 selects portrait loading in fetchAd; every other value selects landscape.
   */
  private static final int AppOrientation = Cocos2dxActivity.getContext().getResources().getInteger(R.integer.AppOrientation);

  /**
   * Static, so the showing flag is shared by every instance; it turns true only in
   * onAdShowedFullScreenContent and false only on dismissal.
   */
  private static boolean isShowingAd = false;

  private AppOpenAd appOpenAd = null;
  private AppOpenAd.AppOpenAdLoadCallback loadCallback;
  /**
   * The activity passed to AppOpenAd.load; shows use currentActivity instead, which tracks the
   * foreground activity.
   */
  private final AppActivity appActivity;
  private Activity currentActivity;

  /** Keep track of the time an app open ad is loaded to ensure you don't show an expired ad. */
  private long loadTime = 0;
  /**
   * Static and replaced by each new instance or the constructor; the load and show callbacks read
   * it, so it must be set before fetchAd runs.
   */
  private static FirebaseAnalytics firebaseAnalytics;
  /** Constructor. */
  public AppOpenManager(AppActivity activity) {
    appActivity = activity;
    // Registering with the process lifecycle makes onStart run whenever the whole app returns to
    // the foreground, not on each activity start.
    ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    // Tracks the foreground activity, which showAdIfAvailable shows the ad on.
    activity.getApplication().registerActivityLifecycleCallbacks(this);
    count++;
    firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
  }

  /** Request an ad. */
  public void fetchAd() {
    // Have unused ad, no need to fetch another.
    if (isAdAvailable()) {
      return;
    }
      count++;
    // A fresh callback per request; a result from an older request still writes appOpenAd and
    // loadTime when it arrives.
    loadCallback =
        new AppOpenAd.AppOpenAdLoadCallback() {
          /**
           * Called when an app open ad has loaded.
           *
           * @param ad the loaded app open ad.
           */
          @Override
          public void onAdLoaded(AppOpenAd ad) {
            appOpenAd = ad;
            // Recorded at load completion, not at request time, so the four-hour window in
            // isAdAvailable runs from when the ad arrived.
            loadTime = (new Date()).getTime();
                count++;
            Bundle bundle = new Bundle();
            bundle.putString("AdmobAppOpen_Method", "AdmobAppOpenAdsLoaded");
            firebaseAnalytics.logEvent("AdmobAppOpen_AdsLoaded", bundle);
          }

          /**
           * Called when an app open ad has failed to load.
           *
           * @param loadAdError the error.
           */
          @Override
          public void onAdFailedToLoad(LoadAdError loadAdError) {
             Bundle bundle = new Bundle();
                bundle.putString("AdmobAppOpen_Method", "AdmobAppOpenAdsFailedToLoad");
                firebaseAnalytics.logEvent("AdmobAppOpen_AdsFailedToLoad", bundle);
                count++;
          }
        };
    AdRequest request = getAdRequest();
   // The load orientation has to match the screen the ad will show on, so it follows the
   // AppOrientation resource.
   if(AppOrientation == 1){
    AppOpenAd.load(
        appActivity, AD_UNIT_ID, request,
            AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
   }
   else {
           	  AppOpenAd.load(
    appActivity, AD_UNIT_ID, request,
    AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE, loadCallback);			   
   }
    // Logged as soon as the request is sent, before either callback can fire.
    Bundle bundle = new Bundle();
	     bundle.putString("AdmobAppOpen_Method", "AdmobAppOpenAdsRequest");
	     firebaseAnalytics.logEvent("AdmobAppOpen_AdsRequest", bundle);   
  }

  /** Check if ad was loaded less than n hours ago. */
  private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
    // With loadTime still 0 the difference is the whole epoch time, so the check is false until a
    // load has completed.
    long dateDifference = (new Date()).getTime() - this.loadTime;
    long numMilliSecondsPerHour = 3600000;
    // For 4 hours the limit is 3600000 * 4 = 14400000 ms; a difference of exactly that counts as
    // expired.
    return (dateDifference < (numMilliSecondsPerHour * numHours));
  }

  /** Check if ad exists and can be shown. */
  public boolean isAdAvailable() {
    // A loaded ad is only used within four hours of loading.
    return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
  }

  /** Utility method to create an ad request. */
  private AdRequest getAdRequest() {
    return new AdRequest.Builder().build();
  }

  /** Shows the ad if one isn't already showing. */
  public void showAdIfAvailable() {
    // Only show ad if there is not already an app open ad currently showing
    // and an ad is available.
    if (!isShowingAd && isAdAvailable()) {
      Log.d(LOG_TAG, "Will show ad.");
      FullScreenContentCallback fullScreenContentCallback =
          new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
              // Set the reference to null so isAdAvailable() returns false.
              appOpenAd = null;
              isShowingAd = false;
              // Clears the flag set in onAdShowedFullScreenContent so the game side knows the ad
              // has closed.
              SharedPreferences Cocos2dReg = Cocos2dxActivity.getContext().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
						  SharedPreferences.Editor prefEditor = Cocos2dReg.edit();
						  prefEditor.putBoolean("isOpenAdOpen", false);
						  prefEditor.apply();
			      Bundle bundle = new Bundle();
                bundle.putString("AdmobAppOpen_Method", "AdmobAppOpenAdsDismiss");
                firebaseAnalytics.logEvent("AdmobAppOpen_AdsDismiss", bundle);

              // Preloads the next ad right after dismissal so one is ready at the next foreground.
              fetchAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                 // Only the error code is logged; appOpenAd is kept and isShowingAd stays false,
                 // so the same ad may be tried again at the next foreground.
                 Bundle bundle = new Bundle();
				          bundle.putString("AdmobAppOpen_Method", String.valueOf(adError.getCode()));
				          firebaseAnalytics.logEvent("AdmobAppOpen_AdsShowError",  bundle);
            }

            @Override
            public void onAdShowedFullScreenContent() {
            	 SharedPreferences Cocos2dReg = Cocos2dxActivity.getContext().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
						  SharedPreferences.Editor prefEditor = Cocos2dReg.edit();
						  prefEditor.putBoolean("isOpenAdOpen", true);
						  prefEditor.apply();
	      Bundle bundle = new Bundle();
                bundle.putString("AdmobAppOpen_Method", "AdmobAppOpenAdsShown");
                firebaseAnalytics.logEvent("AdmobAppOpen_AdsShown", bundle);
          count++;
                // Set only once the ad is on screen, so a second showAdIfAvailable before this
                // callback can still pass the check.
                isShowingAd = true;
            }
          };
      appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
      // Needs currentActivity to be non-null; it is cleared whenever any activity is destroyed.
      appOpenAd.show(currentActivity);

    } else {
      Log.d(LOG_TAG, "Can not show ad.");
      // With no usable ad a load starts now; fetchAd itself returns early if an unexpired ad is
      // already held.
      fetchAd();
    }
  }

  /** LifecycleObserver method that shows the app open ad when the app moves to foreground. */
  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  public void onStart() {
   

   count++;
   SharedPreferences Cocos2dReg = Cocos2dxActivity.getContext().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
   // The "openAdShow" preference must be true for any app open ad to show; it defaults to false
   // when it has never been written.
   boolean isOpenAdsOpen = Cocos2dReg.getBoolean("openAdShow", false);


   if(isOpenAdsOpen){
     SharedPreferences ClosedAdIDS = Cocos2dxActivity.getContext().getSharedPreferences("isInterRewardAdOpen", Context.MODE_PRIVATE);
     boolean isRectAdsOpen = Cocos2dxActivity.getContext().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).getBoolean("rectads", false);

     boolean isOpenAdmoreapp = Cocos2dxActivity.getContext().getSharedPreferences("isOpenAdmoreapp", Context.MODE_PRIVATE).getBoolean("isOpenAdmoreapp", false);

      // An app open ad is skipped while any of these three other-ad flags is set, so two
      // full-screen ads never overlap.
      if(!ClosedAdIDS.getBoolean("adOpenBool", false) && !isRectAdsOpen && !isOpenAdmoreapp){
        showAdIfAvailable();
      }

   }
    Log.d(LOG_TAG, "onStart");
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

  @Override
  public void onActivityStarted(Activity activity) {
    // Set in both started and resumed so the show call always targets the most recent foreground
    // activity.
    currentActivity = activity;
  }

  @Override
  public void onActivityResumed(Activity activity) {
    currentActivity = activity;
  }

  @Override
  public void onActivityStopped(Activity activity) {}

  @Override
  public void onActivityPaused(Activity activity) {}

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

  @Override
  public void onActivityDestroyed(Activity activity) {
    // Cleared on any activity's destruction, even one that is not the current activity.
    currentActivity = null;
  }
}
