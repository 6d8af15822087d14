/*
 * Loads one AdMob native ad, shows it in a full-screen template view over the current activity,
 * and logs request, load, failure and show events to Firebase Analytics. The constructor starts
 * the ads SDK and analytics. loadNativeAd inflates a fresh layout and sends a request, and the
 * load callback stores the ad. showNativeAd binds the stored ad into that layout and adds it to
 * the activity, or sends a new request if nothing is ready. removeNativeAdView detaches the view
 * and requests the next ad. The "nativeads" flag in the Cocos2d-x preferences file is set true on
 * show and false on remove.
 */
package com.dortevik.KidsLearnIslam;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxActivity;

public class NativeLargeAds {
    private static final String LOG_TAG = "NativeLargeAds";
    private static FirebaseAnalytics firebaseAnalytics;
    /**
     * Slot of the last loadNativeAd call. 0 selects the first ad unit and the "_LangScreen" event
     * names, 1 selects the default unit with the plain event names, and any other value selects
     * the default unit and logs no events. It is static, so every instance shares it, and
     * callbacks read it when they run rather than when the request was made.
     */
    private static int NativeAdsNo;
    private final Context context;
    private final LayoutInflater layoutInflater;
    /**
     * Latest loaded ad. It is null until the first load succeeds, and each later load destroys and
     * replaces it.
     */
    private NativeAd nativeAd;
    /**
     * Layout inflated again by each loadNativeAd call. showNativeAd binds the ad into it and adds
     * it to the activity.
     */
    private View rootView;
    /**
     * Both ad unit IDs are read from string resources when the class is first initialised, so the
     * Cocos2d-x activity context must already exist by then.
     */
    private static final String AD_UNIT_ID_NATIVE_ID = Cocos2dxActivity.getContext().getResources().getString(R.string.nativeAdmobID);
    private static final String AD_UNIT_ID_NATIVE_ID_FIRST = Cocos2dxActivity.getContext().getResources().getString(R.string.nativeAdmobIDFirst);

    public NativeLargeAds(Context context) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // Initialisation runs asynchronously and the listener only logs. loadNativeAd does not
        // wait for it to finish.
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                Log.d(LOG_TAG, " onInitialComp");
            }
        });
        // test devices
        RequestConfiguration configuration =
                new RequestConfiguration.Builder()
                        .setTestDeviceIds(Arrays.asList("48B973BC31600F761BE35273007DBB60"))
                        .build();
        // Applies to requests made after this call, so devices in the list receive test ads.
        MobileAds.setRequestConfiguration(configuration);
    }

    public void loadNativeAd(int slot) {
        // Inflated with no parent, so its layout params come from addContentView in showNativeAd.
        // Each call replaces the reference, so removeNativeAdView only acts on the newest layout.
        rootView = layoutInflater.inflate(R.layout.nativeads_layout, null);
        NativeAdsNo = slot;
        Log.d(LOG_TAG, " NativeAdsNo " + NativeAdsNo);

        String nativeAdsID;
        // For example, loadNativeAd(0) uses nativeAdmobIDFirst, while loadNativeAd(1) or
        // loadNativeAd(5) use nativeAdmobID.
        if (NativeAdsNo == 0) {
            nativeAdsID = AD_UNIT_ID_NATIVE_ID_FIRST;
            Log.d(LOG_TAG, " nativeAdsID 1 " + nativeAdsID);
        } else {
            nativeAdsID = AD_UNIT_ID_NATIVE_ID;
            Log.d(LOG_TAG, " nativeAdsID default" + nativeAdsID);
        }
        AdLoader adLoader = new AdLoader.Builder(context, nativeAdsID)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(@NonNull NativeAd nativeAd1) {
                        // Only the most recent ad is kept. showNativeAd reads this field, so an ad
                        // that loads late replaces the one that was shown, which is destroyed.
                        if (nativeAd != null) {
                            nativeAd.destroy();
                        }
                        nativeAd = nativeAd1;
                        Log.d(LOG_TAG, "Ads loaded");
                        // The static slot is read when the ad arrives. If loadNativeAd was called
                        // with another slot in the meantime, the event is logged under the newer
                        // slot.
                        if (NativeAdsNo == 0) {
                            Bundle params = new Bundle();
                            params.putString("AdmobNativeAds_Method", "AdmobNativeAdsLoad_LangScreen");
                            firebaseAnalytics.logEvent("AdmobNativeAdsLoad_LangScreen", params);
                        } else if (NativeAdsNo == 1) {
                            Bundle params = new Bundle();
                            params.putString("AdmobNativeAds_Method", "AdmobNativeAdsLoad");
                            firebaseAnalytics.logEvent("AdmobNativeAdsLoad", params);
                        }
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // A failure leaves nativeAd unchanged, so an ad loaded earlier stays
                        // available to showNativeAd.
                        Log.e(LOG_TAG, "Failed to load ad: " + adError.getMessage());

                        if (NativeAdsNo == 0) {
                            Bundle params = new Bundle();
                            params.putString("NativeAds_Errorcode", String.valueOf(adError.getCode()));
                            params.putString("AdmobNativeAds_Method", "AdmobNativeAdsFailed_LangScreen");
                            firebaseAnalytics.logEvent("AdmobNativeAds_Failed_LangScreen", params);
                        } else if (NativeAdsNo == 1) {
                            Bundle params = new Bundle();
                            params.putString("NativeAds_Errorcode", String.valueOf(adError.getCode()));
                            params.putString("AdmobNativeAds_Method", "AdmobNativeAdsFailed");
                            firebaseAnalytics.logEvent("AdmobNativeAds_Failed", params);
                        }
                    }
                })
                .build();
        // The request is asynchronous. The request event below is logged right after sending,
        // before either callback runs.
        adLoader.loadAd(new AdRequest.Builder().build());

        if (NativeAdsNo == 0) {
            Bundle params = new Bundle();
            params.putString("AdmobNativeAds_Method", "AdmobNativeAdsRequest_LangScreen");
            firebaseAnalytics.logEvent("AdmobNativeAds_Request_LangScreen", params);
        } else if (NativeAdsNo == 1) {
            Bundle params = new Bundle();
            params.putString("AdmobNativeAds_Method", "AdmobNativeAdsRequest");
            firebaseAnalytics.logEvent("AdmobNativeAds_Request", params);
        }
    }

    /**
     * The preference flag is cleared before any check, so it becomes false even when there is no
     * view to remove.
     */
    public void removeNativeAdView() {

        SharedPreferences pref = Cocos2dxActivity.getContext().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("nativeads", false);
        editor.apply();
        if (rootView != null) {
            ViewGroup parentView = (ViewGroup) rootView.getParent();
            if (parentView != null) {
                // The view is removed and the next ad for the same slot is preloaded only when the
                // view is attached. A detached view that still has a parent is left in place, and
                // no request is made.
                if (rootView.isAttachedToWindow()) {
                    try {
                        parentView.removeView(rootView);
                        Log.d(LOG_TAG, "rootView removed from parentView");
                    } catch (IllegalArgumentException e) {
                        Log.e(LOG_TAG, "Error removing rootView: " + e.getMessage());
                    }
                    // The reload inflates a fresh rootView, so the removed view is dropped. The
                    // old nativeAd stays in its field until the new ad loads, so a showNativeAd
                    // call before then shows the old ad in the new layout.
                    loadNativeAd(NativeAdsNo);
                } else {
                    Log.d(LOG_TAG, "rootView is not attached to window");
                }
            } else {
                Log.d(LOG_TAG, "parentView is null");
            }
        } else {
            Log.d(LOG_TAG, "rootView is null");
        }
    }

    public void showNativeAd() {
        // Both a loaded ad and a layout are needed. Otherwise nothing is shown on this call, and
        // the ad appears only if showNativeAd is called again after the load completes.
        if (nativeAd != null && rootView != null) {
            NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();
            // nativeads_layout must contain a view with id my_template, because findViewById
            // returns null otherwise.
            TemplateView template = rootView.findViewById(R.id.my_template);
            template.setStyles(styles);
            template.setNativeAd(nativeAd);

            SharedPreferences pref = Cocos2dxActivity.getContext().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("nativeads", true);
            editor.apply();


            if (NativeAdsNo == 0) {
                Bundle params = new Bundle();
                params.putString("AdmobNativeAds_Method", "AdmobNativeAdsShow_LangScreen");
                firebaseAnalytics.logEvent("AdmobNativeAds_Show_LangScreen", params);
            } else if (NativeAdsNo == 1) {
                Bundle params = new Bundle();
                params.putString("AdmobNativeAds_Method", "AdmobNativeAdsShow");
                firebaseAnalytics.logEvent("AdmobNativeAds_Show", params);
            }


            Log.d(LOG_TAG, "native load");
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The view is detached from any current parent first, because adding a view that
            // already has a parent throws IllegalStateException.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            // The add needs the context passed to the constructor to be an Activity, or the cast
            // throws.
            if (!rootView.isAttachedToWindow()) {
                ((Activity) context).addContentView(rootView, layoutParams);
                Log.d(LOG_TAG, "rootView added to content view");
            }
        } else {
            // The last slot is reused. If loadNativeAd was never called, NativeAdsNo still has its
            // default of 0, so the first ad unit is requested.
            loadNativeAd(NativeAdsNo);
        }
    }
}
