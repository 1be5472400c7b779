// Stand-in for Firebase Storage (not served here): a stored file's size, creation time and custom keys.
package com.google.firebase.storage;

import java.util.HashMap;
import java.util.Map;

public class StorageMetadata {
    private final long sizeBytes;
    private final long creationTimeMillis;
    final Map<String, String> custom;

    StorageMetadata(long sizeBytes, long creationTimeMillis, Map<String, String> custom) {
        this.sizeBytes = sizeBytes;
        this.creationTimeMillis = creationTimeMillis;
        this.custom = custom;
    }

    public long getSizeBytes() {
        return sizeBytes;
    }

    public long getCreationTimeMillis() {
        return creationTimeMillis;
    }

    public String getCustomMetadata(String key) {
        return custom.get(key);
    }

    /** What a caller sets on an upload; size and time are filled in when the file is stored. */
    public static class Builder {
        private final Map<String, String> custom = new HashMap<>();

        public Builder setCustomMetadata(String key, String value) {
            custom.put(key, value);
            return this;
        }

        public StorageMetadata build() {
            return new StorageMetadata(0, 0, new HashMap<>(custom));
        }
    }
}
