// Stand-in for Firebase Realtime Database (not served here): a copy of the value under a path at one moment.
package com.google.firebase.database;

import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    /** @return a Map, String, Long, Double, Boolean or List, or null where nothing is stored. */
    public Object getValue() {
        return FirebaseDatabase.copy(value);
    }

    public DataSnapshot child(String path) {
        Object node = value;
        String last = null;
        for (String part : FirebaseDatabase.parts(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(part) : null;
            last = part;
        }
        return new DataSnapshot(last == null ? key : last, node);
    }
}
