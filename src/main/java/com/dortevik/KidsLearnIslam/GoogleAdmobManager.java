/*
 * Shows AdMob banner, medium-rectangle, interstitial and rewarded ads in a Cocos2d-x activity, and
 * records each ad step as a Firebase Analytics event. The constructor sets child-directed,
 * content-rating and consent tags, then initializes MobileAds; the completion callback builds both
 * banner views, starts a 100 ms loop that decides which banner is visible, and preloads the
 * full-screen ads. State is exchanged with the rest of the app through SharedPreferences: the
 * banner writes its position and a game-view scale, the loop reads visibility flags, and
 * full-screen callbacks write an ad-open flag and a reward flag. Interstitial and rewarded ads are
 * held in static fields, loaded ahead of time, cleared once shown, and requested again after
 * dismissal or a failed show.
 */
package com.dortevik.KidsLearnIslam;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * One instance is built per activity; the ad views are per-instance, while the full-screen ads,
 * their load flag and the analytics handle are static and so shared by every instance.
 */
public class GoogleAdmobManager {
    private final boolean isAdaptiveBanner = Cocos2dxActivity.getContext().getResources().getBoolean(R.bool.isAdaptiveBanner);
    private final boolean AdaptiveBannerHalfScale = false;
    public AdView mAdView;
    public AdView sAdView;
    RelativeLayout.LayoutParams params;
    RelativeLayout.LayoutParams paramsRect;
    RelativeLayout layout;
    private static final String LOG_TAG = "GoogleAdmobManager";
    private final AppActivity ClassActivity;
    /**
     * The static fields below are evaluated once, when the class is first initialized, so
     * Cocos2dxActivity.getContext() must already return a live context at that moment or these
     * resource lookups fail.
     */
    private static final boolean isTestMode = Cocos2dxActivity.getContext().getResources().getBoolean(R.bool.isTestMode);
    private static final String AD_UNIT_ID_BANNER_ID = Cocos2dxActivity.getContext().getResources().getString(R.string.admobBannerID);
    private static final String AD_UNIT_ID_RECT_BANNER_ID = Cocos2dxActivity.getContext().getResources().getString(R.string.admobRectID);
    private static final String AD_UNIT_ID_INTERSTITIAL_ID = Cocos2dxActivity.getContext().getResources().getString(R.string.admobInterstitialID);
    private static final String AD_UNIT_ID_REWARD_ID = Cocos2dxActivity.getContext().getResources().getString(R.string.admobRewardID);
    private static final int isFamilyTag = Cocos2dxActivity.getContext().getResources().getInteger(R.integer.isFamilyTag);
    private static final int isAgeOfConsent = Cocos2dxActivity.getContext().getResources().getInteger(R.integer.isAgeOfConsent);
    private static final String ageTag = Cocos2dxActivity.getContext().getResources().getString(R.string.ageTag);
    private static final boolean iskids = Cocos2dxActivity.getContext().getResources().getBoolean(R.bool.iskids);
    private static final boolean isRewardedAds = Cocos2dxActivity.getContext().getResources().getBoolean(R.bool.isRewardedAds);
    /**
     * Besides placing the banner, this value is copied into the preference key banner_pos_top each
     * time showBannerAD runs.
     */
    private static final boolean BannerPosition = Cocos2dxActivity.getContext().getResources().getBoolean(R.bool.bannerPosTop);
    private static final int AppOrientation = Cocos2dxActivity.getContext().getResources().getInteger(R.integer.AppOrientation);
    /**
     * The interstitial reference and isInterstitialLoaded are separate: the reference is cleared
     * as soon as the ad is shown, while the flag stays true until the ad is dismissed or fails,
     * and it blocks new loads in between.
     */
    private static InterstitialAd interstitial;
    private static boolean isInterstitialLoaded = false;
    private static RewardedAd mRewardedVideoAd;
    private static FirebaseAnalytics firebaseAnalytics;
    int adsShown;
    /**
     * Full display height in pixels from Display.getSize, taken once in the constructor; the
     * banner layout listener uses it as the denominator of scaleRate.
     */
    int screenHeight;
    /**
     * The analytics instance is assigned here before MobileAds.initialize, so it is already set
     * when any ad callback logs an event.
     */
    public GoogleAdmobManager(AppActivity activity) {

        ClassActivity = activity;
        firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        screenHeight = outSize.y;

        // Devices whose IDs are in this list receive test ads from the SDK instead of live ones.
        List<String> testDeviceIds = Arrays.asList("942456E37E0AD922AF3748346C4E75BE", "AB8F0EE0AD1C418071069F99D9B210FA", "1677C08427F26F35F13D6A0B9F0165F7");
        Log.d("AdsConfigAdmobRequest", "  IsCoppa  "+isFamilyTag+"  AGE Tag  "+ageTag+"  AgeOfConsent  "+isAgeOfConsent);
        // The child-directed, max-rating and under-age tags come from resources and are applied
        // globally before initialize, so every later banner, interstitial and rewarded request
        // carries them; the log lines before and after show the requested and applied values.
        RequestConfiguration configuration =
                MobileAds.getRequestConfiguration().toBuilder()
                        .setTagForChildDirectedTreatment(isFamilyTag)
                        .setMaxAdContentRating(ageTag)
                        .setTagForUnderAgeOfConsent(isAgeOfConsent).setTestDeviceIds(testDeviceIds)
                        .build();
        MobileAds.setRequestConfiguration(configuration);
        Log.d("AdsConfigAdmobUpdated", "  IsCoppa  "+MobileAds.getRequestConfiguration().getTagForChildDirectedTreatment()+"  AGE Tag  "+MobileAds.getRequestConfiguration().getMaxAdContentRating()+"  AgeOfConsent  "+MobileAds.getRequestConfiguration().getTagForUnderAgeOfConsent());
        // The order inside the callback matters: both AdViews must exist before
        // SetUpThreadForAdsCheck starts, because its loop calls setVisibility on mAdView and
        // sAdView without a null check.
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                showBannerAD(ClassActivity);
                showRECTBannerAD(ClassActivity);
                SetUpThreadForAdsCheck();
                cacheAds(ClassActivity);
            }
        });
    }

    /**
     * Builds the top or bottom banner, adds it to the activity at once, and installs a layout
     * listener that turns the banner's height into a scale factor for the game view.
     */
    void showBannerAD(AppActivity activity) {
        mAdView = new AdView(activity);
        mAdView.setAdUnitId(AD_UNIT_ID_BANNER_ID);
        // Adaptive banners take their size from getAdSize, the screen width in dp; otherwise the
        // fixed SMART_BANNER size is used.
        if (isAdaptiveBanner) {
            AdSize adSize = getAdSize(activity);
            mAdView.setAdSize(adSize);
        } else {
            mAdView.setAdSize(AdSize.SMART_BANNER);
        }

        // The banner is wrapped in its own full-width RelativeLayout so the alignment rules on
        // params can pin it to the top or bottom edge of the screen.
        layout = new RelativeLayout(activity);
        params = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);


        if (BannerPosition) {
            //if true then top
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            layout.setGravity(Gravity.CENTER_HORIZONTAL);
        } else {
            //if false then bottom
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            layout.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        // Add the AdView to the view hierarchy. The view will have no size
        // until the ad is loaded.
        AdRequest adRequest = new AdRequest.Builder().build();

        // In test mode no banner request or analytics event is sent, but the empty AdView is still
        // added to the layout below, and the visibility loop still toggles it.
        if (!isTestMode) {
            Bundle bundle = new Bundle();
            bundle.putString("AdmobBanner_Method", "AdmobBannerAdsRequest");
            firebaseAnalytics.logEvent("AdmobBannerAds_BannerAdsRequest", bundle);

            // Start loading the ad in the background.
            mAdView.loadAd(adRequest);
        }

        // Preferences go to the Cocos2dxPrefsFile file; apply writes to disk asynchronously and
        // does not block the caller.
        SharedPreferences prefs = Cocos2dxActivity.getContext().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor;
        prefsEditor = prefs.edit();
        prefsEditor.putBoolean("banner_pos_top", BannerPosition);
        prefsEditor.apply();

        // The layout was just created, so it has no children here; the AdView is added with the
        // alignment params and the container is attached to the activity once per call.
        if (layout.getChildCount() == 0) {

            layout.addView(mAdView, params);
            // params is reused for the container so it spans the full width, letting
            // CENTER_HORIZONTAL gravity centre the narrower banner inside it.
            params = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            activity.addContentView(layout, params);

        }
        layout.invalidate();

        // Set an AdListener for the AdView, so the Activity can take action when an ad has finished
        // loading.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Bundle bundle = new Bundle();
                bundle.putString("AdmobBanner_Method", "AdmobBannerAdsLoad");
                firebaseAnalytics.logEvent("AdmobBannerAds_BannerAdsLoad", bundle);
                // A successful load resets the adsShown counter and stores InhouseAds as false in
                // the shared prefs file.
                adsShown = 0;

                SharedPreferences prefs = Cocos2dxActivity.getContext().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor;
                prefsEditor = prefs.edit();
                prefsEditor.putBoolean("InhouseAds", false);
                prefsEditor.apply();
                Log.d("load data ", "onAdFailedToLoad: " + "hello ");
                Log.e("BannerLoad", "Banner");
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Bundle bundle = new Bundle();
                bundle.putString("Banner_Errorcode", String.valueOf(adError.getCode()));
                bundle.putString("AdmobBanner_Method", "AdmobBannerAdsFailed");
                firebaseAnalytics.logEvent("AdmobBannerAds_BannerAdsFailed", bundle);

            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdClosed() {
            }
        });
        // This listener is never removed, so it runs on every layout pass of the banner, and the
        // stored scaleRate tracks the banner's current height, including before any ad has loaded.
        mAdView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {


                // Height is in pixels, the same unit as screenHeight; before an ad loads it is 0.
                int bannerHeight = mAdView.getHeight();
                float scaleRate;


                if (isAdaptiveBanner) {
                    // Fraction of the screen left after the banner, e.g. screenHeight 2000 and
                    // bannerHeight 100 give 1900 / 2000 = 0.95.
                    scaleRate = (float) (screenHeight - bannerHeight) / screenHeight;


                } else {
                    scaleRate = (float) (screenHeight - bannerHeight) / screenHeight;


                }
                //if scale rate is less than 1 then ads overlap on the game view
                //to minimise the overlap play with this scale rate till it reach to your comfortable level
                float alterScale = 0.7f;
                // Out-of-range results fall back to 1.0. With screenHeight 2000, a 100 px banner
                // keeps 0.95 because it is above 0.7, a 700 px banner gives 0.65 and is reset to
                // 1.0, and a 0 px banner gives exactly 1.0, which is kept.
                if (scaleRate > 1) {
                    scaleRate = 1.0f;
                } else if (scaleRate <= 0) {
                    scaleRate = 1.0f;
                } else if (scaleRate > alterScale) {
                    scaleRate = scaleRate;
                } else {
                    scaleRate = 1.0f;
                }

                // The final factor is stored under scaleRate in Cocos2dxPrefsFile.
                SharedPreferences prefs = Cocos2dxActivity.getContext().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor;
                prefsEditor = prefs.edit();
                prefsEditor.putFloat("scaleRate", scaleRate);
                prefsEditor.apply();

                Log.e("Height : ", String.valueOf(bannerHeight));
                Log.e("Scale : ", String.valueOf(scaleRate));

            }
        });
    }


    /**
     * Builds the 300x250 medium-rectangle AdView; unlike the banner, it is added to the activity
     * only after its first successful load.
     */
    void showRECTBannerAD(AppActivity Activity) {

        sAdView = new AdView(Activity);
        sAdView.setAdUnitId(AD_UNIT_ID_RECT_BANNER_ID);

        sAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);

        RelativeLayout layoutSecond = new RelativeLayout(Activity);
        paramsRect = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);

        // When AppOrientation is 2, the rectangle is pinned to the top-left corner; for any other
        // value it sits at the top, centred horizontally.
        if (AppOrientation == 2) {
            paramsRect.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            paramsRect.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

        } else {
            paramsRect.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            layoutSecond.setGravity(Gravity.CENTER_HORIZONTAL);
        }

        // Add the AdView to the view hierarchy. The view will have no size
        // until the ad is loaded.
        AdRequest adRequest = new AdRequest.Builder().build();

        // In test mode no request is made, so onAdLoaded never fires and this view is never
        // attached.
        if (!isTestMode) {
            // Start loading the ad in the background.
            sAdView.loadAd(adRequest);
        }


        sAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

                Bundle bundle = new Bundle();
                bundle.putString("AdmobRectBanner_Method", "AdmobRectBannerAdsLoad");
                firebaseAnalytics.logEvent("AdmobRectBannerAds_RectBannerAdsLoad", bundle);

                super.onAdLoaded();
                // layoutSecond is captured by the listener; the child-count check attaches it to
                // the activity only on the first load, and later loads only invalidate it.
                if (layoutSecond.getChildCount() == 0) {

                    layoutSecond.addView(sAdView, paramsRect);
                    // paramsRect is replaced with full-width container params after the AdView has
                    // taken the alignment params, so the rules are not lost.
                    paramsRect = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
                    Activity.addContentView(layoutSecond, paramsRect);

                }
                layoutSecond.invalidate();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Bundle bundle = new Bundle();
                bundle.putString("AdmobRectBanner_Errorcode", String.valueOf(adError.getCode()));
                bundle.putString("AdmobRectBanner_Method", "AdmobRectBannerAdsFailed");
                firebaseAnalytics.logEvent("AdmobRectBannerAds_RectBannerAdsFailed", bundle);

            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }


    /**
     * Starts an endless poll on a Handler that, every 100 ms, reads two preference flags and shows
     * exactly one banner view or hides both.
     */
    public void SetUpThreadForAdsCheck() {

        Thread myThread = new Thread();
        myThread.run();

        // The Handler binds to the Looper of the calling thread, so setVisibility runs on that
        // thread; it is called from the MobileAds initialization callback.
        final Handler handler = new Handler();


        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Both flags are read fresh from Cocos2dxPrefsFile on each tick; no method of this
                // class writes rectads or isOpenAdOpen, and both default to false.
                boolean rectads = Cocos2dxActivity.getContext().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).getBoolean("rectads", false);

                boolean showorhide = Cocos2dxActivity.getContext().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).getBoolean("isOpenAdOpen", false);
                // isOpenAdOpen takes priority and hides both banners; otherwise rectads selects
                // the rectangle over the banner. Every branch re-posts the same Runnable, so the
                // loop never stops.
                if (showorhide) {

                    mAdView.setVisibility(View.GONE);
                    sAdView.setVisibility(View.GONE);
                    handler.postDelayed(this, 100);

                } else {

                    if (rectads) {

                        mAdView.setVisibility(View.GONE);
                        sAdView.setVisibility(View.VISIBLE);
                        handler.postDelayed(this, 100);

                    } else {


                        mAdView.setVisibility(View.VISIBLE);
                        sAdView.setVisibility(View.GONE);
                        handler.postDelayed(this, 100);
                    }
                }


            }
        }, 100);

    }

    /**
     * Preloads the interstitial, and the rewarded ad only when the isRewardedAds resource flag is
     * set.
     */
    public void cacheAds(AppActivity activity) {
        CacheAdMobInterstitial(activity);
        if (isRewardedAds) {
            cacheRewardedVideoAd(activity);
        }
    }

    /**
     * Requests one interstitial; it returns early in test mode or while isInterstitialLoaded is
     * true, so repeated calls do not stack loads while an ad is cached or on screen.
     */
    public void CacheAdMobInterstitial(final AppActivity Activity) {
        if (isTestMode) {
            return;
        }
        if (isInterstitialLoaded) {
            return;
        }

        Log.d("AdsConfigCacheInter", "  IsCoppa  "+MobileAds.getRequestConfiguration().getTagForChildDirectedTreatment()+"  AGE Tag  "+MobileAds.getRequestConfiguration().getMaxAdContentRating()+"  AgeOfConsent  "+MobileAds.getRequestConfiguration().getTagForUnderAgeOfConsent());
        Log.e("Interstitial Cache", "Interstitial Cache");

        Bundle bundle = new Bundle();
        bundle.putString("Admob_Interstitial_Method", "FullAdsRequest");
        firebaseAnalytics.logEvent("Admob_InterstitialEvent_FullAdsRequest", bundle);

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(Activity, AD_UNIT_ID_INTERSTITIAL_ID, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The interstitial reference will be null until
                        // an ad is loaded.
                        interstitial = interstitialAd;
                        Log.i(LOG_TAG, "onAdLoaded");

                        Log.e("Interstitial AdLoaded", "Interstitial AdLoaded");
                        Log.d("AdsConfigLoadInter","  IsCoppa  "+MobileAds.getRequestConfiguration().getTagForChildDirectedTreatment()+"  AGE Tag  "+MobileAds.getRequestConfiguration().getMaxAdContentRating()+"  AgeOfConsent  "+MobileAds.getRequestConfiguration().getTagForUnderAgeOfConsent());

                        // The flag is set only after a successful load, so two calls made before
                        // the first result arrives can each start a request.
                        isInterstitialLoaded = true;

                        Bundle bundle = new Bundle();
                        bundle.putString("Admob_Interstitial_Method", "onAdLoaded");
                        firebaseAnalytics.logEvent("Admob_InterstitialEvent_AdLoaded", bundle);
                        // The callbacks belong to this loaded ad, and the dismissal and
                        // failed-show paths request the next one, so one interstitial stays cached
                        // between shows.
                        interstitial.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when fullscreen content is dismissed.
                                        Log.d("TAG", "The ad was dismissed.");
                                        Log.e("Interstitial Closed", "Interstitial Closed");

                                        Bundle bundle = new Bundle();
                                        bundle.putString("Admob_Interstitial_Method", "onAdClosed");
                                        firebaseAnalytics.logEvent("Admob_InterstitialEvent_AdClosed", bundle);

                                        // The flag is cleared and the next interstitial requested
                                        // on dismiss or a failed show, not on show. This avoids a
                                        // new load while one is still on screen.
                                        isInterstitialLoaded = false;
                                        // adOpenBool(false) undoes the true written when the ad
                                        // was shown, so the stored ad-open flag covers exactly the
                                        // time the ad is on screen.
                                        adOpenBool(false);
                                        CacheAdMobInterstitial(Activity);
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // Called when fullscreen content failed to show. The ad
                                        // is dropped and the next one requested.
                                        Log.d("TAG", "The ad failed to show.");
                                        interstitial = null;
                                        isInterstitialLoaded = false;
                                        CacheAdMobInterstitial(Activity);
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Called when fullscreen content is shown.
                                        // Make sure to set your reference to null so you don't
                                        // show it a second time.
                                        adOpenBool(true);
                                        // The reference is cleared at once so
                                        // isInterstitialLoaded() reports false and
                                        // showInterstitial cannot show the same ad twice, while
                                        // the flag stays true until dismissal.
                                        interstitial = null;

                                        Log.d("TAG", "The ad was shown.");

                                        Log.e("Interstitial Shown", "Interstitial Shown");
                                        Bundle bundle = new Bundle();
                                        bundle.putString("Admob_Interstitial_Method", "onAdOpened");
                                        firebaseAnalytics.logEvent("Admob_InterstitialEvent_AdShown", bundle);
                                        Log.d("AdsConfigShowInter","  IsCoppa  "+MobileAds.getRequestConfiguration().getTagForChildDirectedTreatment()+"  AGE Tag  "+MobileAds.getRequestConfiguration().getMaxAdContentRating()+"  AgeOfConsent  "+MobileAds.getRequestConfiguration().getTagForUnderAgeOfConsent());

                                    }
                                });
                    }

                    // On a failed load the flag is cleared but no retry is scheduled; the next
                    // showInterstitial call with no ad ready starts a new request.
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.i(LOG_TAG, loadAdError.getMessage());
                        interstitial = null;

                        Log.e("Interstitial FailedLoad", "Interstitial FailedLoad");
                        isInterstitialLoaded = false;

                        Bundle bundle = new Bundle();
                        bundle.putString("Admob_Interstitial_Errorcode", String.valueOf(loadAdError.getCode()));
                        bundle.putString("Admob_Interstitial_Method", "onAdFailedToLoad");
                        firebaseAnalytics.logEvent("Admob_InterstitialEvent_AdLoadFail", bundle);
                    }
                });

    }


    /**
     * Does nothing in test mode; otherwise it runs on the UI thread and shows the cached ad, or
     * starts loading one if none is ready, so that case shows nothing.
     */
    public void showInterstitial(final AppActivity Activity) {
        if (isTestMode) {
            return;
        }

        Activity.runOnUiThread(new Runnable() {
            public void run() {

                Log.e("Shoowwww", "Shoowwww");

                if (interstitial != null) {
                    Log.e(" GoogleFullAds", " GoogleFullAds");
                    interstitial.show(Activity);

                } else {

                    Log.e(" noads", " noads");
                    // The flag is cleared first so the early-return guard in
                    // CacheAdMobInterstitial does not skip the new request.
                    isInterstitialLoaded = false;
                    CacheAdMobInterstitial(Activity);
                }

            }
        });
    }

    /**
     * Tests the reference rather than the isInterstitialLoaded flag, so it turns false as soon as
     * an ad is shown.
     */
    public boolean isInterstitialLoaded() {

        return (interstitial != null);
    }


    // Load mobile ads.
    public void cacheRewardedVideoAd(final AppActivity Activity) {
        if (isTestMode) {
            return;
        }
        Log.d("AdmobRewardID", "AdmobRewardID"+AD_UNIT_ID_REWARD_ID);
        Log.d("AdsConfigCacheReward", "  IsCoppa  "+MobileAds.getRequestConfiguration().getTagForChildDirectedTreatment()+"  AGE Tag  "+MobileAds.getRequestConfiguration().getMaxAdContentRating()+"  AgeOfConsent  "+MobileAds.getRequestConfiguration().getTagForUnderAgeOfConsent());

        AdRequest adRequest = new AdRequest.Builder().build();

        Bundle bundle = new Bundle();
        bundle.putString("Admob_RewardedVideo_Method", "RewardAd Request");
        firebaseAnalytics.logEvent("Admob_RewardedVideoEvent_RewardAdRequest", bundle);

        RewardedAd.load(Activity, AD_UNIT_ID_REWARD_ID, adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.d(LOG_TAG, loadAdError.getMessage());

                // A failed load leaves no ad and schedules no retry; ShowRewardedVideo requests
                // one when it finds none.
                mRewardedVideoAd = null;

                Bundle bundle = new Bundle();
                bundle.putString("Admob_RewardedVideo_Method", "RewardAd Failed To load");
                firebaseAnalytics.logEvent("Admob_RewardedVideoEvent_AdFailedToLoad", bundle);
            }

            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                mRewardedVideoAd = rewardedAd;
                Log.d("AdsConfigLoadReward","  IsCoppa  "+MobileAds.getRequestConfiguration().getTagForChildDirectedTreatment()+"  AGE Tag  "+MobileAds.getRequestConfiguration().getMaxAdContentRating()+"  AgeOfConsent  "+MobileAds.getRequestConfiguration().getTagForUnderAgeOfConsent());
                // Shown ads are cleared, failed shows and dismissals request the next ad, and
                // adOpenBool brackets the time the ad is on screen.
                mRewardedVideoAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when ad is shown.
                        Log.d(LOG_TAG, "Ad was shown.");
                        adOpenBool(true);
                        Bundle bundle = new Bundle();
                        bundle.putString("Admob_RewardedVideo_Method", "RewardAd Shown");
                        firebaseAnalytics.logEvent("Admob_RewardedVideoEvent_RewardAdShown", bundle);
                        // Cleared on show so isRewardedVideoAdLoaded() turns false and the same ad
                        // is never shown twice; the next load starts only on dismissal.
                        mRewardedVideoAd = null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when ad fails to show. The ad is dropped and the next one
                        // requested.
                        Log.d(LOG_TAG, "Ad failed to show.");
                        mRewardedVideoAd = null;
                        cacheRewardedVideoAd(Activity);
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when ad is dismissed.
                        Log.d(LOG_TAG, "Ad was dismissed.");
                        adOpenBool(false);
                        Bundle bundle = new Bundle();
                        bundle.putString("Admob_RewardedVideo_Method", "RewardAd Closed");
                        firebaseAnalytics.logEvent("Admob_RewardedVideoEvent_RewardAdClosed", bundle);
                        cacheRewardedVideoAd(Activity);
                    }
                });
            }


        });

    }

    /**
     * In test mode it grants the reward at once by setting AllowApplovin to true; otherwise it
     * shows a cached rewarded ad on the UI thread, or only starts a load when none is ready.
     */
    public void ShowRewardedVideo(final AppActivity Activity) {

        if (isTestMode) {

            SharedPreferences prefs = Cocos2dxActivity.getContext().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor;
            prefsEditor = prefs.edit();
            prefsEditor.putBoolean("AllowApplovin", true);
            // commit writes synchronously, so the flag is on disk before this method returns.
            prefsEditor.commit();
            return;
        }
        Activity.runOnUiThread(new Runnable() {
            public void run() {


                if (mRewardedVideoAd != null) {
                    Log.d("Video Ad Load", "Video ad loaded Successfully");
                    Bundle bundle = new Bundle();
                    bundle.putString("Admob_RewardedVideo_Method", "Reward onAdOpened");
                    firebaseAnalytics.logEvent("Admob_RewardedVideoEvent_RewardAdOpened", bundle);
                    Log.d("AdsConfigShowReward","  IsCoppa  "+MobileAds.getRequestConfiguration().getTagForChildDirectedTreatment()+"  AGE Tag  "+MobileAds.getRequestConfiguration().getMaxAdContentRating()+"  AgeOfConsent  "+MobileAds.getRequestConfiguration().getTagForUnderAgeOfConsent());
                    mRewardedVideoAd.show(
                            Activity,
                            new OnUserEarnedRewardListener() {
                                @Override
                                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                    // Handle the reward.
                                    Log.d("TAG", "The user earned the reward.");

                                    // Allow to show RewardVideo and Applovin
                                    SharedPreferences prefs = Cocos2dxActivity.getContext().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor prefsEditor;
                                    prefsEditor = prefs.edit();
                                    prefsEditor.putBoolean("AllowApplovin", true);
                                    prefsEditor.commit();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("Admob_RewardedVideo_Method", "Reward Earned");
                                    firebaseAnalytics.logEvent("Admob_RewardedVideoEvent_RewardEarned", bundle);

                                    Log.d("AdsConfigRewardEarned","  IsCoppa  "+MobileAds.getRequestConfiguration().getTagForChildDirectedTreatment()+"  AGE Tag  "+MobileAds.getRequestConfiguration().getMaxAdContentRating()+"  AgeOfConsent  "+MobileAds.getRequestConfiguration().getTagForUnderAgeOfConsent());

                                }
                            });
                } else {
                    // No ad is shown in this case; the caller has to call again once
                    // isRewardedVideoAdLoaded() returns true.
                    cacheRewardedVideoAd(Activity);
                }
            }
        });
    }

    /**
     * True only between a successful load and the moment that ad is shown.
     */
    public boolean isRewardedVideoAdLoaded() {
        return (mRewardedVideoAd != null);
    }


    /**
     * Replaces the banner's size with the adaptive size and loads it, with no test-mode check,
     * unlike showBannerAD.
     */
    private void loadBanner(AppActivity activity) {

        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize(activity);

        mAdView.setAdSize(adSize);
        mAdView.loadAd(adRequest);
    }

    /**
     * Derives the adaptive anchored banner size for the current orientation from the full screen
     * width in density-independent pixels.
     */
    private AdSize getAdSize(AppActivity activity) {
        // Determine the screen width (less decorations) to use for the ad width.

        Display display = activity.getWindowManager().getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics();

        display.getMetrics(outMetrics);


        // Pixels divided by density, truncated: a width of 1080 px at density 2.75 gives 392.7, so
        // the ad width is 392 dp.
        int adWidth = (int) (outMetrics.widthPixels / outMetrics.density);

        Log.d("Ads Scale", "outMetrics" + outMetrics.widthPixels + "outMetrics" + outMetrics.heightPixels + "density" + outMetrics.density + "== adwidth" + adWidth);


        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(Cocos2dxActivity.getContext(), adWidth);
    }

    /**
     * Records whether an interstitial or rewarded ad is on screen, in its own preference file
     * isInterRewardAdOpen, not in Cocos2dxPrefsFile, which the banner loop reads.
     */
    public static void adOpenBool(boolean bool) {

        SharedPreferences prefs = Cocos2dxActivity.getContext().getSharedPreferences("isInterRewardAdOpen", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor;
        prefsEditor = prefs.edit();

        // The remove and the put are committed together by the single apply, so the key ends up
        // holding the new value.
        prefsEditor.remove("adOpenBool");
        prefsEditor.putBoolean("adOpenBool", bool);
        prefsEditor.apply();

    }


}
