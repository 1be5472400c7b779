// Stand-in for Firebase Realtime Database (not served here): a path of the tree kept on this machine, to read and write.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Locale;
import java.util.Map;

public class DatabaseReference extends Query {
    private static long lastPushTime;
    private static int pushCount;

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path);
    }

    public DatabaseReference child(String pathString) {
        for (String part : FirebaseDatabase.parts(pathString)) {
            if (part.matches(".*[.#$\\[\\]].*")) {
                throw new DatabaseException("Invalid Firebase Database path: " + pathString
                        + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
            }
        }
        String child = String.join("/", FirebaseDatabase.parts(pathString));
        return new DatabaseReference(database, path.isEmpty() ? child : path + "/" + child);
    }

    /** A new child under a key that sorts after every earlier one. */
    public DatabaseReference push() {
        long now = System.currentTimeMillis();
        synchronized (DatabaseReference.class) {
            pushCount = now == lastPushTime ? pushCount + 1 : 0;
            lastPushTime = now;
            return child(String.format(Locale.US, "-%013d%04d", now, pushCount));
        }
    }

    public Task<Void> setValue(Object value) {
        database.write(path, value, null);
        return Tasks.forResult(null);
    }

    /** Each key may be a path below this one. */
    public Task<Void> updateChildren(Map<String, Object> children) {
        database.write(path, null, children);
        return Tasks.forResult(null);
    }
}
