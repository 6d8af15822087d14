/*
 * Shows a dialog of apps the user has not installed, or opens a Play Store developer page when
 * none can be shown. showMoreAppDialog picks a list by the moreAppName resource, resolves its
 * address via Firebase Storage or a web server and builds the dialog. getData keeps the list's
 * uninstalled bundles, and getAllAPPSData matches them in an all-apps catalogue to fill a
 * MoreAppsAdapter grid. The dialog, addresses, colour and parallel lists are instance state set in
 * these callbacks, so showMoreAppDialog must run first. Outside kids builds the install referrer
 * is also read in the background until a stored flag marks success.
 */
package com.dortevik.KidsLearnIslam;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.google.android.gms.tagmanager.InstallReferrerReceiver;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State lives on the instance. Reusing the dialog and request queue, and calling ShowDialogAgain,
 * only work when the same instance is called again.
 */
public class MoreAppsDialogBox {

    private static Cocos2dxActivity me;
    /**
     * Set from the activity inside the Storage callbacks. It is the JSON key that selects this
     * app's recommendation array, and it is the ID used to find this app in the catalogue.
     */
    String PACKAGE_NAME;
    /**
     * Scratch result for isPackageInstalled; it holds only the outcome of the most recent check.
     */
    boolean found;
    public static String moreJsonLink;
    /**
     * Key, read from a resource, of the array inside the all-apps catalogue that getAllAPPSData
     * searches.
     */
    public static String moreAllApp;
    private RecyclerView recyclerView;
    /**
     * Replaced by a new adapter each time the catalogue loads successfully.
     */
    private MoreAppsAdapter adapter;
    /**
     * Null until a Storage callback builds it. Failure branches set it back to null so the next
     * showMoreAppDialog rebuilds and reloads. The close button keeps it for ShowDialogAgain.
     */
    Dialog dialog;
    /**
     * Created anew in each getData call and dismissed by whichever response or error arrives.
     */
    ProgressDialog pd;
    /**
     * Only printed in the kids age-parse fallback; nothing in this class assigns it.
     */
    public static String appage;
    /**
     * Copied from the moreAppName resource. It is the top-level JSON key that getData reads.
     */
    public static String moreAppName;
    /**
     * Developer page opened on failure when RedirectToPlayStore is set. It is chosen from the same
     * resource value as the list path.
     */
    public static String moreAppsLink;
    /**
     * Root of the dialog layout; its background takes the current app's colour.
     */
    RelativeLayout rllayout;
    FirebaseAnalytics firebaseAnalytics;
    private static final String APPS_TAG = "more_appsAnalytics";
    private static final String CLICKED = "more_appsClick";
    private static final String TYPE = "more_appstype";
    /**
     * Theme colour as a colour string. It is replaced by the current app's ColorCode when the
     * catalogue has an entry for this app, and is then used for the dialog background and every
     * download button.
     */
    String WhichColor = "#0D47A1";
    FirebaseStorage storage;
    /**
     * Storage reference for the chosen recommendation list, set by showMoreAppDialog from the
     * resource value.
     */
    StorageReference urlRef;
    /**
     * Address of the recommendation list: the web-server copy until Storage returns a download
     * URL, then that URL. getData reads it when it runs.
     */
    private String url;
    private String currentVersion;
    private String allapp_url = "https://www.moreapps.example/itn_android_all_apps.json";
    private String TAG = "UPVC";
    /**
     * From the iskids boolean resource. In kids builds the referrer is not read, only COPPA apps
     * within the age limit are listed, and UTM links are ignored.
     */
    public boolean iskids;
    // Redirect to the Play Store when the app list cannot be shown
    public boolean RedirectToPlayStore;
    /**
     * Key in the activity's own preferences that marks a successful install-referrer read.
     */
    private final String prefKey = "checkedInstallReferrer";
    /**
     * A single thread runs the referrer lookups queued by checkInstallReferrer, one after another.
     */
    private final Executor backgroundExecutor = Executors.newSingleThreadExecutor();
    InstallReferrerClient referrerClient;
    /** One queue serves every opening of the screen. */
    private RequestQueue queue;

    /**
     * Parallel lists: index i of each describes the same app, because getAllAPPSData appends to
     * all of them together for each accepted catalogue entry.
     */
    private List<String> moreapp_name;
    private List<String> moreapps_bundle;
    private List<String> moreapps_age;
    private List<String> moreapp_link;
    private List<String> moreapp_icon;
    private List<String> moreapp_isCoppa;
    private List<String> moreapp_account;
    /**
     * Bundles from the recommendation list that are not installed on this device, in list order.
     * getAllAPPSData looks each one up in the catalogue.
     */
    private List<String> mixbundles;
    private List<String> moreapps_utmlink;

    /**
     * Reads both build flags through the Cocos2dx context, so that context must exist before this
     * object is made.
     */
    public MoreAppsDialogBox() {
        iskids = Cocos2dxActivity.getContext().getResources().getBoolean(R.bool.iskids);
        RedirectToPlayStore = Cocos2dxActivity.getContext().getResources().getBoolean(R.bool.RedirectToPlayStore);
    }

    /**
     * Starts an asynchronous chain and returns at once. The dialog appears only later, after both
     * downloads in getData and getAllAPPSData succeed. Each call re-resolves the Storage
     * addresses. When a dialog from an earlier call is still held, the callbacks skip building and
     * loading, so only ShowDialogAgain shows it.
     */
    public void showMoreAppDialog(Activity activity) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        // Runs only outside kids builds; the check returns immediately once its flag is stored.
        if (!iskids) {
            checkInstallReferrer(activity);
        }
        // FirebaseStorage.getInstance needs a default Firebase app, so initialisation comes first.
        FirebaseApp.initializeApp(activity);
        storage = FirebaseStorage.getInstance();
        String tempMoreApp = Cocos2dxActivity.getContext().getResources().getString(R.string.moreAppName);
        // The resource value picks the developer page, Storage object and web fallback together;
        // the comparison ignores case.
        if (tempMoreApp.equalsIgnoreCase("MoreAppsNutbolt")) {
            moreAppsLink = "https://play.google.com/store/apps/developer?id=Example+Studio+One&hl=en";
            urlRef = storage.getReference().child("itn_nutbolt_android_more_apps.json");
            url = "https://www.moreapps.example/itn_nutbolt_android_more_apps.json";

        } else if (tempMoreApp.equalsIgnoreCase("MoreAppsDeveloperTwo")) {
            moreAppsLink = "https://play.google.com/store/apps/developer?id=Example+Developer+Two";
            urlRef = storage.getReference().child("itn_developertwo_android_more_apps.json");
            url = "https://www.moreapps.example/itn_developertwo_android_more_apps.json";

        } else if (tempMoreApp.equalsIgnoreCase("MoreAppsDeveloperThree")) {
            moreAppsLink = "https://play.google.com/store/apps/developer?id=Example+Studio+Three";
            urlRef = storage.getReference().child("itn_nutgenix_android_more_apps.json");
            url = "https://www.moreapps.example/itn_nutgenix_android_more_apps.json";
        }
        // Success replaces url with the Storage download URL before getData reads it, so the list
        // is fetched from Storage.
        urlRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                System.out.println("URL : 0" + uri.toString());
                url = uri.toString();
                Bundle bundleSuccess = new Bundle();
                bundleSuccess.putString(CLICKED, "MoreApps");
                bundleSuccess.putString(TYPE, "Firebase");
                // The analytics type records which source served the list.
                firebaseAnalytics.logEvent("more_appsAnalytics_firebase", bundleSuccess);
                // The package name and JSON keys are set here, inside the callback, because
                // getData and getAllAPPSData read them later in the chain.
                PACKAGE_NAME = activity.getPackageName();
                moreAppName = activity.getResources().getString(R.string.moreAppName);
                moreAllApp = activity.getResources().getString(R.string.moreAllApp);
                Log.d("PackageName", "showMoreAppDialog: " + PACKAGE_NAME);
                Log.d("PackageName", "Show Dialog created again");
                // An existing dialog, open or closed, is not rebuilt. The same check stops a
                // second callback from building another dialog.
                if (dialog == null) {
                    {
                        dialog = new Dialog(activity, R.style.Theme_Dialog);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        // Not cancelable, so the back key and outside taps do not close it; only
                        // the close button does.
                        dialog.setCancelable(false);
                        dialog.setContentView(R.layout.moreapps_layout);
                        rllayout = dialog.findViewById(R.id.rllayout);
                        recyclerView = dialog.findViewById(R.id.rcmoreapp);
                        // getData answers asynchronously, so the close listener below is in place
                        // before any response arrives.
                        getData(activity, activity);

                        Button btnclose = dialog.findViewById(R.id.btnclose);
                        btnclose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Clears "isopen" with commit, which writes synchronously, and
                                // "isOpenAdmoreapp" with apply, which writes in the background.
                                // The dialog is kept, not set to null, so ShowDialogAgain can
                                // reshow it without reloading.
                                SharedPreferences pref = activity.getSharedPreferences("ismoreopen", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putBoolean("isopen", false);
                                editor.commit();
                                SharedPreferences pref1 = Cocos2dxActivity.getContext().getSharedPreferences("isOpenAdmoreapp", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor1 = pref1.edit();
                                editor1.putBoolean("isOpenAdmoreapp", false);
                                editor1.apply();
                                // A finishing activity's window may already be gone, so dismiss is
                                // skipped then.
                                if (!activity.isFinishing()) {
                                    dialog.dismiss();
                                }

                            }
                        });
                    }
                }

            }
        });
        // Failure leaves url at the web-server address set above, so getData fetches the list from
        // there. The same dialog setup as the success branch follows, logged with a different
        // analytics type.
        urlRef.getDownloadUrl().addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                System.out.println("URL : 1" + exception.getMessage());
                Bundle bundleFaild = new Bundle();
                bundleFaild.putString(CLICKED, "MoreApps");
                bundleFaild.putString(TYPE, "Itechnuts");
                firebaseAnalytics.logEvent("more_appsAnalytics_itech", bundleFaild);
                PACKAGE_NAME = activity.getPackageName();
                moreAppName = activity.getResources().getString(R.string.moreAppName);
                moreAllApp = activity.getResources().getString(R.string.moreAllApp);
                Log.d("PackageName", "showMoreAppDialog: " + PACKAGE_NAME);
                if (dialog == null) {
                    {
                        dialog = new Dialog(activity, R.style.Theme_Dialog);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setCancelable(false);
                        dialog.setContentView(R.layout.moreapps_layout);
                        rllayout = dialog.findViewById(R.id.rllayout);
                        recyclerView = dialog.findViewById(R.id.rcmoreapp);
                        getData(activity, activity);

                        Button btnclose = dialog.findViewById(R.id.btnclose);
                        btnclose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SharedPreferences pref = activity.getSharedPreferences("ismoreopen", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putBoolean("isopen", false);
                                editor.commit();
                                SharedPreferences pref1 = Cocos2dxActivity.getContext().getSharedPreferences("isOpenAdmoreapp", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor1 = pref1.edit();
                                editor1.putBoolean("isOpenAdmoreapp", false);
                                editor1.apply();

                                if (!activity.isFinishing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                }
            }
        });
        //AllApps JSON Data
        StorageReference urlRef_allapps = storage.getReference().child("itn_android_all_apps.json");
        // allapp_url is filled in asynchronously here or in the failure listener below.
        // getAllAPPSData reads whatever value it holds when the first list has been processed,
        // the web-server address while the lookup is still running.
        urlRef_allapps.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                System.out.println("URL : 0" + uri.toString());
                allapp_url = uri.toString();
            }
        });
        urlRef_allapps.getDownloadUrl().addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                System.out.println("URL : 1" + exception.getMessage());
                // Resets to the same web-server address the field starts with, replacing a Storage
                // URL left by an earlier call.
                allapp_url = "https://www.moreapps.example/itn_android_all_apps.json";
            }
        });

    }

    /**
     * Downloads the recommendation list from url and reduces it to bundles not installed here. It
     * expects an object whose moreAppName key holds an array of objects, each with a PACKAGE_NAME
     * key holding objects with bundle_name. For example, bundles a, b and c with b installed give
     * mixbundles [a, c] and lead to getAllAPPSData. Any empty level, missing key or network error
     * takes a failure branch instead.
     */
    private void getData(Activity activity, Context c) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            pd = new ProgressDialog(c);
        } else {
            pd = new ProgressDialog(c);
        }
        pd.setMessage("Loading MoreApps..");

        if (!activity.isFinishing()) {
            pd.show();
        }
        StringRequest jsonRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    System.out.println("Response: " + response);
                    // Fresh lists on each response, so a reload never appends to an earlier run's
                    // entries.
                    moreapp_isCoppa = new ArrayList<>();
                    moreapp_name = new ArrayList<>();
                    moreapp_icon = new ArrayList<>();
                    moreapps_bundle = new ArrayList<>();
                    moreapp_link = new ArrayList<>();
                    mixbundles = new ArrayList<>();
                    moreapp_account = new ArrayList<>();
                    moreapps_age = new ArrayList<>();
                    moreapps_utmlink = new ArrayList<>();
                    JSONObject jobject = new JSONObject(response);
                    // getJSONArray throws JSONException when the key is missing or not an array,
                    // which lands in the catch branch at the end.
                    JSONArray moreApps = jobject.getJSONArray(moreAppName);
                    if (moreApps.length() > 0) {
                        for (int i = 0; i < moreApps.length(); i++) {
                            // Every element must hold an array under this app's package name; a
                            // missing key also ends in the catch branch.
                            JSONArray packageApps = moreApps.getJSONObject(i).getJSONArray(PACKAGE_NAME);
                            System.out.println("ViewPoints" + packageApps);
                            if (packageApps.length() > 0) {
                                for (int j = 0; j < packageApps.length(); j++) {
                                    JSONObject js = packageApps.getJSONObject(j);
                                    PackageManager packageManager = c.getPackageManager();
                                    // Installed apps are left out, so only apps the user lacks are
                                    // recommended.
                                    if (isPackageInstalled(js.getString("bundle_name"), packageManager)) {
                                        Log.d("Data", "Installed onResponse: " + js.getString("bundle_name"));
                                    } else {
                                        mixbundles.add(js.getString("bundle_name"));
                                        Log.d("Data", "Not Installed onResponse: " + js.getString("bundle_name"));
                                    }
                                }
                            } else {
                                try {
                                    // Failure branch: close the progress dialog, clear "isopen",
                                    // log and open the developer page if RedirectToPlayStore is
                                    // on, then drop the dialog so the next showMoreAppDialog
                                    // rebuilds it. The empty catch swallows errors such as no app
                                    // being able to open the link.
                                    if (!activity.isFinishing()) {
                                        pd.dismiss();
                                    }
                                    SharedPreferences pref = c.getSharedPreferences("ismoreopen", Context.MODE_PRIVATE);
                                    // Reading first avoids a write when the flag is already false.
                                    if (pref.getBoolean("isopen", false)) {
                                        SharedPreferences.Editor editor = pref.edit();
                                        editor.putBoolean("isopen", false);
                                        editor.commit();
                                    }
                                    Log.d("Failed1", "onResponse: ");
                                    if (RedirectToPlayStore) {
                                        playStoreRedirectLogs();
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(moreAppsLink));
                                        c.startActivity(intent);
                                    }
                                    dialog = null;
                                } catch (Exception e) {
                                }
                                // An empty list for this package ends the response here, so the
                                // size check after the loop does not redirect a second time.
                                return;
                            }
                        }
                        Log.d("MixBundleSize", "onResponse: " + mixbundles.size());
                        // At least one uninstalled app is needed before the catalogue is fetched.
                        if (mixbundles.size() > 0) {
                            getAllAPPSData(activity, activity, mixbundles);
                        } else {
                            // Reached when every listed app is already installed; handled like the
                            // branch above.
                            try {
                                if (!activity.isFinishing()) {
                                    pd.dismiss();
                                }
                                SharedPreferences pref = c.getSharedPreferences("ismoreopen", Context.MODE_PRIVATE);
                                if (pref.getBoolean("isopen", false)) {
                                    SharedPreferences.Editor editor = pref.edit();
                                    editor.putBoolean("isopen", false);
                                    editor.commit();
                                }
                                Log.d("Failed2", "onResponse: ");
                                if (RedirectToPlayStore) {
                                    playStoreRedirectLogs();
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(moreAppsLink));
                                    c.startActivity(intent);
                                }
                                dialog = null;
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        // Reached when the top-level array is empty.
                        try {
                            if (!activity.isFinishing()) {
                                pd.dismiss();
                            }
                            SharedPreferences pref = c.getSharedPreferences("ismoreopen", Context.MODE_PRIVATE);
                            if (pref.getBoolean("isopen", false)) {
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putBoolean("isopen", false);
                                editor.commit();
                            }
                            Log.d("Failed3", "onResponse: ");
                            if (RedirectToPlayStore) {
                                playStoreRedirectLogs();
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(moreAppsLink));
                                c.startActivity(intent);
                            }
                            dialog = null;
                        } catch (Exception e) {
                        }
                    }
                } catch (JSONException e) {
                    // Reached on malformed JSON or a missing key. The preference is cleared
                    // outside the try, so only the redirect is guarded.
                    if (!activity.isFinishing()) {
                        pd.dismiss();
                    }
                    SharedPreferences pref = c.getSharedPreferences("ismoreopen", Context.MODE_PRIVATE);
                    if (pref.getBoolean("isopen", false)) {
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putBoolean("isopen", false);
                        editor.commit();
                    }
                    try {
                        Log.d("Failed4", "onResponse: ");
                        if (RedirectToPlayStore) {
                            playStoreRedirectLogs();
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(moreAppsLink));
                            c.startActivity(intent);
                        }
                        dialog = null;
                    } catch (Exception ex) {
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors reported by Volley take the same failure handling.
                if (!activity.isFinishing()) {
                    pd.dismiss();
                }
                SharedPreferences pref = c.getSharedPreferences("ismoreopen", Context.MODE_PRIVATE);
                if (pref.getBoolean("isopen", false)) {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("isopen", false);
                    editor.commit();
                }
                try {
                    Log.d("Failed5", "onResponse: ");
                    if (RedirectToPlayStore) {
                        playStoreRedirectLogs();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(moreAppsLink));
                        c.startActivity(intent);
                    }
                    dialog = null;
                } catch (Exception e) {
                }
            }
        });
        // Created on first use and reused; getAllAPPSData adds to the same queue.
        if (queue == null) {
            queue = Volley.newRequestQueue(c);
        }
        queue.add(jsonRequest);

    }

    /**
     * Fetches the all-apps catalogue from allapp_url and turns mixbundles into display rows. The
     * catalogue's moreAllApp array holds entries with AppBundleID, AppName, Icon, Link, IsCoppa,
     * Account, Age, UTM_Link and ColorCode. Rows follow mixbundles order, not catalogue order, and
     * a bundle missing from the catalogue is dropped. Once the rows are ready, the grid is set up
     * and the dialog built earlier is shown.
     */
    private void getAllAPPSData(Activity activity, Context c, List<String> mixbundles) {
        StringRequest jsonRequest = new StringRequest(Request.Method.GET, allapp_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    moreapp_isCoppa = new ArrayList<>();
                    moreapp_name = new ArrayList<>();
                    moreapp_icon = new ArrayList<>();
                    moreapps_bundle = new ArrayList<>();
                    moreapp_link = new ArrayList<>();
                    moreapp_account = new ArrayList<>();
                    moreapps_age = new ArrayList<>();
                    moreapps_utmlink = new ArrayList<>();
                    JSONObject jobject = new JSONObject(response);
                    // The progress dialog closes as soon as the body parses, before filtering.
                    if (!activity.isFinishing()) {
                        pd.dismiss();
                    }

                    if (mixbundles.size() > 0) {
                        JSONArray allApps = jobject.getJSONArray(moreAllApp);
                        // Stays null when the catalogue has no entry for this app; in kids builds
                        // the age comparison then throws and the fallback below adds the app.
                        String age = null;
                        // Age and colour of the running app
                        for (int j = 0; j < allApps.length(); j++) {
                            JSONObject js_age = allApps.getJSONObject(j);
                            // Stops at the first match; with no match WhichColor keeps its
                            // previous value.
                            if (js_age.getString("AppBundleID").equalsIgnoreCase(PACKAGE_NAME)) {
                                age = js_age.getString("Age");
                                WhichColor = js_age.getString("ColorCode");
                                System.out.println("Current Age" + age);
                                break;
                            }
                        }

                        for (int i = 0; i < mixbundles.size(); i++) {
                            // Every catalogue entry with a matching ID is added, so an ID listed
                            // twice yields two rows.
                            for (int j = 0; j < allApps.length(); j++) {
                                JSONObject tmp = allApps.getJSONObject(j);
                                if (tmp.getString("AppBundleID").equalsIgnoreCase(mixbundles.get(i)) == true) {
                                    System.out.println("AllResponse: tmp " + tmp);
                                    System.out.println("AllResponse: under tmp " );

                                    // Both tests pass exactly when the trimmed Link is non-empty;
                                    // entries without a link are skipped.
                                    if (tmp.getString("Link").trim().equalsIgnoreCase("") == false || tmp.getString("Link").trim().length() != 0) {
                                        System.out.println("AllResponse: under link " + tmp.getString("Link") );

                                        // Non-kids builds add every linked match regardless of
                                        // COPPA flag or age.
                                        if (!iskids) {
                                            System.out.println("AllResponse: non kids " + tmp.getString("Link") );

                                            moreapp_name.add(tmp.getString("AppName"));
                                            moreapp_icon.add(tmp.getString("Icon"));
                                            moreapp_link.add(tmp.getString("Link"));
                                            moreapps_bundle.add(tmp.getString("AppBundleID"));
                                            moreapp_isCoppa.add(tmp.getString("IsCoppa"));
                                            moreapp_account.add(tmp.getString("Account"));
                                            moreapps_age.add(tmp.getString("Age"));
                                            moreapps_utmlink.add(tmp.getString("UTM_Link"));

                                        } else {
                                            System.out.println("AllResponse: kids " + tmp.getString("Link") );

                                            // Kids builds only list COPPA apps not older than this app's age
                                            if (tmp.getString("IsCoppa").equalsIgnoreCase("YES")) {
                                                try {
                                                    System.out.println("Ages:" + Integer.parseInt(tmp.getString("Age")) + "<=" + Integer.parseInt(age));
                                                    // IsCoppa matches "YES" in any case. Example: with
                                                    // this app at "6", an entry aged "4" is added and
                                                    // one aged "8" is skipped.
                                                    if (Integer.parseInt(tmp.getString("Age")) <= Integer.parseInt(age)) {
                                                        moreapp_name.add(tmp.getString("AppName"));
                                                        moreapp_icon.add(tmp.getString("Icon"));
                                                        moreapp_link.add(tmp.getString("Link"));
                                                        moreapps_bundle.add(tmp.getString("AppBundleID"));
                                                        moreapp_isCoppa.add(tmp.getString("IsCoppa"));
                                                        moreapp_account.add(tmp.getString("Account"));
                                                        moreapps_age.add(tmp.getString("Age"));
                                                        moreapps_utmlink.add(tmp.getString("UTM_Link"));
                                                    }

                                                } catch (Exception e) {
                                                    // If either age is not an integer, or this app's age
                                                    // was not found, the entry is added without the age
                                                    // limit.
                                                    e.printStackTrace();
                                                    System.out.println("Ages:ERROR" + appage + " => " + tmp.getString("Age"));
                                                    moreapp_name.add(tmp.getString("AppName"));
                                                    moreapp_icon.add(tmp.getString("Icon"));
                                                    moreapp_link.add(tmp.getString("Link"));
                                                    moreapps_bundle.add(tmp.getString("AppBundleID"));
                                                    moreapp_isCoppa.add(tmp.getString("IsCoppa"));
                                                    moreapp_account.add(tmp.getString("Account"));
                                                    moreapps_age.add(tmp.getString("Age"));
                                                    moreapps_utmlink.add(tmp.getString("UTM_Link"));
                                                }
                                            }

                                        }


                                    } else {
                                        continue;
                                    }
                                } else {
                                    continue;
                                }
                            }
                        }
                        if (WhichColor != null) {
                            // parseColor accepts strings such as "#RRGGBB" and "#AARRGGBB" and
                            // throws IllegalArgumentException for others.
                            int customColor = Color.parseColor(WhichColor);
                            rllayout.setBackgroundColor(customColor);
                        }
                        // The adapter holds the list objects passed here. A later reload assigns
                        // new lists to the fields and builds a new adapter rather than changing
                        // these.
                        adapter = new MoreAppsAdapter(activity, c, moreapp_name, moreapps_bundle, moreapp_icon, moreapp_link, moreapp_isCoppa, moreapps_utmlink);
                        RecyclerView.LayoutManager mLayoutManager;
                        int orientation = c.getResources().getConfiguration().orientation;
                        // Two columns in landscape, one in portrait; the choice is fixed when the
                        // grid is built.
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            mLayoutManager = new GridLayoutManager(c, 2);
                        } else {
                            mLayoutManager = new GridLayoutManager(c, 1);
                        }
                        recyclerView.setLayoutManager(mLayoutManager);
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        recyclerView.setAdapter(adapter);
                        if (!activity.isFinishing()) {
                            pd.dismiss();
                        }
                        //show dialog
                        if (!activity.isFinishing()) {
                            dialog.show();
                        }
                    } else {
                        // Only reachable when called with an empty list, which getData never
                        // passes.
                        try {
                            if (!activity.isFinishing()) {
                                pd.dismiss();
                            }
                            SharedPreferences pref = c.getSharedPreferences("ismoreopen", Context.MODE_PRIVATE);
                            if (pref.getBoolean("isopen", false)) {
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putBoolean("isopen", false);
                                editor.commit();
                            }
                            Log.d("Failed2", "onResponse: ");
                            if (RedirectToPlayStore) {
                                playStoreRedirectLogs();
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(moreAppsLink));
                                c.startActivity(intent);
                            }
                            dialog = null;
                        } catch (Exception e) {
                        }
                    }
                } catch (JSONException e) {
                    // A malformed catalogue, or a missing field in a matching entry, ends here.
                    if (!activity.isFinishing()) {
                        pd.dismiss();
                    }
                    SharedPreferences pref = c.getSharedPreferences("ismoreopen", Context.MODE_PRIVATE);
                    if (pref.getBoolean("isopen", false)) {
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putBoolean("isopen", false);
                        editor.commit();
                    }
                    try {
                        Log.d("Failed41", "onResponse: ");
                        if (RedirectToPlayStore) {
                            playStoreRedirectLogs();
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(moreAppsLink));
                            c.startActivity(intent);
                        }
                        dialog = null;
                    } catch (Exception ex) {
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Download errors for the catalogue are handled like those for the first list.
                if (!activity.isFinishing()) {
                    pd.dismiss();
                }
                SharedPreferences pref = c.getSharedPreferences("ismoreopen", Context.MODE_PRIVATE);
                if (pref.getBoolean("isopen", false)) {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("isopen", false);
                    editor.commit();
                }
                try {
                    Log.d("Failed5", "onResponse: ");
                    if (RedirectToPlayStore) {
                        playStoreRedirectLogs();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(moreAppsLink));
                        c.startActivity(intent);
                    }
                    dialog = null;
                } catch (Exception e) {
                }
            }
        });
        // Normally already created by getData.
        if (queue == null) {
            queue = Volley.newRequestQueue(c);
        }
        queue.add(jsonRequest);
    }

    /**
     * Returns at once when an earlier read stored the flag. Otherwise it builds a client and
     * starts the connection on the background executor. The flag is stored only after an OK
     * response, so failed attempts are retried on later calls.
     */
    void checkInstallReferrer(Activity activity) {
        // getPreferences is per activity, so the flag is kept separately for each activity class
        // that calls this.
        if (activity.getPreferences(Context.MODE_PRIVATE).getBoolean(prefKey, false))
            return;

        referrerClient = InstallReferrerClient.newBuilder(activity).build();
        backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Exceptions from starting the connection are swallowed, leaving the flag unset.
                try {
                    getInstallReferrerFromClient(referrerClient, activity);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * The result arrives in the listener; only an OK response reads the referrer.
     */
    void getInstallReferrerFromClient(InstallReferrerClient referrerClient, Activity activity) {
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // Only an OK response is read. Any other code leaves the flag unset and closes the
                // connection.
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        ReferrerDetails response = null;
                        try {
                            // A RemoteException ends the connection and returns before the flag is
                            // stored, so the next check tries again.
                            response = referrerClient.getInstallReferrer();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            referrerClient.endConnection();
                            return;
                        }
                        // The referrer is passed on before the flag is written, and the connection
                        // is closed once the value has been read.
                        final String referrer = response.getInstallReferrer();
                        trackInstallReferrer(referrer, activity);
                        activity.getPreferences(Context.MODE_PRIVATE).edit().putBoolean(prefKey, true).apply();
                        referrerClient.endConnection();
                        break;
                    default:
                        referrerClient.endConnection();
                        break;
                }


            }

            // Nothing reconnects here; a later checkInstallReferrer call starts a new client while
            // the flag is unset.
            @Override
            public void onInstallReferrerServiceDisconnected() {
            }

        });
    }

    /**
     * Posts to the activity's main looper, so the work runs on the main thread even when called
     * from the referrer callback. The runnable builds a CampaignTrackingReceiver and an
     * INSTALL_REFERRER intent carrying the referrer string and a fixed MoreApps_Click extra.
     */
    private void trackInstallReferrer(String referrer, Activity activity) {
        new Handler(activity.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        CampaignTrackingReceiver receiver = new CampaignTrackingReceiver();
                        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
                        intent.putExtra("referrer", referrer);
                        intent.putExtra("MoreApps_Click", "Cursive Game");
                    }
                });
    }

    // Sends the install referrer to Tag Manager
    private void trackInstallReferrerforGTM(String referrer, Activity activity) {
        // Posting to the main looper makes onReceive run on the main thread. The receiver gets the
        // activity as context and the intent directly, with no broadcast involved.
        new Handler(activity.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        InstallReferrerReceiver receiver = new InstallReferrerReceiver();
                        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
                        intent.putExtra("referrer", referrer);
                        intent.putExtra("MoreApps_Click", "Cursive Game");
                        receiver.onReceive(activity, intent);
                    }
                });
    }


    // Checks whether the given package is installed
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        // found starts true and only NameNotFoundException clears it; flags 0 requests no extra
        // package details. On Android 11 and later, a package hidden by package-visibility rules
        // also counts as not installed.
        found = true;
        try {
            packageManager.getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }
        return found;
    }

    /**
     * Binds the parallel lists built by getAllAPPSData into grid cards. Position i reads index i
     * of each list, so all lists must have equal length. WhichColor and iskids are read from the
     * outer instance at bind and click time.
     */
    public class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.MyViewHolder> {

        private Context mContext;
        private List<String> moreapp_name;
        private List<String> moreapps_bundle;
        private List<String> moreapp_link;
        private List<String> moreapp_icon;
        private List<String> moreapp_isCoppa;
        private List<String> moreapps_utmlink;
        Activity activity;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView moreapp_title;
            public ImageView moreapp_icon;
            public Button moreapp_btn;
            public CardView moreapp_card;
            public RelativeLayout moreapp_layout;

            /**
             * Looks up the card's views once per holder in the moreapp_custlayout layout.
             */
            public MyViewHolder(View view) {
                super(view);
                moreapp_title = view.findViewById(R.id.tvappname);
                moreapp_icon = view.findViewById(R.id.imgappicon);
                moreapp_btn = view.findViewById(R.id.btndownload);
                moreapp_card = view.findViewById(R.id.cdmoreapp);
                moreapp_layout = view.findViewById(R.id.rlmoreapp);

            }
        }

        /**
         * Stores the given lists themselves. The age and account lists are not passed because rows
         * never show them.
         */
        public MoreAppsAdapter(Activity activity, Context mContext, List<String> moreapp_name, List<String> moreapps_bundle, List<String> moreapp_icon,
                               List<String> moreapp_link, List<String> moreapp_isCoppa, List<String> moreapps_utmlink) {
            this.mContext = mContext;
            this.moreapp_name = moreapp_name;
            this.moreapps_bundle = moreapps_bundle;
            this.moreapp_icon = moreapp_icon;
            this.moreapp_link = moreapp_link;
            this.activity = activity;
            this.moreapp_isCoppa = moreapp_isCoppa;
            this.moreapps_utmlink = moreapps_utmlink;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false so the RecyclerView attaches the view itself.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.moreapp_custlayout, parent, false);

            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {

            // Example: a 62-character name shows its first 50 characters; a name of 50 or fewer
            // shows whole.
            String tempString = moreapp_name.get(position);
            // Titles are cut to 50 characters
            if (tempString.length() > 50) {
                holder.moreapp_title.setText(tempString.substring(0,50));
            } else {
                holder.moreapp_title.setText(moreapp_name.get(position));
            }
            holder.moreapp_icon.layout(0, 0, 0, 0);
            final int orientation = mContext.getResources().getConfiguration().orientation;
            // The icon value is first treated as a Storage object path, and its download URL is
            // resolved anew on every bind.
            FirebaseStorage storage = FirebaseStorage.getInstance();
            String url = moreapp_icon.get(position);
            StorageReference urlRef = storage.getReference().child(url);
            urlRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                @Override
                public void onSuccess(Uri uri) {
                    System.out.println("App ICON Data : 0" + uri.toString());
                    if (!activity.isFinishing()) {
                        // Landscape icons are decoded at 150 by 150 pixels, portrait ones at 120
                        // by 120.
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            Glide.with(mContext).load(uri.toString()).override(150, 150).into(holder.moreapp_icon);
                        } else {
                            Glide.with(mContext).load(uri.toString()).override(120, 120).into(holder.moreapp_icon);
                        }
                    }

                }
            });
            urlRef.getDownloadUrl().addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    // Fall back to loading the icon from the web server
                    System.out.println("App ICON Data : 1" + exception.getMessage());
                    // A value that already contains the server's host is loaded as is. Otherwise
                    // it is treated as a path and appended to the server's base address, so
                    // "icons/a.png" becomes that base followed by "icons/a.png".
                    if (moreapp_icon.get(position).contains("moreapps.example/")) {
                        if (!activity.isFinishing()) {
                            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                Glide.with(mContext).load(moreapp_icon.get(position)).override(150, 150).into(holder.moreapp_icon);
                            } else {
                                Glide.with(mContext).load(moreapp_icon.get(position)).override(120, 120).into(holder.moreapp_icon);
                            }
                        }
                    } else {
                        if (!activity.isFinishing()) {
                            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                Glide.with(mContext).load("https://www.moreapps.example/" + moreapp_icon.get(position)).override(150, 150).into(holder.moreapp_icon);
                            } else {
                                Glide.with(mContext).load("https://www.moreapps.example/" + moreapp_icon.get(position)).override(120, 120).into(holder.moreapp_icon);
                            }
                        }
                    }


                }
            });

            // Buttons take the same theme colour as the dialog background.
            if (WhichColor != null) {
                int customColor = Color.parseColor(WhichColor);
                holder.moreapp_btn.setBackgroundColor(customColor);
            }
            // An exception, such as no app able to open the link, is swallowed and skips the
            // logging steps after it.
            holder.moreapp_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        System.out.println("UTMLINK:" + moreapps_utmlink.get(position));
                        if (!iskids) {
                            // Both tests mean a non-blank UTM link, which outside kids builds
                            // takes priority over the plain Link.
                            if (moreapps_utmlink.get(position).trim().length() != 0 && !moreapps_utmlink.get(position).trim().equalsIgnoreCase("")) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(moreapps_utmlink.get(position)));
                                mContext.startActivity(intent);
                            } else {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(moreapp_link.get(position)));
                                mContext.startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(moreapp_link.get(position)));
                            mContext.startActivity(intent);
                        }
                        Log.d("MoreApps", "onClick: " + moreapp_link.get(position));
                        addFireBase(activity);
                        // Once the referrer flag is stored, this call returns immediately.
                        if (!iskids) {
                            checkInstallReferrer(activity);
                        }
                    } catch (Exception ex) {
                    }


                }
            });


        }

        @Override
        public long getItemId(int position) {
            // Keeps the default id, since stable ids are not enabled.
            return super.getItemId(position);
        }

        @Override
        public int getItemCount() {
            // Row count follows the name list; the other lists are filled in step with it.
            return moreapp_name.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Each position is its own view type, so a holder is only reused for the same
            // position.
            return position;
        }

    }

    /**
     * Reads a pending Firebase dynamic link from the activity's launch intent. If one exists, it
     * logs the link's UTM source, medium and campaign as campaign_details and app_open events. The
     * listeners are bound to the activity, so they are dropped when it stops.
     */
    public void addFireBase(Activity activity) {

        final FirebaseAnalytics mfirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(activity.getIntent())
                .addOnSuccessListener(activity, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get deep link from result (may be null if no link is found)
                        Uri deepLink = null;
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                            // String.valueOf on the returned list gives its bracketed text:
                            // utm_source=mail gives "[mail]", and a missing parameter gives "[]".
                            // The results are never null, so the check below passes whenever a
                            // link is present.
                            String source = String.valueOf(deepLink.getQueryParameters("utm_source"));
                            String campaign = String.valueOf(deepLink.getQueryParameters("utm_campaign"));
                            String medium = String.valueOf(deepLink.getQueryParameters("utm_medium"));

                            if (source != null && campaign != null) {
                                Bundle campaignDetails = new Bundle();
                                campaignDetails.putString("source", source);
                                campaignDetails.putString("medium", medium);
                                campaignDetails.putString("campaign", campaign);

                                mfirebaseAnalytics.logEvent("campaign_details", campaignDetails);
                                mfirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, campaignDetails);
                            }

                        }
                    }
                })
                .addOnFailureListener(activity, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w(TAG, "getDynamicLink:onFailure", e);
                    }
                });

    }

    /**
     * Reshows the dialog kept after the close button. It does nothing when no dialog is held, as
     * after a failure branch, or when the dialog is already showing.
     */
    public void ShowDialogAgain() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }

    }

    // Logs a Play Store redirect to analytics
    public void playStoreRedirectLogs() {
        // The event name is "more_appsAnalytics_redirect". firebaseAnalytics is set by
        // showMoreAppDialog, which starts every chain that reaches a redirect.
        Bundle bundleSuccess = new Bundle();
        bundleSuccess.putString(CLICKED, "MoreApps");
        bundleSuccess.putString(TYPE, "Redirect");
        firebaseAnalytics.logEvent(APPS_TAG + "_redirect", bundleSuccess);
    }


}
