// Stand-in for Firebase Storage (not served here): keeps files and their metadata in memory on this machine, by path.
package com.google.firebase.storage;

import java.util.HashMap;
import java.util.Map;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, StorageMetadata> metadata = new HashMap<>();
    private long maxDownloadRetryTimeMillis, maxUploadRetryTimeMillis;

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    /** Nothing here goes over a network, so nothing is retried; the limits are only kept. */
    public void setMaxDownloadRetryTimeMillis(long millis) {
        maxDownloadRetryTimeMillis = millis;
    }

    public void setMaxUploadRetryTimeMillis(long millis) {
        maxUploadRetryTimeMillis = millis;
    }
}
