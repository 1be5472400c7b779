/*
 * Wraps one SQLite database holding contactTable, callinfotable, calldetail, quicktb, sdialtb and
 * blockcalls, which the inner helper creates and versions, and exposes thin query, insert, update
 * and delete calls over it. The constructor opens the writable connection at once, so every method
 * works on that shared database field. close shuts the connection through the helper, and
 * getWritableDb reopens it and refreshes the field. Many methods catch and log exceptions on only
 * some branches, returning null or doing nothing there, while other branches let SQLite exceptions
 * reach the caller. Cursors returned belong to the caller, who must close them.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model.UserProfile;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;

import java.util.ArrayList;

public class CallerDatabase {
    public static String firstTimeKey = "ist_time_newUpdatewow2";
    private static final boolean debugEnabled = AppUtils.debugEnabled;
    private static final String tag = AppUtils.logTag;
    private final Context context;
    /**
     * Set to true only in getWritableDb and to false in close; the constructor's own open leaves
     * it false, so isOpened reports false right after construction even though database is already
     * usable.
     */
    private boolean dbOpened = false;
    private IciDbHelper helper = null;
    private SQLiteDatabase database = null;

    public CallerDatabase(Context context) {
        if (debugEnabled) {
            Log.i(tag, "RtoDbAdapter");
        }
        this.context = context;

        helper = new IciDbHelper(this.context);
        // Opening here runs the helper's onCreate or onUpgrade on the calling thread before the
        // constructor returns, so every query method has a live connection without an extra call.
        database = helper.getWritableDatabase();
    }


    /**
     * Asks the helper again for the writable database, which reuses the open connection or reopens
     * it after close, and stores it so later queries use the fresh handle.
     */
    public SQLiteDatabase getWritableDb() {
        database = helper.getWritableDatabase();
        dbOpened = true;
        return database;
    }

    /**
     * helper.close closes the connection held in database, but the field still points at it, so
     * getWritableDb must run before any further query or write or SQLite throws on the closed
     * handle.
     */
    public void close() {
        if (debugEnabled) {
            Log.i(tag, "close");
        }
        if (helper != null) {
            helper.close();
        }
        dbOpened = false;
    }

    public boolean isOpened() {
        if (debugEnabled) {
            Log.i(tag, "IsDbOpened");
        }
        return dbOpened;
    }

    /**
     * Updates rows matching whereClause with values; whereClause may hold one ? bound to whereArg.
     * Only the bound-argument path catches exceptions and returns silently; with a null whereArg,
     * SQLite errors propagate. rowCount is the number of rows changed and is used only for the
     * debug log, so a zero-row update is not reported to the caller.
     */
    public void updateRows(String table, String whereClause, ContentValues values, String whereArg) {
        int rowCount;
        if (whereArg != null) {
            try {
                rowCount = database.update(table, values, whereClause, new String[]{whereArg});
            } catch (Exception e) {

                if (AppUtils.debugEnabled) {
                    e.printStackTrace();
                }
                if (debugEnabled) {
                    Log.e(tag, "Values are Updating for Table : " + table + " with  exception : " + e.getMessage());
                }
                return;
            }
        } else {
            rowCount = database.update(table, values, whereClause, null);
        }

        if (debugEnabled) {
            if (rowCount > 0) {
                Log.i(tag, "Values are Updating for Table : " + table + " at rowid : " + rowCount);
            } else {
                Log.e(tag, "Values are Updating for Table : " + table + " failed with rowid" + rowCount);
            }
        }

    }

    /**
     * Runs a query over all columns, ordered by sortOrder, with an optional row limit string such
     * as "10". orderBy never reaches the query and only picks the path: non-null runs the query
     * with no catch, while null runs the same query inside a catch that returns null on failure.
     * No arguments are bound, so whereClause must contain no ? placeholders.
     */
    public Cursor queryWithOrder(String table, String whereClause, String orderBy, String sortOrder, String limit) {
        if (orderBy != null)
            return database.query(table, null, whereClause, null, null, null, sortOrder, limit);
        try {
            return database.query(table, null, whereClause, null, null, null, sortOrder, limit);
        } catch (Exception e) {

            if (AppUtils.debugEnabled) {
                e.printStackTrace();
            }
            if (debugEnabled) {
                Log.e("TestToAdapter", "Exception occured : " + e.getMessage());
            }
            return null;
        }
    }

    /**
     * Queries calldetail with exactly one bound argument, so whereClause needs one ? placeholder,
     * for example "NUMBER = ?". A clause with no placeholder or a null number makes binding fail,
     * and that failure, like any other, is caught and yields null.
     */
    public Cursor queryCallDetail(String whereClause, String number) {
        try {
            return database.query("calldetail", null, whereClause, new String[]{number}, null, null, null);
        } catch (Exception e) {

            if (AppUtils.debugEnabled) {
                e.printStackTrace();
            }
            if (debugEnabled) {
                Log.e("TestToAdapter", "Exception occured : " + e.getMessage());
            }
            return null;
        }
    }

    /**
     * Runs raw SQL with no arguments when arg is null, or with one bound argument otherwise. Only
     * the no-argument path catches failures and returns null; with an argument, exceptions from
     * rawQuery propagate.
     */
    public Cursor rawQueryWithArgs(String query, String arg) {
        if (debugEnabled) {
            Log.i(tag, "fetchNULLByDateSort");
        }
        if (arg == null) {
            try {
                return database.rawQuery(query, null);
            } catch (Exception e) {

                if (AppUtils.debugEnabled) {
                    e.printStackTrace();
                }
                if (debugEnabled) {
                    Log.e(tag, "Exception occured : " + e.getMessage());
                }
                return null;
            }
        }
        return database.rawQuery(query, new String[]{arg});
    }

    /**
     * Picks among three query forms: all rows when whereClause is null (whereArg is then ignored),
     * an argument-free filter when whereArg is null, or a filter with one bound ?. Only the last
     * form catches exceptions and returns null.
     */
    public Cursor queryWithSingleArgOrder(String table, String whereClause, String whereArg, String orderBy) {
        if (whereClause == null) {
            return database.query(table, null, null, null, null, null, orderBy);
        } else if (whereArg == null) {
            return database.query(table, null, whereClause, null, null, null, orderBy);
        } else {
            try {
                return database.query(table, null, whereClause, new String[]{whereArg}, null, null, orderBy);
            } catch (Exception e) {

                if (AppUtils.debugEnabled) {
                    e.printStackTrace();
                }
                if (debugEnabled) {
                    Log.e("TestToAdapter", "Exception occured : " + e.getMessage());
                }
                return null;
            }
        }
    }

    /**
     * Deletes in three cases. When both clause and args are given, it binds the args and swallows
     * failures. A clause alone deletes with no arguments. A null whereClause deletes every row,
     * even if whereArgs is non-null. Exceptions propagate in the last two cases, and the count is
     * only logged.
     */
    public void deleteRows(String table, String whereClause, String[] whereArgs) {
        int rowCount;

        if (whereArgs != null && whereClause != null) {
            try {
                rowCount = database.delete(table, whereClause, whereArgs);
            } catch (Exception e) {

                if (AppUtils.debugEnabled) {
                    e.printStackTrace();
                }
                if (debugEnabled) {
                    Log.e(tag, "Exception occured while Deleting : " + e.getMessage());
                }
                return;
            }
        } else if (whereClause != null) {
            rowCount = database.delete(table, whereClause, null);
        } else {
            rowCount = database.delete(table, null, null);
        }
        if (debugEnabled) {
            Log.e(tag, "Deleting : Data :: " + rowCount);
        }
    }

    /**
     * Queries callinfotable and always binds one empty-string argument. With a null whereClause it
     * uses its own filter, matching rows whose NAME is null or empty. A caller's whereClause must
     * therefore contain exactly one ? for the empty string to fill, and only the null-clause path
     * catches exceptions.
     */
    public Cursor queryCallInfo(String orderBy, String whereClause) {
        if (debugEnabled) {
            Log.i(tag, "fetchNULLByDateSort");
        }
        if (whereClause == null) {
            try {
                return database.query("callinfotable", null, "NAME is null or NAME = ?", new String[]{""}, null, null, orderBy);
            } catch (Exception e) {

                if (AppUtils.debugEnabled) {
                    e.printStackTrace();
                }
                if (debugEnabled) {
                    Log.e(tag, "Exception occured : " + e.getMessage());
                }
                return null;
            }
        }
        return database.query("callinfotable", null, whereClause, new String[]{""}, null, null, orderBy);
    }

    /**
     * Executes a raw query with no bound arguments and returns null when SQLite rejects it.
     */
    public Cursor selectRaw(String query) {
        if (debugEnabled) {
            Log.i(tag, "selectDIS");
        }
        try {
            return database.rawQuery(query, null);
        } catch (Exception e) {

            if (AppUtils.debugEnabled) {
                e.printStackTrace();
            }
            if (debugEnabled) {
                Log.e(tag, "Exception occured : " + e.getMessage());
            }
            return null;
        }
    }

    /**
     * Queries table with an optional single bound argument. A null whereArg runs the filter
     * unbound and lets exceptions escape, while the bound form returns null on failure.
     */
    public Cursor queryWithArg(String table, String whereClause, String whereArg) {
        if (whereArg == null)
            return database.query(table, null, whereClause, null, null, null, null);
        try {
            return database.query(table, null, whereClause, new String[]{whereArg}, null, null, null);
        } catch (Exception e) {

            if (AppUtils.debugEnabled) {
                e.printStackTrace();
            }
            if (debugEnabled) {
                Log.e("TestToAdapter", "Exception occured : " + e.getMessage());
            }
            return null;
        }
    }

    /**
     * SQLiteDatabase.insert already reports constraint and SQL errors by returning -1 rather than
     * throwing, so the catch covers other exceptions such as use of a closed database. The row id
     * is only logged, and the caller gets no result either way.
     */
    public void insertRow(String table, ContentValues values) {
        long rowId = 0;
        try {
            rowId = database.insert(table, null, values);
            if (debugEnabled) {
                Log.e(tag, "Inserting : Data" + table + "::" + rowId);
            }
        } catch (Exception e) {

            if (AppUtils.debugEnabled) {
                e.printStackTrace();
            }
            if (debugEnabled) {
                Log.e(tag, "Exception occured while Inserting : " + e.getMessage());
            }
        }
    }


    /**
     * Returns every column and row of blockcalls in storage order, or null if the query fails.
     */
    public Cursor queryAllBlockCalls() {
        if (debugEnabled) {
            Log.i(tag, "fetchAll");
        }
        try {
            return database.query("blockcalls", null, null, null, null, null, null);
        } catch (Exception e) {

            if (AppUtils.debugEnabled) {
                e.printStackTrace();
            }
            if (debugEnabled) {
                Log.e(tag, "Exception occured : " + e.getMessage());
            }
            return null;
        }
    }

    /**
     * Inserts all profiles in one transaction. setTransactionSuccessful is reached only when the
     * loop finishes, and endTransaction in finally then commits, or rolls back every row if an
     * exception escapes, for example from a null list or element. Because insert returns -1
     * instead of throwing on SQL errors, one rejected row does not roll back the rest. An empty
     * list commits nothing.
     */
    public void insertContacts(ArrayList<UserProfile> userlist) {
        database.beginTransaction();
        try {
            ContentValues cv;

            for (UserProfile item : userlist) {
                cv = new ContentValues();
                // Each column takes the value of the getter on its line, and whatever reads
                // contactTable back depends on these exact pairs, so both sides must change
                // together.
                cv.put("contact_name", item.getStreet());
                cv.put("contact_number", item.getMobile());
                cv.put("contact_type", item.getNotes());
                cv.put("contact_operator", item.getFax());
                cv.put("contact_loc", item.getCountry());
                cv.put("contact_group", item.getZipCode());
                // Boolean values are bound as 1 or 0 into the INTEGER columns contact_fav and
                // contact_archived.
                cv.put("contact_fav", item.isVerified());
                cv.put("contact_email", item.getCity());
                cv.put("contact_address", item.getEmail());
                cv.put("contact_archived", item.isEnabled());
                cv.put("contact_association", item.getNickname());
                cv.put("contact_photo", item.getWebsite());
                database.insert("contactTable", null, cv);
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

    }

    /**
     * Queries blockcalls with one bound number and an optional sortorder. where needs one ?
     * placeholder, and any failure gives null.
     */
    public Cursor queryBlockCalls(String where, String number,String sortorder) {
        try {
            return database.query("blockcalls", null, where, new String[]{number}, null, null, sortorder);
        } catch (Exception e) {

            if (AppUtils.debugEnabled) {
                e.printStackTrace();
            }
            if (debugEnabled) {
                Log.e("BlockDBProvider", "Exception occured : " + e.getMessage());
            }
            return null;
        }
    }

    /**
     * Behaves like insertRow but is fixed to blockcalls; on an error the table stays unchanged and
     * nothing is returned.
     */
    public void insertBlockCall(ContentValues values) {
        long rowId = 0;
        try {
            rowId = database.insert("blockcalls", null, values);
            if (debugEnabled) {
                Log.e(tag, "Inserting : Data" + "blockcalls" + "::" + rowId);
            }
        } catch (Exception e) {

            if (AppUtils.debugEnabled) {
                e.printStackTrace();
            }
            if (debugEnabled) {
                Log.e(tag, "Exception occured while Inserting : " + e.getMessage());
            }
        }
    }

    /**
     * Returns the number of deleted rows, or 0 when nothing matched or the clear-all path failed.
     * A null whereClause clears blockcalls, ignoring whereArgs, and catches failures; the filtered
     * delete lets exceptions propagate.
     */
    public int deleteBlockCalls(String whereClause, String[] whereArgs) {
        int rowCount = 0;
        if (whereClause == null) {
            try {
                rowCount = database.delete("blockcalls", null, null);
            } catch (Exception e) {

                if (AppUtils.debugEnabled) {
                    e.printStackTrace();
                }
                if (debugEnabled) {
                    Log.e(tag, "Exception occured while Inserting : " + e.getMessage());
                }
            }
        } else {
            rowCount = database.delete("blockcalls", whereClause, whereArgs);
        }
        if (debugEnabled) {
            Log.e(tag, "Deleting : Data :: " + rowCount);
        }
        return rowCount;
    }

    /**
     * Filters blockcalls with where, binding number only when it is non-null; only the unbound
     * path catches failures and returns null.
     */
    public Cursor queryBlockCallsWhere(String where,String number) {
        if(number == null){
            try {
                return database.query("blockcalls", null, where, null, null, null, null);
            } catch (Exception e) {

                if (AppUtils.debugEnabled) {
                    e.printStackTrace();
                }
                if (debugEnabled) {
                    Log.e("BlockDBProvider", "Exception occured : " + e.getMessage());
                }
                return null;
            }
        }else{
        return database.query("blockcalls", null, where, new String[]{number}, null, null, null);
        }
    }


    /**
     * Names the database file and schema version 4. SQLiteOpenHelper calls onCreate when the file
     * has no schema and onUpgrade when the stored version is lower than 4, both inside the first
     * getWritableDatabase call.
     */
    public class IciDbHelper extends SQLiteOpenHelper {

        public IciDbHelper(Context context) {

            // Raising this version number makes the next open run onUpgrade, which drops every
            // table.
            super(context, "icidatabase", null, 4);

            if (debugEnabled)
                Log.i(tag, "DataBaseHelper of ICI DB");
        }

        /**
         * Creates the six tables on a fresh database. Each uses an autoincrementing _id primary
         * key, and the column names here must match the strings used by the query and insert
         * methods above.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            if (debugEnabled) {
                Log.i(tag, "Oncreate ICI DB");
            }

            db.execSQL("CREATE TABLE contactTable ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,contact_name TEXT,contact_number TEXT, contact_loc TEXT, contact_group TEXT," +
                    "contact_fav INTEGER, contact_email TEXT, contact_type TEXT, contact_operator TEXT, contact_address TEXT, contact_archived INTEGER, contact_association TEXT," +
                    " contact_photo TEXT, contact_company TEXT, contact_notes TEXT, contact_bday TEXT )");

            db.execSQL("CREATE TABLE callinfotable ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,NAME TEXT, NUMBER TEXT, log_photo TEXT, log_operator TEXT," +
                    " log_association TEXT, log_geoloc TEXT, log_loc TEXT, log_usage TEXT, PLACENAME TEXT, CALLTYPE TEXT, log_simslot INTEGER, TIME TEXT," +
                    " log_read INTEGER, log_type INTEGER, log_group TEXT, log_notes TEXT )");

            db.execSQL("CREATE TABLE calldetail ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,NAME TEXT, NUMBER TEXT, recents_frqcount INTEGER, " +
                    "recents_count INTEGER, recents_usage INTEGER, CRECVNO INTEGER, CDAILNO INTEGER, DISCALLS INTEGER, CMISSNO INTEGER, SMSREC INTEGER, SMSSEN INTEGER," +
                    " CISTCALL TEXT, CLASTCALL TEXT, recents_photo TEXT, CINMINS TEXT, COUTMINS TEXT, CMAXCALL TEXT  )");

            db.execSQL("CREATE TABLE quicktb ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,qcontact_name TEXT, qcontact_place INTEGER," +
                    " qcontact_number TEXT, qcontact_association TEXT, qcontact_group TEXT, qcontact_photo TEXT  )");

            db.execSQL("CREATE TABLE sdialtb ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,scontact_name TEXT, scontact_number TEXT," +
                    " scontact_group TEXT, scontact_association TEXT, scontact_photo TEXT  )");

            db.execSQL("CREATE TABLE blockcalls ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,BNAME TEXT, BNUMBER TEXT," +
                    " BCALLTYPE TEXT, BTIME TEXT, BPHOTO TEXT  )");


        }

        /**
         * Any version change drops all six tables and rebuilds them empty through onCreate, so
         * every stored row is lost on upgrade. The drops run first so that the CREATE TABLE
         * statements, which lack IF NOT EXISTS, do not fail.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (debugEnabled) {
                Log.i(tag, "onUpgrade");
            }
            db.execSQL("DROP TABLE IF EXISTS contactTable");
            db.execSQL("DROP TABLE IF EXISTS callinfotable");
            db.execSQL("DROP TABLE IF EXISTS calldetail");
            db.execSQL("DROP TABLE IF EXISTS quicktb");
            db.execSQL("DROP TABLE IF EXISTS sdialtb");
            db.execSQL("DROP TABLE IF EXISTS blockcalls");
            onCreate(db);
        }
    }
}
