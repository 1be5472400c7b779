// Base of the stand-in phone-data providers (the host has none): rows kept in one SQLite database per provider.
package phonedata;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

abstract class SqlProvider extends ContentProvider {
    /** Where a URI points: the table or view read, the table written (null: read only) and the rows it narrows to. */
    static final class Target {
        final String read, write, where;
        final String[] args;

        Target(String read, String write, String where, String... args) {
            this.read = read;
            this.write = write;
            this.where = where;
            this.args = args;
        }
    }

    private SQLiteOpenHelper helper;

    abstract String[] schema();

    abstract Target target(Uri uri);

    /** Fills in what a row inserted at uri gets without being given. */
    void defaults(Uri uri, ContentValues values) {
    }

    String defaultSortOrder() {
        return null;
    }

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), getClass().getSimpleName() + ".db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : schema()) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    static IllegalArgumentException unknown(Uri uri) {
        return new IllegalArgumentException("Unknown URI " + uri);
    }

    private static String and(String a, String b) {
        if (a == null || b == null || b.trim().isEmpty()) {
            return a == null ? b : a;
        }
        return "(" + a + ") AND (" + b + ")";
    }

    private static String[] concat(String[] a, String[] b) {
        if (b == null || b.length == 0) {
            return a.length == 0 ? b : a;
        }
        String[] all = new String[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    private Target writable(Uri uri) {
        Target t = target(uri);
        if (t.write == null) {
            throw new UnsupportedOperationException("Read-only URI " + uri);
        }
        return t;
    }

    private void changed(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    /**
     * No permission is checked here, whereas the platform's contacts, call-log and SMS providers
     * throw SecurityException for callers without the matching read or write permission.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Target t = target(uri);
        Cursor c = db().query(t.read, projection, and(t.where, selection), concat(t.args, selectionArgs),
                null, null, sortOrder != null ? sortOrder : defaultSortOrder());
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Target t = writable(uri);
        ContentValues row = values == null ? new ContentValues() : new ContentValues(values);
        defaults(uri, row);
        long id = db().insertOrThrow(t.write, "_id", row);
        changed(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target t = writable(uri);
        int count = db().update(t.write, values, and(t.where, selection), concat(t.args, selectionArgs));
        if (count > 0) {
            changed(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target t = writable(uri);
        int count = db().delete(t.write, and(t.where, selection), concat(t.args, selectionArgs));
        if (count > 0) {
            changed(uri);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, whereas the platform providers return a MIME type for each URI they
        // serve.
        return null;
    }

    /** Hands out bytes the way a file would be: through a descriptor of known length. */
    AssetFileDescriptor asFile(byte[] bytes) throws IOException {
        File file = File.createTempFile("phonedata", null, getContext().getCacheDir());
        try {
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            return new AssetFileDescriptor(fd, 0, bytes.length);
        } finally {
            file.delete();
        }
    }
}
