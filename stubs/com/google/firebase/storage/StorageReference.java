/*
 * Stand-in for Firebase Storage (stubs/): a path in the bucket. Its download URL is the path
 * resolved against the base URL in the system property firebase.storage.url; with the property
 * unset the lookup fails.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class StorageReference {
    public static final String BASE_URL_PROPERTY = "firebase.storage.url";

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String childPath) {
        return new StorageReference(path.isEmpty() ? childPath : path + "/" + childPath);
    }

    public Task<Uri> getDownloadUrl() {
        String baseUrl = System.getProperty(BASE_URL_PROPERTY);
        if (baseUrl == null || baseUrl.isEmpty()) {
            return Tasks.forException(new IllegalStateException(BASE_URL_PROPERTY + " is not set"));
        }
        // No existence check here, unlike Firebase, which fails missing objects.
        return Tasks.forResult(Uri.parse(baseUrl).buildUpon().appendEncodedPath(path).build());
    }
}
