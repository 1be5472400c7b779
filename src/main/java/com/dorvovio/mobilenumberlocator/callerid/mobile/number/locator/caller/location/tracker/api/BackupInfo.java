/*
 * Wraps Firebase Storage metadata for a backup, either received from a fetch or started empty
 * through a builder, and exposes its size, creation time and an item count read from the custom
 * key num_items.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.api;

import com.google.firebase.storage.StorageMetadata;

/**
 * A structure to hold metadata associated with a backup.
 */
public class BackupInfo {

    StorageMetadata metadata;
    StorageMetadata.Builder builder;

    BackupInfo(StorageMetadata metadata) {
        this.metadata = metadata;
    }

    public BackupInfo() {
        builder = new StorageMetadata.Builder();
    }

    public long getSizeBytes() {
        ensureMetadata();
        return metadata.getSizeBytes();
    }

    /**
     * @return -1 if the count is missing or unreadable.
     */
    public int getNumItems() {
        ensureMetadata();
        // A value such as "12" gives 12, while a missing key or text like "abc" falls through to
        // -1.
        String value = metadata.getCustomMetadata("num_items");
        if (value != null) {
            try {
                return Integer.parseInt(value);
            } catch (Exception ignored) {}
        }
        return -1;
    }

    public long getCreationTimeMillis() {
        ensureMetadata();
        return metadata.getCreationTimeMillis();
    }

    /**
     * Only the public constructor leaves metadata null, so the builder is turned into metadata
     * once, at the first getter call.
     */
    private void ensureMetadata() {
        if (metadata == null && builder != null)
            metadata = builder.build();
    }
}
