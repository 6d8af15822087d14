/*
 * Stand-in for Play Asset Delivery (stubs/). The packs come from the folder that the system
 * property asset.packs.dir names, one subfolder a pack. fetch copies a pack into the app's files
 * folder, reporting DOWNLOADING with its byte counts and then COMPLETED to the registered listeners
 * on the main looper, or FAILED when the pack is not in the folder. A pack has a location from the
 * moment COMPLETED is reported: the assets folder of its copy. The states of packs are answered on
 * the main looper, and fail with a network error when the device is offline by then.
 */
package com.google.android.play.core.assetpacks;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AssetPackManager {
    public static final String PACKS_DIR_PROPERTY = "asset.packs.dir";
    /** The error code of a pack that the store does not have. */
    static final int PACK_UNAVAILABLE = -2;

    private final Map<String, AssetPackState> states = new HashMap<>();

    private final Context context;
    private final File installDir;
    private final Set<AssetPackStateUpdateListener> listeners = new LinkedHashSet<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    AssetPackManager(Context context) {
        this.context = context;
        installDir = new File(context.getFilesDir(), "assetpacks");
    }

    public void registerListener(AssetPackStateUpdateListener listener) {
        listeners.add(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    /**
     * Packs fetched by an earlier manager give null here, though their copies remain; the real
     * manager finds packs installed before.
     */
    public AssetPackLocation getPackLocation(String packName) {
        synchronized (states) {
            AssetPackState state = states.get(packName);
            if (state == null || state.status() != AssetPackStatus.COMPLETED) {
                return null;
            }
        }
        return new AssetPackLocation(assetsDir(packName).getAbsolutePath());
    }

    public Task<AssetPackStates> getPackStates(List<String> packNames) {
        Map<String, AssetPackState> answer = new HashMap<>();
        synchronized (states) {
            for (String name : packNames) {
                AssetPackState state = states.get(name);
                if (state == null) {
                    File source = source(name);
                    state = source.isDirectory()
                            ? new AssetPackState(name, AssetPackStatus.NOT_INSTALLED, 0, 0, FileUtils.sizeOfDirectory(source))
                            : new AssetPackState(name, AssetPackStatus.UNKNOWN, PACK_UNAVAILABLE, 0, 0);
                }
                answer.put(name, state);
            }
        }
        TaskCompletionSource<AssetPackStates> result = new TaskCompletionSource<>();
        handler.post(() -> {
            NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (network == null || !network.isConnected()) {
                result.setException(new IOException("No network to reach the store"));
            } else {
                result.setResult(new AssetPackStates(answer));
            }
        });
        return result.getTask();
    }

    /**
     * The files are copied on the calling thread before this returns; the real fetch downloads in
     * the background. Only the reports wait for the main looper.
     */
    public Task<AssetPackStates> fetch(List<String> packNames) {
        for (String name : packNames) {
            File source = source(name);
            if (!source.isDirectory()) {
                report(new AssetPackState(name, AssetPackStatus.FAILED, PACK_UNAVAILABLE, 0, 0));
                continue;
            }
            File target = assetsDir(name);
            Collection<File> files = FileUtils.listFiles(source, null, true);
            long total = FileUtils.sizeOfDirectory(source);
            long copied = 0;
            report(new AssetPackState(name, AssetPackStatus.DOWNLOADING, 0, 0, total));
            try {
                for (File file : files) {
                    String relative = source.toPath().relativize(file.toPath()).toString();
                    FileUtils.copyFile(file, new File(target, relative));
                    copied += file.length();
                    report(new AssetPackState(name, AssetPackStatus.DOWNLOADING, 0, copied, total));
                }
                report(new AssetPackState(name, AssetPackStatus.COMPLETED, 0, total, total));
            } catch (IOException e) {
                report(new AssetPackState(name, AssetPackStatus.FAILED, PACK_UNAVAILABLE, copied, total));
            }
        }
        return getPackStates(packNames);
    }

    /** The real store asks before a large download over mobile data; this one is always on Wi-Fi. */
    public Task<Integer> showCellularDataConfirmation(Activity activity) {
        return Tasks.forResult(Activity.RESULT_OK);
    }

    private void report(AssetPackState state) {
        handler.post(() -> {
            synchronized (states) {
                states.put(state.name(), state);
            }
            for (AssetPackStateUpdateListener listener : new ArrayList<>(listeners)) {
                listener.onStateUpdate(state);
            }
        });
    }

    private static File source(String packName) {
        String dir = System.getProperty(PACKS_DIR_PROPERTY);
        return dir == null ? new File("") : new File(dir, packName);
    }

    private File assetsDir(String packName) {
        return new File(new File(installDir, packName), "assets");
    }
}
