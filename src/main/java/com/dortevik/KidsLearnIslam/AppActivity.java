/*
 * Activity that hosts the Cocos2d-x game and exposes static entry points for more-apps, ads,
 * speech, saving and sharing images. In onCreate it copies config flags from resources into static
 * fields and resets or seeds flags in several shared preference files that other classes read. It
 * then builds the ad managers, starts text-to-speech and begins an in-app update check. The static
 * methods reach the activity through the static me field, so they work only after onCreate has
 * run. Update state is checked again on every resume, and the install listener is dropped on
 * download, failure or destroy.
 */
package com.dortevik.KidsLearnIslam;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
    /**
     * Request code for the app-settings screen opened from PermissionCheck; onActivityResult acts
     * only on REQ_CODE_VERSION_UPDATE, so this result goes to super only.
     */
    private static final int REQUEST_PERMISSION_SETTING = 101;
    /**
     * Set in WritePermission and read by PermissionCheck, so PermissionCheck must not reach its
     * preference reads before WritePermission has assigned this.
     */
    private SharedPreferences permissionStatus;
    /**
     * Request code used for every single-permission WRITE_EXTERNAL_STORAGE request, on API 23 and
     * above and from PermissionCheck.
     */
    private static final int EXTERNAL_STORAGE_PERMISSION_CONSTANT = 100;
    private boolean sentToSettings = false;

    /**
     * Created in checkForAppUpdate together with installStateUpdatedListener;
     * unregisterInstallStateUpdListener null-checks both.
     */
    private AppUpdateManager appUpdateManager;
    private InstallStateUpdatedListener installStateUpdatedListener;

    /**
     * Request code passed to both update flows, so their outcome comes back through
     * onActivityResult.
     */
    private static final int REQ_CODE_VERSION_UPDATE = 530;

    public static SharedPreferences.Editor prefsEditor;
    public static  SharedPreferences sharedPrefs;

    public static FirebaseAnalytics firebaseAnalytics;

    private static int AppOrientation;

    public static MoreAppsDialogBox moreAppsDialogBox;

    public static AppOpenManager appOpenManager;

    static TextToSpeech tts;
    public static GoogleAdmobManager googleAdmobManager;
    public static KidOzAdsManager kidOzAdsManager;
    public static NativeLargeAds nativeLargeAds;

    /**
     * Set up in onCreate; the US English language is applied only inside the init callback, after
     * the engine reports SUCCESS.
     */
    public static TextToSpeech textToSpeech;

    /**
     * These flags are read once from resources in onCreate; isRewardedAds alone decides whether
     * ShowRewardedVideo does anything.
     */
    private static boolean BannerPosition,isRewardedAds;
    private static int isFamilyTag,isAgeOfConsent;
    private static String ageTag; private static boolean iskids;
    private static boolean isTestMode;
    private boolean isAdaptiveBanner;

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Requested together only on the path below API 23 in WritePermission.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Points to the latest created activity; every static entry point runs its work through it.
     */
    static AppActivity me;

    /**
     * Used to build the internal files path the image methods read from.
     */
    public static String AppPackageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before any later step so that code using the static field during setup finds
        // this instance.
        me = this;

        MultiDex.install(this);

        // Every flag comes from resources, so builds differ only by resource values, not code.
        isTestMode = getContext().getResources().getBoolean(R.bool.isTestMode);
        isFamilyTag = getContext().getResources().getInteger(R.integer.isFamilyTag);
        isAgeOfConsent = getContext().getResources().getInteger(R.integer.isAgeOfConsent);
        ageTag = getContext().getResources().getString(R.string.ageTag);
        iskids = getContext().getResources().getBoolean(R.bool.iskids);
        isRewardedAds = getContext().getResources().getBoolean(R.bool.isRewardedAds);
        BannerPosition = getContext().getResources().getBoolean(R.bool.bannerPosTop);
        AppOrientation = getContext().getResources().getInteger(R.integer.AppOrientation);
        isAdaptiveBanner = getContext().getResources().getBoolean(R.bool.isAdaptiveBanner);

        AppPackageName = me.getApplicationContext().getPackageName();
        Log.d("AppPackageName","===" + AppPackageName);
        // Dots become slashes, so a package like a.b.c is stored as a/b/c under PackageNameCocos
        // for the game side to read.
        String packageNameCocos = AppPackageName.replace(".","/");
        SharedPreferences myPrefscocos = getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor myEditorcocos = myPrefscocos.edit();
        myEditorcocos.putString("PackageNameCocos", packageNameCocos);
        myEditorcocos.apply();

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        SharedPreferences sharedPreferences = getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // openAdShow mirrors the isOpenAd resource, and isOpenAdOpen starts each launch as false.
        editor.putBoolean("openAdShow",getResources().getBoolean(R.bool.isOpenAd));
        editor.putBoolean("isOpenAdOpen", false);
        editor.apply();

        SharedPreferences adOpenPrefs = getSharedPreferences("isInterRewardAdOpen", Context.MODE_PRIVATE);
        SharedPreferences.Editor adOpenBoolean = adOpenPrefs.edit();
        // The remove and the put are in one edit, so after apply the key holds false.
        adOpenBoolean.remove("adOpenBool");
        adOpenBoolean.putBoolean("adOpenBool",false);
        adOpenBoolean.apply();

        SharedPreferences isAdMoreAppOpen = getSharedPreferences("isOpenAdmoreapp", Context.MODE_PRIVATE);
        SharedPreferences.Editor adMoreAppsOpenBool = isAdMoreAppOpen.edit();
        adMoreAppsOpenBool.remove("isOpenAdmoreapp");
        adMoreAppsOpenBool.putBoolean("isOpenAdmoreapp",false);
        adMoreAppsOpenBool.apply();

        // Removing isopen makes showMore read its default false on a fresh start, so the more-apps
        // dialog can be built again.
        SharedPreferences sharedIsOpen = me.getSharedPreferences("ismoreopen", Context.MODE_PRIVATE);
        SharedPreferences.Editor isOpen = sharedIsOpen.edit();
        isOpen.remove("isopen");
        isOpen.apply();

        SharedPreferences myPrefs = getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor myEditor = myPrefs.edit();
        // These removals, here and in the next blocks, clear values stored by an earlier run;
        // readers then get their defaults until something writes them again.
        myEditor.remove("AllowApplovin");
        myEditor.apply();

        SharedPreferences myPrefs2 = getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor myEditor2 = myPrefs2.edit();
        myEditor2.remove("scaleRate");
        myEditor2.apply();

        SharedPreferences myPrefs3 = getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor myEditor3 = myPrefs3.edit();
        myEditor3.remove("viewScale");
        myEditor3.apply();

        SharedPreferences myPrefs5 = getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor myEditor5 = myPrefs5.edit();
        myEditor5.remove("isMoreShow");
        myEditor5.apply();

        // Kids builds take isMoreShow from resources; other builds force it to true. The editor is
        // reused after its first apply, and the second apply stores this put.
        if (getResources().getBoolean(R.bool.iskids)) {
            myEditor5.putBoolean("isMoreShow", getResources().getBoolean(R.bool.isMoreShow));
        }else{
            myEditor5.putBoolean("isMoreShow", true);
        }
        myEditor5.apply();

        SharedPreferences myPrefs4 = getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor myEditor4 = myPrefs4.edit();
        // Stores the device API level for the game side to read from the same preference file.
        myEditor4.putInt("sdkVersion", Build.VERSION.SDK_INT);
        myEditor4.apply();

        // The managers are built after all the preference resets above, so they never see values
        // left over from a previous run. NativeLargeAds replaces the app-wide request configuration,
        // so it comes before GoogleAdmobManager, whose child-directed tags must stay in force.
        nativeLargeAds = new NativeLargeAds(me);
        googleAdmobManager = new GoogleAdmobManager(me);
        appOpenManager = new AppOpenManager(me);
        kidOzAdsManager = new KidOzAdsManager(me);
        moreAppsDialogBox = new MoreAppsDialogBox();
        // Constructed only for its constructor's work; no reference is kept.
        new GoogleAssetDelivery(me);

        // The callback sets the language only when init succeeded; a missing or unsupported US
        // English is just logged, with no fallback locale.
        textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // Only continue when initialization succeeded
                if(status==TextToSpeech.SUCCESS){
                    // To Choose language of speech
                    int result = textToSpeech.setLanguage(Locale.US);
                    if (result == TextToSpeech.LANG_MISSING_DATA
                            || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Log.e("TTS", "The Language is not supported!");
                    } else {
                        Log.i("TTS", "Language Supported.");
                    }
                    Log.i("TTS", "Initialization success.");
                }
            }
        });

        // Runs on every creation; later update progress is rechecked in onResume.
        checkForAppUpdate();

        // The storage permission is asked for at start only when the build saves photos.
        if (me.getResources().getBoolean(R.bool.isPhotoSave)) {
            WritePermission();
        }
    }

    /**
     * Posts all work to the UI thread. When isopen is already true the call does nothing;
     * otherwise an existing hidden dialog is reshown, or a new one is built when online.
     */
    public static void showMore(){
        Log.d("moregames","moregames showmore");
        me.runOnUiThread(new Runnable(){
            @Override
            public void run() {

                SharedPreferences sharedPreferences = me.getSharedPreferences("ismoreopen", Context.MODE_PRIVATE);
                Log.d("ChkInternet", "run: "+ sharedPreferences.getBoolean("isopen",false));

                // isopen is written true only after a new dialog is built, so later calls skip the
                // whole block until onCreate clears the key.
                if(!sharedPreferences.getBoolean("isopen",false)) {
                    Log.d("packagename", "moreappcheck condition");
                    try {
                        // On the first call dialog is null, so the check short-circuits to the
                        // else branch that builds it.
                        if (moreAppsDialogBox.dialog != null && !moreAppsDialogBox.dialog.isShowing()) {

                            SharedPreferences adOpenMoreAppsPrefs = Cocos2dxActivity.getContext().getSharedPreferences("isOpenAdmoreapp", Context.MODE_PRIVATE);
                            SharedPreferences.Editor adOpenMoreAppsBoolean = adOpenMoreAppsPrefs.edit();
                            // The more-apps open flag is written before the dialog shows, so it is
                            // already set while the dialog is on screen.
                            adOpenMoreAppsBoolean.putBoolean("isOpenAdmoreapp", true);
                            adOpenMoreAppsBoolean.apply();

                            // Dismissing first resets the dialog before it is shown again.
                            moreAppsDialogBox.dialog.dismiss();
                            moreAppsDialogBox.dialog.show();
                        } else {
                            if (CheckNetConnection.checkInternet(Cocos2dxActivity.getContext())) {

                                SharedPreferences adOpenMoreAppsPrefs = Cocos2dxActivity.getContext().getSharedPreferences("isOpenAdmoreapp", Context.MODE_PRIVATE);
                                SharedPreferences.Editor adOpenMoreAppsBoolean = adOpenMoreAppsPrefs.edit();
                                adOpenMoreAppsBoolean.putBoolean("isOpenAdmoreapp", true);
                                adOpenMoreAppsBoolean.apply();

                                moreAppsDialogBox.showMoreAppDialog(me);
                                SharedPreferences.Editor editorOpen = sharedPreferences.edit();
                                editorOpen.putBoolean("isopen",true);
                                editorOpen.apply();
                            } else {
                               // With no connection, both the dialog and the loading view are
                               // dismissed; if either is null, the exception is caught and logged
                               // below.
                               moreAppsDialogBox.dialog.dismiss();
                                CheckNetConnection.loading.dismiss();
                            }
                        }
                    } catch (Exception e) {
                        Log.d("packagename", "MoreApps Exception" + e);
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /** Starts a new load of the more-apps data that the game reads through MoreAppsData. */
    public static void initMoreAppData() {
        new MoreAppsData().LoadMoreAppData(me);
    }

    /**
     * AdMob is tried first. If its interstitial is not ready, a new AdMob load starts for a later
     * call, and the KidOz manager is shown if loaded or else told to load. A call where neither is
     * ready shows nothing.
     */
    public static void showInterstitial(){
        me.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if (googleAdmobManager.isInterstitialLoaded()) {
                    googleAdmobManager.showInterstitial(me);
                } else {
                    googleAdmobManager.CacheAdMobInterstitial(me);
                    if (kidOzAdsManager.isInterstitialLoaded()) {
                        kidOzAdsManager.showKidOzInterstitial(me);
                    } else {
                        kidOzAdsManager.initKidOzInterstitial(me);
                    }
                }

            }
        });
    }

    /**
     * Does nothing when rewarded ads are off in resources. If the ad is not loaded, this call only
     * starts a load, and a later call can show it.
     */
    public static void ShowRewardedVideo(){
        if (isRewardedAds) {
            me.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (googleAdmobManager.isRewardedVideoAdLoaded()) {
                        googleAdmobManager.ShowRewardedVideo(me);
                    } else {
                        googleAdmobManager.cacheRewardedVideoAd(me);
                    }
                }
            });
        }
    }

    public static void PlayTextToSpeech(String soundText) {
        Log.d("PlayTextToSpeech", soundText + "");

        Log.i("TTS", "button clicked: " + soundText);
        // QUEUE_FLUSH drops anything still queued or speaking, so quick repeated calls speak only
        // the latest text.
        int speechStatus = textToSpeech.speak(soundText, TextToSpeech.QUEUE_FLUSH, null);

        // A failed speak is only logged; the caller is not told.
        if (speechStatus == TextToSpeech.ERROR) {
            Log.e("TTS", "Error in converting Text to Speech!");
        }
    }

    public static void StopTextToSpeech() {
        Log.d("PlayTextToSpeech", ": Stop");
        Log.i("TTS", "button clicked: " + "Stop");
        // Stops the current utterance and empties the queue.
        textToSpeech.stop();
    }

    /**
     * Reads a fixed-name PNG from the app's files directory, then writes a copy to a folder on
     * external storage and also inserts it into the media gallery.
     */
    public static void SaveImageAndroidJNI(boolean b) {
        try {
            Log.v("main", "made it to method writeElement");

            String imagePath = "/data/data/" + AppPackageName + "/files/" + "BabyPrincessCarPhoneToy" + ".png";
            System.out.println("Path to check --" + imagePath);

            // decodeFile gives null when the file is missing or unreadable; the compress call
            // below then throws inside the inner try, where it is caught.
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);

            File sdCardDirectory = Environment.getExternalStorageDirectory();
            File dir = new File(sdCardDirectory.getAbsolutePath() + "/" + "BabyPrincessCarPhoneToy" + "/");
            // The result of mkdirs is not checked; it is false when the folder already exists, and
            // that is fine.
            dir.mkdirs();
            // The yyyyMMdd_HHmmss stamp gives each save in a different second its own file name.
            String fileName = "BabyPrincessCarPhoneToy" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".png";
            File outFile = new File(dir, fileName);
            System.out.println("Path to check dir --" + dir);

            boolean written = false;
            try (FileOutputStream outputStream = new FileOutputStream(outFile)) {
                written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The gallery insert runs even if the file write failed, so one of the two copies can
            // still succeed.
            String galleryImage = MediaStore.Images.Media.insertImage(me.getContentResolver(), bitmap, "BabyPrincessCarPhoneToy", "BabyPrincessCarPhoneToy");
            // Returns without the toast only when both the file write and the gallery insert
            // failed.
            if (!written && galleryImage == null) {
                return;
            }

            // The toast appears only when no exception left the outer try and the file or the
            // gallery copy was saved. A failure inside the inner write is printed and the method
            // still carries on to the gallery insert.
            me.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(me, "Image Saved Successfully", Toast.LENGTH_SHORT).show();
                }
            });

        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Copies the PNG named after app_name from internal files to an external folder of the same
     * name, overwriting the last copy, then sends it with ACTION_SEND.
     */
    public static void Open_Share_Sheet() {
        String filename = me.getResources().getString(R.string.app_name);
        String imagePath = "/data/data/" + AppPackageName + "/files/" + filename + ".png";
        System.out.println("Path to check --" + imagePath);


        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);

        File sdCardDirectory = Environment.getExternalStorageDirectory();
        File dir = new File(sdCardDirectory.getAbsolutePath() + "/" + filename + "/");
        dir.mkdirs();
        String fileName = filename + ".png";
        // The file name is fixed, so each share replaces the previous external copy.
        File outFile = new File(dir, fileName);
        System.out.println("Paht to check dir --" + dir);
        try (FileOutputStream outputStream = new FileOutputStream(outFile)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The external copy is shared, not the internal file, which stays in the app's private
        // files directory.
        String filePath = outFile.getPath();
        System.out.println("imagepath --" + filePath);

        Uri imageUri = Uri.parse("file://" + filePath);

        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, imageUri);
        share.setType("image/png");
        // The send intent is started directly, without a chooser wrapper.
        me.startActivity(share);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the update request code is handled here. Any result other than RESULT_OK, such as a
        // declined flexible update, unregisters the install listener.
        if (requestCode == REQ_CODE_VERSION_UPDATE) {
            if (resultCode != RESULT_OK) {
                Log.d("UPDATE TAG FAILED", "Update flow failed! Result code: " + resultCode);
                unregisterInstallStateUpdListener();
            }
        }
    }

    /**
     * The listener is made before the success callback so it exists when the flexible path
     * registers it. Flexible is preferred; immediate is used only when flexible is not allowed.
     */
    private void checkForAppUpdate() {
        // Creates instance of the manager.
        appUpdateManager = AppUpdateManagerFactory.create(getContext());
        // Requests the current update info.
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        // Create a listener to track request state updates.
        installStateUpdatedListener = new InstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(InstallState state) {
                // Only the DOWNLOADED state triggers the prompt; other install states are ignored.
                if (state.installStatus() == InstallStatus.DOWNLOADED)
                    // After the update is downloaded, show a notification
                    // and request user confirmation to restart the app.
                    popupSnackbarForCompleteUpdateAndUnregister();
            }
        };

        // Checks that the platform will allow the specified type of update.
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                // Request the update.
                if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    // Before starting an update, register a listener for updates.
                    appUpdateManager.registerListener(installStateUpdatedListener);
                    // Start an update.
                    startAppUpdateFlexible(appUpdateInfo);
                } else if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    // Start an update.
                    startAppUpdateImmediate(appUpdateInfo);
                }
            }
        });
    }

    /**
     * On a send failure the trace is printed and the listener is left as it is.
     */
    private void startAppUpdateImmediate(AppUpdateInfo appUpdateInfo) {
        try {
            appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo, AppUpdateType.IMMEDIATE,
                    this, REQ_CODE_VERSION_UPDATE);

        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    /**
     * On a send failure the listener is unregistered, because no download will report to it.
     */
    private void startAppUpdateFlexible(AppUpdateInfo appUpdateInfo) {
        try {
            appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo, AppUpdateType.FLEXIBLE,
                    this, REQ_CODE_VERSION_UPDATE);

        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
            unregisterInstallStateUpdListener();
        }
    }

    /**
     * Asks the user to complete a downloaded update, then stops listening
     * for install state changes.
     */
    private void popupSnackbarForCompleteUpdateAndUnregister() {
        new AlertDialog.Builder(getContext())
                .setTitle("Update Downloaded!")
                .setMessage("Update Game Now?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // completeUpdate installs the downloaded update, which restarts the app.
                        appUpdateManager.completeUpdate();
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();

        // The listener is dropped as soon as the dialog shows, not when the user answers. After
        // No, the next onResume finds the status still DOWNLOADED and prompts again through
        // checkNewAppVersionState.
        unregisterInstallStateUpdListener();
    }

    /**
     * Runs on each resume, after onCreate has set appUpdateManager. It reprompts for a downloaded
     * flexible update and resumes an immediate update already in progress.
     */
    private void checkNewAppVersionState() {
        appUpdateManager
                .getAppUpdateInfo()
                .addOnSuccessListener(appUpdateInfo -> {
                    //FLEXIBLE:
                    // If the update is downloaded but not installed,
                    // notify the user to complete the update.
                    if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                        popupSnackbarForCompleteUpdateAndUnregister();
                    }

                    //IMMEDIATE:
                    if (appUpdateInfo.updateAvailability()
                            == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                        // If an in-app update is already running, resume the update.
                        startAppUpdateImmediate(appUpdateInfo);
                    }
                });
    }

    /**
     * Both fields are set only in checkForAppUpdate, so the guard covers any call made before that
     * ran.
     */
    private void unregisterInstallStateUpdListener() {
        if (appUpdateManager != null && installStateUpdatedListener != null)
            appUpdateManager.unregisterListener(installStateUpdatedListener);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
            // Rechecks update state each time the activity returns to the foreground.
            checkNewAppVersionState();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy so the update manager no longer calls into this
        // activity.
        unregisterInstallStateUpdListener();
        // The speech engine is released with the activity that made it.
        textToSpeech.shutdown();
        Log.d("DestroyClick", "onDestroy: ");
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs secondary dex files when the context is attached, before onCreate runs.
        MultiDex.install(this);
    }

    /**
     * Resets isCameraShow and sets it to true on API 23 and above or false below, then requests
     * storage permission if it is missing. Both writes use commit, so the flag is stored before
     * the method returns.
     */
    public void WritePermission(){

        permissionStatus = getSharedPreferences("allowPermission",Context.MODE_PRIVATE);

        boolean firstTime = permissionStatus.getBoolean(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,false);

        SharedPreferences myPrefs5 = getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor myEditor5 = myPrefs5.edit();
        myEditor5.remove("isCameraShow");
        myEditor5.apply();

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {

            if (ContextCompat.checkSelfPermission(me, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                // The request is asynchronous, and the allowPermission flag is written at once so
                // PermissionCheck later knows a request was made.
                ActivityCompat.requestPermissions(me ,new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        EXTERNAL_STORAGE_PERMISSION_CONSTANT);

                SharedPreferences.Editor editor = permissionStatus.edit();
                editor.putBoolean(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
                editor.apply();

            }

            Log.d("ANDROID API LEVEL", "value: IN " + Build.VERSION.SDK_INT);

            SharedPreferences myCamPrefs5 = getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor myCamEditor5 = myCamPrefs5.edit();
            myCamEditor5.putBoolean("isCameraShow", true);
            myCamEditor5.commit();

        } else {

            SharedPreferences myCamPrefs5 = getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor myCamEditor5 = myCamPrefs5.edit();
            myCamEditor5.putBoolean("isCameraShow", false);
            myCamEditor5.commit();

            // Below API 23 both read and write are requested together under
            // REQUEST_EXTERNAL_STORAGE.
            if (ActivityCompat.checkSelfPermission(me, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(
                        this,
                        PERMISSIONS_STORAGE,
                        REQUEST_EXTERNAL_STORAGE
                );
            }

            Log.d("ANDROID API LEVEL", "value: OUT " + Build.VERSION.SDK_INT);
        }

        // Only logs; right after a request above, the permission still reads as not granted
        // because the user has not yet answered.
        if(ActivityCompat.checkSelfPermission(me, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            Log.d("PerWrite ", "Write Per not granted");
        }
    }

    /**
     * Does nothing when write permission is held. Otherwise it picks one of three paths and then
     * records that a request was made.
     */
    public void PermissionCheck(){
        if (ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // Trace: on the first call there is no rationale and no stored flag, so the plain
            // request runs and the flag is set. After one denial the rationale is shown. After the
            // user blocks further prompts, the rationale is false but the flag is true, so the
            // settings dialog appears.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Need Storage Permission");
                builder.setMessage("This app needs storage permission.");

                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is closed before the permission request is sent.
                        dialog.cancel();
                        ActivityCompat.requestPermissions(AppActivity.this,
                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_CONSTANT);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();

            } else if (permissionStatus.getBoolean(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, false)) {

                // Permission was requested before; send the user to the app settings
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Need Storage Permission");
                builder.setMessage("This app needs storage permission.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        sentToSettings = true;
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        // The result arrives under REQUEST_PERMISSION_SETTING, which
                        // onActivityResult passes only to super.
                        startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                        Toast toast = Toast.makeText(getBaseContext(),
                                "Go to Permissions to Grant Storage", Toast.LENGTH_LONG);
                        toast.show();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                    }
                });
                builder.show();

            } else {

                //just request the permission
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_CONSTANT);
            }

            // Remember that the permission has been requested
            SharedPreferences.Editor editor = permissionStatus.edit();
            // Written after every path, including the dialogs, before the user has answered them.
            editor.putBoolean(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
            editor.apply();
        }
    }
}
