// Stand-in for Firebase Realtime Database (not served here): a JSON-like tree kept in memory on this machine, with value listeners.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private final Map<String, Object> root = new HashMap<>();
    private final List<Watch> watches = new CopyOnWriteArrayList<>();

    private static final class Watch {
        final String path;
        final ValueEventListener listener;

        Watch(String path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    static List<String> parts(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return parts;
    }

    /** A copy made only of Map, List, String, Long, Double and Boolean; empty maps and nulls drop out. */
    static Object copy(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < Long.MAX_VALUE ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object child = copy(e.getValue());
                if (child != null) {
                    map.put(String.valueOf(e.getKey()), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(copy(item));
            }
            return list.isEmpty() ? null : list;
        }
        // The real SDK also stores plain Java objects by their getters and fields; here any other
        // type throws.
        throw new DatabaseException("Values of type " + value.getClass().getName() + " cannot be stored here");
    }

    private Object read(String path) {
        Object node = root;
        for (String part : parts(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(part) : null;
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private void put(String path, Object value) {
        List<String> parts = parts(path);
        if (parts.isEmpty()) {
            root.clear();
            // A non-map value set at the root is dropped, leaving the tree empty; the real
            // database can hold a primitive there.
            if (value instanceof Map) {
                root.putAll((Map<String, Object>) value);
            }
            return;
        }
        List<Map<String, Object>> trail = new ArrayList<>();
        Map<String, Object> node = root;
        for (int i = 0; i < parts.size() - 1; i++) {
            trail.add(node);
            Object next = node.get(parts.get(i));
            if (!(next instanceof Map)) {
                if (value == null) {
                    return;
                }
                next = new HashMap<String, Object>();
                node.put(parts.get(i), next);
            }
            node = (Map<String, Object>) next;
        }
        if (value == null) {
            node.remove(parts.get(parts.size() - 1));
        } else {
            node.put(parts.get(parts.size() - 1), value);
        }
        // A node left without children no longer exists.
        for (int i = trail.size() - 1; i >= 0 && node.isEmpty(); i--) {
            trail.get(i).remove(parts.get(i));
            node = trail.get(i);
        }
    }

    /** Sets the value at path, or with children set each of them below path; then tells the listeners. */
    synchronized void write(String path, Object value, Map<String, Object> children) {
        if (children == null) {
            put(path, copy(value));
        } else {
            for (Map.Entry<String, Object> e : children.entrySet()) {
                put(path + "/" + e.getKey(), copy(e.getValue()));
            }
        }
        // Every related listener is told on each write, even when its value is unchanged; the real
        // SDK raises no event then.
        for (Watch watch : watches) {
            if (related(watch.path, path)) {
                tell(watch, false);
            }
        }
    }

    private static boolean related(String a, String b) {
        return a.isEmpty() || b.isEmpty() || a.equals(b) || a.startsWith(b + "/") || b.startsWith(a + "/");
    }

    /**
     * No access rules exist here, so onCancelled is never called.
     */
    synchronized void listen(String path, ValueEventListener listener, boolean once) {
        Watch watch = new Watch(path, listener);
        if (!once) {
            watches.add(watch);
        }
        tell(watch, once);
    }

    /**
     * This drops the listener at every path, not just at the reference it is removed through as in
     * the real SDK.
     */
    void unlisten(ValueEventListener listener) {
        for (Watch watch : watches) {
            if (watch.listener == listener) {
                watches.remove(watch);
            }
        }
    }

    private void tell(final Watch watch, final boolean once) {
        final DataSnapshot snapshot = new DataSnapshot(copy(read(watch.path)));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (once || watches.contains(watch)) {
                    watch.listener.onDataChange(snapshot);
                }
            }
        });
    }
}
