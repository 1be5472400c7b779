/*
 * Copies a prebuilt SQLite file from the app's assets into the app's database path when needed,
 * and serves read queries over its isdcode, stdcode and other tables. The constructor only builds
 * the helper. getWritableDb first runs the asset install check, then opens the database and stores
 * it in the shared field that every query uses. Until getWritableDb has run, that field is null,
 * so the query methods fail inside their catch blocks and return null. A preference flag decides
 * whether an existing copy is replaced once more from the assets.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.storage.AppPreferences;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StateCodeDatabase {
    /**
     * Preference key for the one-time reinstall flag that installFromAssets reads and clears.
     */
    public static String statecodeFirstTimeKey = "ist_time_twenty_four_wow";
    private static final boolean debugEnabled = AppUtils.debugEnabled;
    private static final String tag = AppUtils.logTag;
    private final Context context;
    /**
     * Set to true after getWritableDb and to false after close; nothing else updates it.
     */
    private boolean dbOpened = false;
    private StateCodeDbHelper helper = null;
    private SQLiteDatabase database = null;
    private AppPreferences prefsStore;

    public StateCodeDatabase(Context context) {
        if (debugEnabled) {
            Log.i(tag, "RtoDbAdapter");
        }
        this.context = context;
        helper = new StateCodeDbHelper(this.context);

    }

    /**
     * An IOException from the asset copy is only logged, so the open that follows still runs. If
     * no copy was made, the helper opens a database without the expected tables.
     */
    public SQLiteDatabase getWritableDb() {

        try {

            helper.installFromAssets();

        } catch (IOException e) {
            if (debugEnabled) {
                Log.e(tag, "Error copying the Db from the Assets, Populate the Db afresh! This will take sometime!");
                e.printStackTrace();
            }
        }

        database = helper.getWritableDatabase();
        dbOpened = true;
        return database;
    }

    /**
     * Closing through the helper closes the stored connection, and any exception is swallowed, so
     * callers never see a failure here.
     */
    public void close() {

        try {
            if (debugEnabled) {
                Log.i(tag, "close");
            }
            if (helper != null) {
                helper.close();
            }
            dbOpened = false;
        } catch (Exception e) {

        }
    }

    public boolean isOpened() {
        if (debugEnabled) {
            Log.i(tag, "IsDbOpened");
        }
        return dbOpened;
    }

    /**
     * Reads all rows and columns of isdcode. Returns null on any failure, including when
     * getWritableDb has not yet been called.
     */
    public Cursor queryIsdCodes() {
        if (debugEnabled) {
            Log.i(tag, "fetchAll");
        }
        try {
            return database.query("isdcode", null, null, null, null, null, null);
        } catch (Exception e) {

            if (AppUtils.debugEnabled) {
                e.printStackTrace();
                Log.e(tag, "Exception occured : " + e.getMessage());
            }
            return null;
        }
    }

    /**
     * Same as queryIsdCodes, but over stdcode.
     */
    public Cursor queryStdCodes() {
        if (debugEnabled) {
            Log.i(tag, "fetchAll");
        }
        try {
            return database.query("stdcode", null, null, null, null, null, null);
        } catch (Exception e) {

            if (AppUtils.debugEnabled) {
                e.printStackTrace();
                Log.e(tag, "Exception occured : " + e.getMessage());
            }
            return null;
        }
    }

    /**
     * Binds exactly two arguments, so whereClause needs two ? placeholders in order, for example
     * "a = ? AND b = ?" with firstArg then secondArg. Failures return null, and the stack trace is
     * printed whether or not debugging is enabled.
     */
    public Cursor queryWithTwoArgs(String table, String whereClause, String firstArg, String secondArg) {
        try {
            return database.query(table, null, whereClause, new String[]{firstArg, secondArg}, null, null, null);
        } catch (Exception e) {

            e.printStackTrace();
            if (debugEnabled) {
                Log.e("TestToAdapter", "Exception occured : " + e.getMessage());
            }
            return null;
        }
    }

    /**
     * Binds a single argument. Android's binding rejects a null whereArg with an
     * IllegalArgumentException, which the catch turns into a null result like any other failure.
     */
    public Cursor queryWithArg(String table, String whereClause, String whereArg) {
        try {
            return database.query(table, null, whereClause, new String[]{whereArg}, null, null, null);
        } catch (Exception e) {

            if (AppUtils.debugEnabled) {
                e.printStackTrace();
                if (debugEnabled) {
                    Log.e("TestToAdapter", "Exception occured : " + e.getMessage());
                }
            }

            return null;
        }
    }

    public class StateCodeDbHelper extends SQLiteOpenHelper {


        String createTableSql = "CREATE TABLE IF NOT EXISTS callinfotable (" +

                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "NUMBER TEXT NOT NULL, " +
                "PLACENAME TEXT NOT NULL, " +
                "CALLTYPE TEXT , " +
                "TIME TEXT," +
                " "
                +
                ");";

        /**
         * Version 1 is written into the file when the helper creates it. onCreate and onUpgrade do
         * no schema work because the schema comes entirely from the copied asset.
         */
        public StateCodeDbHelper(Context context) {
            super(context, "statecode_database.db", null, 1);

            if (debugEnabled)
                Log.i("DataBaseHelper", "DataBaseHelper");

        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            if (debugEnabled) {
                Log.i("DataBaseHelper", "onCreate");
            }

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (debugEnabled) {
                Log.i("DataBaseHelper", "onUpgrade");
            }
        }

        /**
         * Has three outcomes. When the file cannot be opened, it copies the asset and returns
         * without touching the flag. When the file opens and the flag reads true, it clears the
         * flag, deletes the file and copies again. Otherwise it keeps the existing file. For
         * example, a first call copies, a later call with the flag still true recopies once and
         * clears it, and every call after that keeps the file.
         */
        public void installFromAssets() throws IOException {

            if (debugEnabled) {
                Log.i("DataBaseHelper", "copyDbFromAsset");
            }
            boolean dbExist = databaseExists();

            if (dbExist) {
                if (debugEnabled) {
                    Log.i("DataBaseHelper", "Database Exists");
                }
            } else {
                openAfterCopy();
                return;
            }
            prefsStore = AppPreferences.getInstance(context);
            boolean matchFlag = prefsStore != null ? prefsStore.getBooleanOrTrue(statecodeFirstTimeKey)
                    : true;

            if (matchFlag) {

                // The flag is cleared before the delete and copy, so a copy that throws is not
                // redone because of the flag; only a file that cannot be opened triggers another
                // copy.
                prefsStore.setBoolean(statecodeFirstTimeKey, false);

                if (debugEnabled) {
                    Log.i("DataBaseHelper", "ist Time");
                }
                File dbFile = new File(context.getDatabasePath("statecode_database.db").getPath());
                if (dbFile.canRead() && dbFile.exists()) {
                    dbFile.delete();

                }
                openAfterCopy();

            } else {
                if (debugEnabled) {
                    Log.i("DataBaseHelper", "Already Installed");
                }
            }
        }

        /**
         * Opening the database first makes SQLiteOpenHelper create the databases directory and an
         * empty file at the target path, so the FileOutputStream in copyDatabaseFromAssets has a
         * directory to write into. The handle is closed in finally even if the copy fails.
         */
        private void openAfterCopy() throws IOException {
            SQLiteDatabase db = this.getReadableDatabase();
            try {
                copyDatabaseFromAssets();
            } finally {
                if (db != null)
                    db.close();
            }
        }

        /**
         * Checks whether the database file can be opened read-only.
         *
         * @return true if it can be opened, otherwise false
         */
        private boolean databaseExists() {
            if (debugEnabled) {
                Log.i("DataBaseHelper", "checkDataBase");
            }

            SQLiteDatabase checkDB = null;
            try {
                checkDB = SQLiteDatabase
                        .openDatabase(
                                context.getDatabasePath("statecode_database.db").getPath(),
                                null,
                                SQLiteDatabase.OPEN_READONLY);

            } catch (SQLiteException e) {
                // database doesn't exist yet.
                e.printStackTrace();
            }

            // The probe handle is closed right away, since only whether the open succeeded
            // matters.
            if (checkDB != null) {
                checkDB.close();
            }

            return checkDB != null;
        }

        private void copyDatabaseFromAssets() throws IOException {
            if (debugEnabled) {
                Log.i("DataBaseHelper", "copyDataBase");
            }

            // Open assets
            InputStream dbInput = context.getAssets().open("statecode_database.db");

            // Open the empty db as the output stream
            OutputStream dbOutput = new FileOutputStream(context.getDatabasePath("statecode_database.db").getPath());

            try {
                // Copy asset file to buffer, and write to the output stream
                byte[] buffer = new byte[2048];
                int bytesRead;
                // read returns -1 at the end of the stream, so the loop copies the asset in chunks
                // of up to 2048 bytes until then, overwriting the whole target file from its
                // start.
                while ((bytesRead = dbInput.read(buffer)) > 0) {
                    dbOutput.write(buffer, 0, bytesRead);
                }
                dbOutput.flush();
            } finally {
                // Close the streams
                dbOutput.close();
                dbInput.close();
            }
        }
    }

}
