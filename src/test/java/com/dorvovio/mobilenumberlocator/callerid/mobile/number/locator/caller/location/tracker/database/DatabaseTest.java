/*
 * Checks, under Robolectric, the app's two database helpers, using the application context. The
 * code database answers ISD, STD and series lookups, both on first opening and after a close and
 * reopen. The caller database stores one row and reads it back. Each helper is opened with
 * getWritableDb before any query.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void codesDatabaseAnswersIsdAndStdFromTheAsset() {
        StateCodeDatabase db = new StateCodeDatabase(context);
        db.getWritableDb();
        // queryWithArg binds its one argument to the single ? in the selection, here looking up
        // code 44.
        Cursor isd = db.queryWithArg("isdcode", "isdcode = ? ", "44");
        assertTrue(isd.moveToFirst());
        assertEquals("United Kingdom", isd.getString(isd.getColumnIndexOrThrow("country")));
        assertEquals("London", isd.getString(isd.getColumnIndexOrThrow("capital")));
        Cursor std = db.queryWithArg("stdcode", "code = ? ", "22");
        assertTrue(std.moveToFirst());
        assertEquals("Mumbai", std.getString(std.getColumnIndexOrThrow("city")));
        assertEquals("Maharashtra", std.getString(std.getColumnIndexOrThrow("state")));
        // An unknown code gives an empty cursor, so moveToFirst returns false rather than
        // throwing.
        assertFalse(db.queryWithArg("stdcode", "code = ? ", "99999").moveToFirst());
        db.close();
        // opened again, the installed copy still answers
        db.getWritableDb();
        // Series 9810 is the prefix of the number 9810012345 used in the caller test.
        Cursor series = db.queryWithArg("msccodes", "series = ? ", "9810");
        assertTrue(series.moveToFirst());
        assertEquals("Delhi", series.getString(series.getColumnIndexOrThrow("telecomcircle")));
    }

    @Test
    public void callerDatabaseStoresAndReadsACallRow() {
        CallerDatabase db = new CallerDatabase(context);
        db.getWritableDb();
        ContentValues row = new ContentValues();
        // Every value goes in as a string, and TIME is read back as the same string.
        row.put("NUMBER", "9810012345");
        row.put("NAME", "Asha");
        row.put("PLACENAME", "1700000000000");
        row.put("CALLTYPE", "1");
        row.put("TIME", "65");
        db.insertRow("callinfotable", row);
        Cursor c = db.queryWithArg("callinfotable", "NUMBER = ? ", "9810012345");
        assertTrue(c.moveToFirst());
        assertEquals("Asha", c.getString(c.getColumnIndexOrThrow("NAME")));
        assertEquals("65", c.getString(c.getColumnIndexOrThrow("TIME")));
        // One insert gives exactly one matching row, so no other row with this number existed
        // before the insert.
        assertEquals(1, c.getCount());
        db.close();
    }
}
