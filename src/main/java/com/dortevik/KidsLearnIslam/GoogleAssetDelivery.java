/*
 * Links the Cocos game to Play Asset Delivery: the game polls static methods with a pack name and
 * reads back a number that is either an AssetPackStatusCocos code or a download percentage. The
 * constructor stores itself in the static instance and creates the AssetPackManager on a
 * background thread, so the manager can still be null on the first polls. loadAssetPack resets the
 * tracked pack and polls once. When the pack has no location yet, that poll asks for its state,
 * and getPackStates then either asks for cellular confirmation or registers the listener and
 * fetches. The listener writes PackStatusCocos and the percentage for the tracked pack only, which
 * later polls read back; Firebase events are logged for requests, failures and found packs.
 */
package com.dortevik.KidsLearnIslam;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.apache.commons.io.FilenameUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Objects;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GoogleAssetDelivery {
    /**
     * Besides NONE and REQUESTED, the codes are -1 or above 100, outside the 0 to 100 percentage
     * that getAssetPackStatus returns during a download.
     */
    public @interface AssetPackStatusCocos {
        int NO_INTERNET_COCOS = -1;
        int NONE_COCOS = 0;
        int REQUESTED_COCOS = 1;
        int ASSET_DOWNLOADING_COCOS = 101;
        int USER_CANCELED_COCOS = 200;
        int FAILED_COCOS = 201;
        int ASSET_LOADED_COCOS = 1000;
    }

    public static FirebaseAnalytics firebaseAnalytics;
    /**
     * Set by the constructor; every static method dereferences it, so an object must be built
     * before the game polls.
     */
    public static GoogleAssetDelivery instance;
    private static final String LOG_TAG = "GoogleAssetDelivery";
    private final AppActivity ClassActivity;
    /**
     * volatile because the init thread writes it while other threads read it.
     */
    private volatile AssetPackManager assetPackManager;
    private AssetPackState assetPackState;
    /**
     * The pack that listener events are matched against; it stays empty until loadAssetPack sets
     * it.
     */
    private String AssetPackName = "";
    private boolean isPaused = false;
    private int pausedLength = 0;
    private long totalSizeToDownloadInBytes = 0, packDownloadInBytes = 0;
    private double packDownloadInPercentage = 0;
    /**
     * Last known status of the tracked pack; getAssetPackStatus branches on it to decide whether
     * to request, report progress or report an end state.
     */
    int PackStatusCocos = AssetPackStatusCocos.NONE_COCOS;
    /**
     * Cache of pack name to assets directory, filled by getAssetPath and by polls that find the
     * pack.
     */
    Dictionary <String, String> AssetPathDict = new Hashtable<String, String>();


    /**
     * Once true, the cellular confirmation dialog is never requested again by this object.
     */
    private boolean waitForWifiConfirmationShown = false;

    public GoogleAssetDelivery(AppActivity context) {
        ClassActivity = context;
        Log.i(LOG_TAG, "Init");
        firebaseAnalytics = FirebaseAnalytics.getInstance(ClassActivity);
        instance = this;
        Cocos2dxActivity.getContext().getAssets();
        initAssetPackManager();
    }
    /**
     * Events for packs other than AssetPackName are only logged; the shared status and percentage
     * change only for the tracked pack.
     */
    AssetPackStateUpdateListener assetPackStateUpdateListener = new AssetPackStateUpdateListener() {
        @Override
        public void onStateUpdate(AssetPackState assetPackState) {
            String packName = assetPackState.name();
            switch (assetPackState.status()) {
                case AssetPackStatus.PENDING:
                    Log.i(LOG_TAG, "Pending");
                    break;
                case AssetPackStatus.DOWNLOADING:
                    long downloaded = assetPackState.bytesDownloaded();
                    long total = assetPackState.totalBytesToDownload();
                    if(Objects.equals(assetPackState.name(), instance.AssetPackName)){
                        instance.PackStatusCocos = AssetPackStatusCocos.ASSET_DOWNLOADING_COCOS;
                        // 26,214,400 of 104,857,600 bytes gives 25.0, which the next poll returns
                        // as progress.
                        instance.packDownloadInPercentage = downloaded * 100.0 / total;
                    }
                    Log.i(LOG_TAG, assetPackState.name() + " PercentDone=" + String.format("%.2f", instance.packDownloadInPercentage));
                    break;
                case AssetPackStatus.TRANSFERRING:
                    if(Objects.equals(assetPackState.name(), instance.AssetPackName)) {
                        instance.PackStatusCocos = AssetPackStatusCocos.ASSET_DOWNLOADING_COCOS;
                    }
                    Log.i(LOG_TAG, assetPackState.name() + " TRANSFERRING");
                    break;
                case AssetPackStatus.COMPLETED:
                    if(Objects.equals(assetPackState.name(), instance.AssetPackName)) {
                        instance.PackStatusCocos = AssetPackStatusCocos.ASSET_LOADED_COCOS;
                        Log.i(LOG_TAG, assetPackState.name() + " Asset pack COMPLETED " + instance.AssetPackName);
                    }
                    else{
                        Log.i(LOG_TAG, assetPackState.name() + "Asset pack COMPLETED OTHER");
                    }
                    break;
                case AssetPackStatus.FAILED:
                    if(Objects.equals(assetPackState.name(), instance.AssetPackName)) {
                        Bundle b = new Bundle();
                        b.putString("AssetPack", instance.AssetPackName);
                        firebaseAnalytics.logEvent("AssetPackFailed_" + instance.AssetPackName, b);
                        // Two error codes get their own log text; any other code falls to the
                        // generic message, and the status becomes FAILED in every case.
                        int errorCode = assetPackState.errorCode();
                        instance.PackStatusCocos = AssetPackStatusCocos.FAILED_COCOS;
                        switch (errorCode) {
                            case -6:
                                Log.e(LOG_TAG, "Asset pack download failed: NETWORK ERROR. Please check your connection.");
                                break;
                            case -7:
                                Log.e(LOG_TAG, "Asset pack download failed: ACCESS DENIED (error code -7).");
                                break;
                            default:
                                Log.e(LOG_TAG, "Asset pack download failed with error code: " + errorCode);
                                break;
                        }
                    }
                    Log.d(LOG_TAG, assetPackState.name() + " " + assetPackState.errorCode());
                    break;
                // Canceled asset pack download
                case AssetPackStatus.CANCELED:
                    if(Objects.equals(assetPackState.name(), instance.AssetPackName)) {
                        instance.PackStatusCocos = AssetPackStatusCocos.USER_CANCELED_COCOS;
                    }
                    Log.d(LOG_TAG, assetPackState.name() + " CANCELED");
                    break;
                case AssetPackStatus.WAITING_FOR_WIFI:
                    // Reached for any pack, but showWifiConfirmationDialog shows the dialog at
                    // most once.
                    showWifiConfirmationDialog();
                    break;
                case AssetPackStatus.NOT_INSTALLED:
                    Log.d(LOG_TAG, packName + " " + "NOT_INSTALLED");
                    break;
                case AssetPackStatus.UNKNOWN:
                    Log.d(LOG_TAG, packName + " " + "UNKNOWN");
                    break;
            }
        }
    };
    /**
     * Returns the cached path when one exists, storing the first path found; it returns "" when
     * the pack has no location. A later, different path does not replace the cached one.
     */
    public static String getAssetPath(String assetPackName){
        String Path = instance.getAbsoluteAssetPath(assetPackName, "");
        if(Path != null && instance.AssetPathDict.get(assetPackName) == null){
            instance.AssetPathDict.put(assetPackName, Path);
        }
        else if(Path == null){
            return "";
        }
        return instance.AssetPathDict.get(assetPackName);
    }

    /**
     * Null means the pack has no location on the device; an empty assetName yields the pack's
     * assets directory itself.
     */
    private String getAbsoluteAssetPath(String packName, String assetName) {
        AssetPackLocation assetPackPath = assetPackManager.getPackLocation(packName);
        if (assetPackPath == null) {
            return null;
        } else {
            return FilenameUtils.concat(assetPackPath.assetsPath(), assetName);
        }
    }
    /**
     * Checks run in a fixed order (internet, manager, empty name, pack location), and each early
     * exit also writes PackStatusCocos. The return type is float so that percentages pass through
     * the same channel as the codes.
     */
    public static float getAssetPackStatus(String assetPackName){
        if (!Utils.isInternetConnected(Cocos2dxActivity.getContext())) {
            instance.PackStatusCocos = AssetPackStatusCocos.NO_INTERNET_COCOS;
            return AssetPackStatusCocos.NO_INTERNET_COCOS;
        }
        if(instance.assetPackManager == null){
            Log.d(LOG_TAG, "getAssetPackStatus AssetPackManager not loaded");
            instance.PackStatusCocos = AssetPackStatusCocos.NONE_COCOS;
            return AssetPackStatusCocos.NONE_COCOS; // has to wait for asset manager to load
        }
        if (Objects.equals(assetPackName, "")) {
            instance.PackStatusCocos = AssetPackStatusCocos.NONE_COCOS;
            return AssetPackStatusCocos.NONE_COCOS;
        }
        String Path = instance.getAbsoluteAssetPath(assetPackName, "");
        if (Path == null) {
            // Only the NONE state, or NO_INTERNET once the connection is back, starts a request,
            // so repeated polling does not fire duplicate fetches or analytics events.
            if ((instance.PackStatusCocos == AssetPackStatusCocos.NONE_COCOS) || (instance.PackStatusCocos == AssetPackStatusCocos.NO_INTERNET_COCOS)) {
                Log.d(LOG_TAG, assetPackName + "  Request Success");
                Bundle b = new Bundle();
                b.putString("AssetPack", assetPackName);
                firebaseAnalytics.logEvent("AssetPackRequest_" + assetPackName, b);
                // Removes listeners from any earlier request before getPackStates may register the
                // single listener again.
                instance.assetPackManager.clearListeners();
                instance.getPackStates(assetPackName);
                instance.PackStatusCocos = AssetPackStatusCocos.REQUESTED_COCOS;
                return AssetPackStatusCocos.REQUESTED_COCOS;
            }
            else if((instance.PackStatusCocos == AssetPackStatusCocos.REQUESTED_COCOS) || (instance.PackStatusCocos == AssetPackStatusCocos.ASSET_DOWNLOADING_COCOS)) {
                Log.d(LOG_TAG, assetPackName + " Progress " + instance.packDownloadInPercentage);
                return (float)instance.packDownloadInPercentage;
            } else if((instance.PackStatusCocos == AssetPackStatusCocos.USER_CANCELED_COCOS) || (instance.PackStatusCocos == AssetPackStatusCocos.FAILED_COCOS)) {
                Log.d(LOG_TAG, assetPackName + " USER_CANCELED_COCOS FAILED_COCOS");
                return instance.PackStatusCocos;
            } else{
                // Reached for ASSET_LOADED while the path is still null, so the game sees 0
                // progress.
                return 0.0f;
            }

        } else {
            Log.d(LOG_TAG, assetPackName + " asset pack is Downloaded Ready");
            Log.d(LOG_TAG, assetPackName + " Path " + Path);
            Bundle b = new Bundle();
            b.putString("AssetPack", assetPackName);
            // This branch runs on every poll that finds the pack, so the event is logged each
            // time.
            firebaseAnalytics.logEvent("AssetPackDownloaded_" + assetPackName, b);
            instance.AssetPathDict.put(assetPackName, Path);
            // asset pack is downloaded
            instance.PackStatusCocos = AssetPackStatusCocos.ASSET_LOADED_COCOS;
            return AssetPackStatusCocos.ASSET_LOADED_COCOS;
        }
    }
    /**
     * If the manager is not ready, this starts the init thread again and returns the current
     * status; the synchronised check keeps only one manager. Otherwise it resets the status to
     * NONE so that the poll issues a fresh request when the pack is absent. It returns REQUESTED,
     * ASSET_LOADED or NO_INTERNET, cast to int.
     */
    public static int loadAssetPack(String assetPackName) {
        if (instance.assetPackManager == null) {
            Log.d(LOG_TAG,"AssetPackManager not loaded");
            instance.initAssetPackManager();
            return instance.PackStatusCocos;
        } else {
            Log.d(LOG_TAG, assetPackName + " AssetPack Load Request");
            instance.packDownloadInBytes = 0;
            instance.AssetPackName = assetPackName;
            instance.PackStatusCocos = AssetPackStatusCocos.NONE_COCOS;
            return (int)getAssetPackStatus(assetPackName);
        }
    }
    /**
     * Runs asynchronously: the pack state arrives in onComplete, and only then does a fetch or a
     * confirmation dialog start.
     */
    private void getPackStates(String packName) {
        Task<AssetPackStates> task = assetPackManager.getPackStates(Collections.singletonList(packName));
        task.addOnCompleteListener(new OnCompleteListener<AssetPackStates>() {
            @Override
            public void onComplete(Task<AssetPackStates> task) {
                try {
                    AssetPackStates assetPackStates = task.getResult();

                    // Get the state of the specific asset pack from the AssetPackStates.
                    assetPackState = assetPackStates.packStates().get(packName);

                    if (assetPackState != null) {

                        int status = assetPackState.status();
                        if (status == AssetPackStatus.WAITING_FOR_WIFI) {
                            Log.d(LOG_TAG, "getPackStates WAITING_FOR_WIFI");
                            totalSizeToDownloadInBytes = assetPackState.totalBytesToDownload();
                            if (totalSizeToDownloadInBytes > 0) {
                                // Integer division rounds down: 157,286,400 bytes gives 150 and
                                // asks for confirmation, while one byte less gives 149 and
                                // downloads straight away.
                                long totalSizeInMB = totalSizeToDownloadInBytes / (1024 * 1024);

                                // If the asset pack is larger than 150 MB, ask user to confirm the download.
                                if (totalSizeInMB >= 150) {
                                    // Request user to confirm the download.
                                    showWifiConfirmationDialog();
                                } else {
                                    // The asset pack is smaller than 150 MB so we can start the download
                                    // without user confirmation.
                                    registerListener();
                                }
                            }
                        } else {
                            registerListener();
                        }

                        // The percentage is reset here; progress afterwards comes only from the
                        // listener's DOWNLOADING events.
                        packDownloadInPercentage = 0;
                        Log.d(LOG_TAG, "Checking status: " + packName + " " + assetPackState.status()
                                + ", name: " + assetPackState.name()
                                + ", errorCode: " + assetPackState.errorCode()
                                + ", bytesDownloaded: " + assetPackState.bytesDownloaded()
                                + ", totalBytesToDownload: " + assetPackState.totalBytesToDownload()
                                + ", transferProgressPercentage: " + assetPackState.transferProgressPercentage());
                    }
                } catch (Exception e)
                {
                    // Without the pack states no download starts, so the request has failed.
                    PackStatusCocos = AssetPackStatusCocos.FAILED_COCOS;
                    Log.d("MainActivity", String.valueOf(e.getMessage()));
                }
            }
        });
    }
    /**
     * Fetches AssetPackName, the field set by loadAssetPack, not the name passed to getPackStates.
     * If the pack already has a location, a toast is shown and no fetch starts.
     */
    private void registerListener(){
        if (getAbsoluteAssetPath(AssetPackName,"") == null) {
            assetPackManager.registerListener(assetPackStateUpdateListener);
            List<String> list= new ArrayList<String>();
            list.add(AssetPackName);
            assetPackManager.fetch(list);
            Log.d(LOG_TAG, "startDownload");
        }
        else {
            Log.d(LOG_TAG, "Asset Pack is already Downloaded");
            Utils.showToast(Cocos2dxActivity.getContext(), "Asset Pack is already Downloaded");
        }
    }
    private void initAssetPackManager() {
        Log.d(LOG_TAG, "initAssetPackManager");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The check and the assignment are synchronised, so a second thread started by
                // loadAssetPack cannot make another manager. Callers see null until it is assigned.
                synchronized (GoogleAssetDelivery.this) {
                    if(assetPackManager == null){
                        assetPackManager = AssetPackManagerFactory.getInstance(ClassActivity);
                        // The new manager starts with no listeners registered.
                        instance.assetPackManager.clearListeners();
                    }
                }
                // Logged after the block even when a manager already existed.
                Log.d(LOG_TAG, "AssetPackManager loaded success");
            }
        }).start();
    }


    private void showWifiConfirmationDialog()
    {
        Log.d(LOG_TAG, "showWifiConfirmationDialog.");
        if (!waitForWifiConfirmationShown)
        {
            // Play shows its own dialog, and the user's choice comes back as an activity result
            // code in the task.
            Task<Integer> confirmationDialogReturn = assetPackManager.showCellularDataConfirmation(ClassActivity);
            confirmationDialogReturn.addOnSuccessListener(new OnSuccessListener<Integer>()
            {
                @Override
                public void onSuccess(Integer resultCode)
                {
                    if (resultCode == Activity.RESULT_OK)
                    {
                        Log.d(LOG_TAG, "Confirmation dialog has been accepted.");
                        // Accepting the dialog starts the fetch of the tracked pack through the
                        // same path as a download that needs no confirmation.
                        registerListener();
                    } else if (resultCode == Activity.RESULT_CANCELED)
                    {
                        // The user has denied the confirmation dialog.
                        Log.d(LOG_TAG, "Confirmation dialog has been denied by the user.");
                        Utils.showToast(Cocos2dxActivity.getContext(), "Please Connect to Wifi to begin app files to download");
                    }
                }
            });
            // The flag is set as soon as the dialog is requested, before the user answers, so
            // repeated WAITING_FOR_WIFI events cannot stack dialogs. A denial leaves it set, so
            // this object never asks again.
            waitForWifiConfirmationShown = true;
        }
    }

}
