/*
 * Builds a list of other apps to promote from remote JSON and serves it to the game engine through
 * static getters. LoadMoreAppData picks an account from a string resource, resolves that account's
 * JSON through Firebase Storage, and falls back to a fixed URL if that fails. It then downloads
 * the JSON with Volley. parseJsonData first collects the bundle names listed for this package,
 * then fills parallel static lists with those apps' details. The getters read those lists by
 * index, and isJsonFail marks a failed or missing load so that the next getMoreAppCount call asks
 * for a reload.
 */
package com.dortevik.KidsLearnIslam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreAppsData {
    /**
     * The lists from here to UTMIconAdsLink are parallel: addAppData appends one entry to each
     * list (MoreAppsBundles aside) per accepted app, so the same index names the same app in every
     * list the getters read.
     */
    private static List<String> AppBundleID;
    private static List<String> AppID;
    private static List<String> AppLink;
    private static List<String> Account;
    private static List<String> Age;
    private static List<String> AppName;
    private static List<String> IconLink;
    private static List<String> IconPath;
    private static List<String> IsCoppa;
    /**
     * Holds the bundle names listed under this package in the account array; it sets which apps
     * are looked up in the all-apps array and in what order.
     */
    private static List<String> MoreAppsBundles;
    private static List<String> UTMAppLink;
    private static List<String> UTMIconAdsLink;
    public static String moreAllApp;
    public static String moreAppAccountName;
    /**
     * Holds the store page for the chosen account, or "" when RedirectToPlayStore is false; it is
     * null until setupMoreAppsAccount matches an account.
     */
    public static String moreAppsLink;

    @SuppressLint("StaticFieldLeak")
     static FirebaseAnalytics mFirebaseAnalytics;
    String PACKAGE_NAME;
    AtomicInteger successCount;
    StorageReference urlRef;
    /**
     * Stays 3 until LoadMoreAppData reads the iconLoadFrom integer resource. By the log texts, 1
     * means Firebase icon links, 2 means the JSON's store icon link and 3 means local resources.
     */
    public static int iconLoadFrom = 3;

    FirebaseStorage storage;
    private String url;
    /**
     * Counts appended apps across every load on this instance and is never reset; it is only
     * logged.
     */
    int times = 0;
    /**
     * Starts true, so the first getMoreAppCount call returns 0 and starts a load rather than
     * reporting an empty list.
     */
    public static boolean isJsonFail = true;

    private static final String LOG_TAG = "MoreAppsData_TAG";
    /**
     * Field initializers here and at iskids read resources through Cocos2dxActivity.getContext(),
     * so an instance can only be built once that context exists.
     */
    public boolean RedirectToPlayStore = Cocos2dxActivity.getContext().getResources().getBoolean(R.bool.RedirectToPlayStore);

    /**
     * Returns 0 and requests a reload while the last load failed; otherwise it returns the
     * IconLink size. IconLink gets one entry per accepted app in every icon mode, so this is the
     * app count.
     */
    public static int getMoreAppCount() {
        if (isJsonFail) {
            Log.e(LOG_TAG, "Reloading MoreAppsData");
            AppActivity.initMoreAppData();
            return 0;
        }

        if(IconLink != null) {
            return IconLink.size();
        }else {
            return 0;
        }
    }

    /**
     * This getter and the index getters below return "" for a list not yet created or an index at
     * or past its end, so callers can loop to getMoreAppCount safely during a reload.
     */
    public static String getMoreAppIconLink(int index) {
        if (IconLink == null) {
            return "";
        }
        if (IconLink.size() <= index) {
            return "";
        }
        return IconLink.get(index);
    }

    public static String getMoreAppIconAdUTMLink(int index) {
        if (UTMIconAdsLink == null) {
            return "";
        }
        if (UTMIconAdsLink.size() <= index) {
            return "";
        }
        return UTMIconAdsLink.get(index);
    }

    public static int getMoreAppIconLoadFrom() {
        return iconLoadFrom;
    }

    public static String getMoreAppIconName(int index) {
        if (IconPath == null) {
            return "";
        }
        if (IconPath.size() <= index) {
            return "";
        }

        String path = IconPath.get(index);
        // The icon's name follows the last "/": "a/b/c.png" yields "c.png". With no "/", -1 + 1 = 0
        // returns the whole path.
        int lastSlashIndex = path.lastIndexOf("/");

        return path.substring(lastSlashIndex + 1);
    }

    public static String getMoreAppName(int index) {
        if (AppName == null) {
            return "";
        }
        if (AppName.size() <= index) {
            return "";
        }
        return AppName.get(index);
    }

    public static String getMoreAppUTMLink(int index) {
        if (UTMAppLink == null) {
            return "";
        }
        if (UTMAppLink.size() <= index) {
            return "";
        }
        return UTMAppLink.get(index);
    }

    /**
     * An empty link, which is what RedirectToPlayStore false leaves, returns at once without
     * logging. A null link is not equal to "", so it is logged and returned as null.
     */
    public static String getPlayStoreAccountLink() {
        if (Objects.equals(moreAppsLink, "")) {
            return moreAppsLink;
        }
        if (mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("more_appsClick", "MoreApps");
            bundle.putString("more_appstype", "Redirect");
            mFirebaseAnalytics.logEvent("more_appsAnalytics_redirect", bundle);
        }
        return moreAppsLink;
    }

    String WhichColor = "#0D47A1";
    public boolean iskids = Cocos2dxActivity.getContext().getResources().getBoolean(R.bool.iskids);

    /**
     * Runs the whole load asynchronously; the lists stay empty until the Volley response has been
     * parsed.
     */
    public void LoadMoreAppData(Activity context) {
        Log.d(LOG_TAG, "MoreAppData Init");
        // Clearing the flag first means count queries made during the load return the current size
        // rather than starting another load.
        isJsonFail = false;

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        FirebaseApp.initializeApp(context);

        storage = FirebaseStorage.getInstance();

         iconLoadFrom = Cocos2dxActivity.getContext().getResources().getInteger(R.integer.iconLoadFrom);
            if (iconLoadFrom == 1) {
                Log.d(LOG_TAG, "iconLoadFrom Firebase link " + iconLoadFrom);
            } else if (iconLoadFrom == 2) {
                Log.d(LOG_TAG, "iconLoadFrom Json's Play store icon link " + iconLoadFrom);
            } else if (iconLoadFrom == 3) {
                Log.d(LOG_TAG, "iconLoadFrom Local icon cocos resource " + iconLoadFrom);
            }

        PACKAGE_NAME = context.getPackageName();

        moreAppAccountName = Cocos2dxActivity.getContext().getResources().getString(R.string.moreAppName);
        moreAllApp = context.getResources().getString(R.string.moreAllApp);

        // Must run after storage is assigned, since each known account builds urlRef from it. An
        // unknown account leaves urlRef unset and the getDownloadUrl call below fails.
        setupMoreAppsAccount(moreAppAccountName);

        Log.d(LOG_TAG, "MoreAppAccount = " + moreAppAccountName);

        if (!RedirectToPlayStore)
            moreAppsLink = "";

        // Swaps in new empty lists, so getters see no apps until parsing fills them, even if a
        // previous load had succeeded.
        initializeLists();

        // Firebase Account JSON Setup
        Log.d(LOG_TAG, "Firebase Account Json Init");

        // On success the fallback url is replaced by the Firebase download URL. On failure the
        // fallback from setupMoreAppsAccount is kept. Both paths go on to fetchJsonData.
        urlRef.getDownloadUrl()
                .addOnSuccessListener(uri -> {
                    Log.d(LOG_TAG, "Firebase Account Json response Success");
                    url = uri.toString();
                    System.out.println("URL : 0" + uri.toString());

                    Bundle bundle = new Bundle();
                    bundle.putString("more_appsClick", "MoreApps");
                    bundle.putString("more_appstype", "Firebase");
                    mFirebaseAnalytics.logEvent("more_appsAnalytics_firebase", bundle);

                    fetchJsonData(context);
                })
                .addOnFailureListener(exception -> {
                    Log.e(LOG_TAG, "Firebase Account Json response Failed");
                    Bundle bundle = new Bundle();
                    bundle.putString("more_appsClick", "MoreApps");
                    bundle.putString("more_appstype", "Appstudio");
                    mFirebaseAnalytics.logEvent("more_appsAnalytics_itech", bundle);
                    fetchJsonData(context);
                });
    }

    /**
     * Each known account sets three values: the store link, the Storage path of its JSON, and a
     * fallback URL for the same JSON. An unknown name only logs, and all three keep their previous
     * values.
     */
    private void setupMoreAppsAccount(String accountName) {
        switch (accountName) {
            case "MoreAppsSamplepub":
                moreAppsLink = "https://play.google.com/store/apps/developer?id=sample+publisher";
                urlRef = storage.getReference().child("samplepub_android_more_apps.json");
                url = "https://www.appstudio.example/itn_samplepub_android_more_apps.json";
                break;

            case "MoreAppsDemodev":
                moreAppsLink = "https://play.google.com/store/apps/developer?id=Gamma+Games";
                urlRef = storage.getReference().child("nutgenix_android_more_apps.json");
                url = "https://www.appstudio.example/itn_gamma_android_more_apps.json";
                break;

            case "MoreAppsNutbolt":
                moreAppsLink = "https://play.google.com/store/apps/developer?id=Beta+Games&hl=en";
                urlRef = storage.getReference().child("nutbolt_android_more_apps.json");
                url = "https://www.appstudio.example/itn_beta_android_more_apps.json";
                break;

            default:
                Log.e(LOG_TAG, "Invalid MoreApps Account");
                break;
        }
    }

    private void initializeLists() {
        MoreAppsBundles = new ArrayList<>();
        AppID = new ArrayList<>();
        AppName = new ArrayList<>();
        AppBundleID = new ArrayList<>();
        IconPath = new ArrayList<>();
        AppLink = new ArrayList<>();
        Account = new ArrayList<>();
        Age = new ArrayList<>();
        UTMAppLink = new ArrayList<>();
        UTMIconAdsLink = new ArrayList<>();
        IconLink = new ArrayList<>();
        IsCoppa = new ArrayList<>();
    }

    /**
     * Builds a new Volley queue for each call. Volley delivers the response on the main thread, so
     * parsing and list updates happen there.
     */
    private void fetchJsonData(Activity context) {
        StringRequest arrayRequest = new StringRequest(Request.Method.GET, url,
                json -> {
                    Log.d(LOG_TAG, "JSON Load Success");
                    mFirebaseAnalytics.logEvent("more_apps_loadSuccess", null);
                    parseJsonData(json);
                },
                error -> {
                    // A network failure leaves the freshly emptied lists in place and marks the
                    // load failed, so the next count query reloads.
                    isJsonFail = true;
                    Log.e(LOG_TAG, "JSON Load Error: " + error.getMessage());
                    mFirebaseAnalytics.logEvent("more_apps_loadFail", null);
                });

        Volley.newRequestQueue(context).add(arrayRequest);
    }

    /**
     * Expects one object whose key named by moreAppAccountName holds the account array and whose
     * key named by moreAllApp holds the app details.
     */
    private void parseJsonData(String json) {
        try {
            JSONObject jsonResponse = new JSONObject(json);

            // A missing account key counts as a failed load, so the next count query reloads.
            if (!jsonResponse.has(moreAppAccountName)) {
                isJsonFail = true;
                Log.e(LOG_TAG, "Array not found or empty: " + moreAppAccountName);
                mFirebaseAnalytics.logEvent("more_apps_ParseAccountFail", null);
                return;
            }

            JSONArray array = jsonResponse.optJSONArray(moreAppAccountName);
            // An absent or empty account array skips parsing; MoreAppsBundles then stays empty and
            // the branch below marks the load failed.
            if (array != null && array.length() > 0) {
                parseAccountJson(array);
                mFirebaseAnalytics.logEvent("more_apps_ParseAccountSuccess", null);
            }

            // All-apps data is only parsed once at least one bundle name was found. If the bundles
            // exist and the key exists but its array is empty, nothing is added and the flag stays
            // false, so the count is 0 with no reload.
            if (!MoreAppsBundles.isEmpty() && jsonResponse.has(moreAllApp)) {
                array = jsonResponse.optJSONArray(moreAllApp);
                if (array != null && array.length() > 0) {
                    parseAllAppsJson(array);
                    mFirebaseAnalytics.logEvent("more_apps_ParseAllAppSuccess", null);
                }
            } else {
                isJsonFail = true;
                mFirebaseAnalytics.logEvent("more_apps_ParseAllAppFail", null);
                if(MoreAppsBundles.isEmpty()){
                    Log.e(LOG_TAG, "MoreAppsBundles are empty: " );
                } else
                    Log.e(LOG_TAG, "Array not found or empty: " + moreAllApp);
            }
        } catch (JSONException e) {
            isJsonFail = true;
            Log.e(LOG_TAG, "JSON Parsing Error: " + e.getMessage());
        }
    }

    /**
     * Walks objects shaped like {"<this package>": [{"bundle_name": "x"}, ...]}. Entries for other
     * packages and empty names are skipped, and duplicates are kept, so a bundle listed twice is
     * looked up twice.
     */
    private void parseAccountJson(JSONArray accountArray) {
        MoreAppsBundles.clear();

        for (int i = 0; i < accountArray.length(); i++) {
            JSONObject innerObject = accountArray.optJSONObject(i);
            if (innerObject != null && innerObject.has(PACKAGE_NAME)) {
                JSONArray packageArray = innerObject.optJSONArray(PACKAGE_NAME);
                if (packageArray != null) {
                    for (int j = 0; j < packageArray.length(); j++) {
                        String bundleName = packageArray.optJSONObject(j).optString("bundle_name", "");
                        if (!bundleName.isEmpty()) {
                            MoreAppsBundles.add(bundleName);
                        }
                    }
                }
            }
        }
        // parseJsonData also fails on empty bundles; setting the flag here covers the case
        // directly after parsing.
        if(MoreAppsBundles.isEmpty()) {
            isJsonFail = true;
        }
    }

    /**
     * Clears the lists rather than replacing them, so the getters keep the same list objects while
     * they are refilled.
     */
    private void parseAllAppsJson(JSONArray allAppsArray) {
        AppID.clear();
        AppName.clear();
        IconPath.clear();
        AppLink.clear();
        AppBundleID.clear();
        IsCoppa.clear();
        Account.clear();
        Age.clear();
        UTMAppLink.clear();
        UTMIconAdsLink.clear();
        IconLink.clear();

        String age = "";
        // The first pass finds this app's own entry, read from AppBundleID and compared ignoring
        // case, to get its Age and ColorCode. It stops at the first match.
        for (int i = 0; i < allAppsArray.length(); i++) {
            JSONObject appJson = allAppsArray.optJSONObject(i);
            if (appJson != null &&
                    appJson.optString("AppBundleID", "").equalsIgnoreCase(PACKAGE_NAME)) {
                age = appJson.optString("Age", "0");
                WhichColor = appJson.optString("ColorCode", "#FFFFFF");
                // Saves the color under moreapps_colorCode in Cocos2dxPrefsFile; apply writes in
                // the background.
                Cocos2dxActivity.getContext().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit()
                        .putString("moreapps_colorCode", WhichColor)
                        .apply();
                break;
            }
        }
        Log.d(LOG_TAG, "GameNumbers Age: " + age);
        Log.d(LOG_TAG, "WhichColor: " + WhichColor);
        // Output order follows MoreAppsBundles, not the all-apps array, and every all-apps entry
        // matching a bundle with a non-blank Link is added.
        for (String bundle : MoreAppsBundles) {
            for (int i = 0; i < allAppsArray.length(); i++) {
                JSONObject appJson = allAppsArray.optJSONObject(i);
                if (appJson != null &&
                        appJson.optString("AppBundleID", "").equalsIgnoreCase(bundle) &&
                        !appJson.optString("Link", "").trim().isEmpty()) {

                    boolean isCoppa = appJson.optString("IsCoppa", "NO").equalsIgnoreCase("YES");
                    int Gameage = Integer.parseInt(appJson.optString("Age", "0"));
                    // On a non-kids build every matched app is added. On a kids build an app needs
                    // IsCoppa "YES" and an Age no greater than this app's own Age, so with own Age
                    // 6 an app of Age 4 is kept and one of Age 8 is dropped. If this package is
                    // not found, age stays "" and every COPPA app is kept, as in the dialog.
                    if (!iskids || (isCoppa && (age.isEmpty() || Gameage <= Integer.parseInt(age)))) {
                        addAppData(appJson);
                    }
                }
            }
        }

        // In Firebase mode, IconLink already holds one "" per app from addAppData, and fetchIcon
        // fills those slots by index as each download URL arrives. A slot whose request fails
        // keeps "".
        if (iconLoadFrom == 1)
            if (IconPath != null && !IconPath.isEmpty()) {
            AtomicInteger completedRequests = new AtomicInteger(0);
            successCount = new AtomicInteger(0);
            int totalRequests = IconPath.size();

                for (int i = 0; i < IconPath.size(); i++) {
                fetchIcon(i, completedRequests, totalRequests);
            }
        }
    }

    /**
     * Every list gets exactly one value per call, with a default for missing keys, which keeps the
     * lists aligned by index.
     */
    private void addAppData(JSONObject appJson) {
        try {
            times++;
            Log.d(LOG_TAG, "GameNumbers times: " + times);
            AppID.add(appJson.optString("App_ID", ""));
            AppName.add(appJson.optString("AppName", ""));
            IconPath.add(appJson.optString("Icon", ""));
            AppLink.add(appJson.optString("Link", ""));
            AppBundleID.add(appJson.optString("AppBundleID", ""));
            IsCoppa.add(appJson.optString("IsCoppa", "NO"));
            Account.add(appJson.optString("Account", ""));
            Age.add(appJson.optString("Age", "0"));
            UTMAppLink.add(appJson.optString("UTM_Link", ""));
            UTMIconAdsLink.add(appJson.optString("UTM_Link_IconAds", ""));

            Log.d(LOG_TAG, "*****************************");
            Log.d(LOG_TAG, "AppID: " + AppID);
            Log.d(LOG_TAG, "AppName: " + AppName);
            Log.d(LOG_TAG, "IconPath: " + IconPath);
            Log.d(LOG_TAG, "AppLink: " + AppLink);
            Log.d(LOG_TAG, "AppBundleID: " + AppBundleID);
            Log.d(LOG_TAG, "IsCoppa: " + IsCoppa);
            Log.d(LOG_TAG, "Account: " + Account);
            Log.d(LOG_TAG, "Age: " + Age);
            Log.d(LOG_TAG, "UTMAppLink: " + UTMAppLink);
            Log.d(LOG_TAG, "UTMIconAdsLink: " + UTMIconAdsLink);

            // Mode 2 appends a suffix to the store icon URL, so "…/abc" becomes "…/abc=s200"; a
            // missing link becomes just "=s200". Other modes add an empty placeholder so that
            // IconLink still grows with the other lists.
            if (iconLoadFrom == 2) {
                String iconLink = appJson.optString("Icon_Link_Playstore", "");
                iconLink += "=s200";
                IconLink.add(iconLink);
            } else
                IconLink.add("");
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error adding app data: " + e.getMessage());
        }
    }

    /**
     * Resolves one Icon path as a Storage reference, and index ties the result back to the same
     * app slot.
     */
    private void fetchIcon(int index, AtomicInteger completedRequests, int totalRequests) {
        FirebaseStorage.getInstance()
                .getReference()
                .child(IconPath.get(index))
                .getDownloadUrl()
                .addOnSuccessListener(uri -> {
                    // The size check guards against the lists having been cleared or replaced by a
                    // later load before this callback arrives.
                    if (IconLink.size() > index) {
                        IconLink.set(index, uri.toString());
                    }

                    Log.d(LOG_TAG, "MoreApp icon Firebase link " + uri.toString());

                    // successCount is an instance field reset for each batch, while
                    // completedRequests counts successes and failures together. Both totals only
                    // trigger a log.
                    if (successCount.incrementAndGet() == totalRequests) {
                        // All icons loaded successfully
                        Log.d(LOG_TAG, "All icons loaded successfully!" );
                    }

                    if (completedRequests.incrementAndGet() == totalRequests) {
                        Log.d(LOG_TAG, "All Icons Request Completed!");
                    }
                })
                .addOnFailureListener(exception -> {
                    Log.e(LOG_TAG, "Failed to load icon: " + exception.getMessage());

                    if (completedRequests.incrementAndGet() == totalRequests) {
                        Log.d(LOG_TAG, "All Icons Request Completed!");
                    }
                });
    }

    /**
     * Does nothing until LoadMoreAppData has set mFirebaseAnalytics, so events sent before the
     * first load are dropped.
     */
    public static void logFirebaseEvent(String event) {
        if (mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("CocosMore", event);
            mFirebaseAnalytics.logEvent("CocosMoreEvent", bundle);
            Log.d(LOG_TAG, "logFirebaseEvent " + event);
        }
    }
}
