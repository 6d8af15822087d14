/*
 * Stand-in for Firebase Storage (stubs/): the bucket is the base URL that the system property
 * firebase.storage.url gives.
 */
package com.google.firebase.storage;

public class FirebaseStorage {
    public static FirebaseStorage getInstance() {
        return new FirebaseStorage();
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
