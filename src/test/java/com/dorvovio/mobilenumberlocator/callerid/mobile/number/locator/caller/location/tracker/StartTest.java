/*
 * Robolectric tests of the first start: the splash screen, its terms panel and permission request,
 * and the copy of the phone's call log into the app's CallerDatabase before the main screen. Each
 * test builds its own PhoneHost, mostly filled from PHONE, and drives the splash through clicks,
 * permission answers and lifecycle calls. Because the copy runs in the background, the tests wait
 * with settle in large steps. Results are checked in the callinfotable and calldetail tables
 * through db and place, and in whichever activity the splash started.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.database.CallerDatabase;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.storage.AppPreferences;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views.CallLogListActivity;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views.CallerInfoSplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Six calls: one from the saved contact, one missed (type 3), two with empty numbers, one with
     * a 00 international prefix, and one outgoing (type 2). There is also one SMS.
     */
    private static final String PHONE = "{\"contacts\":[{\"name\":\"Asha Verma\",\"number\":\"+919810012345\"}],"
            + "\"calls\":[{\"number\":\"+919810012345\",\"type\":1,\"date\":1765000000000,\"duration\":65},"
            + "{\"number\":\"9820098765\",\"type\":3,\"date\":1765000100000,\"duration\":0},"
            + "{\"number\":\"\",\"type\":1,\"date\":1764990000000,\"duration\":30},"
            + "{\"number\":\"\",\"type\":1,\"date\":1764985000000,\"duration\":20},"
            + "{\"number\":\"00442079460000\",\"type\":1,\"date\":1764980000000,\"duration\":40},"
            + "{\"number\":\"+19995550123\",\"type\":2,\"date\":1764970000000,\"duration\":50}],"
            + "\"sms\":[{\"address\":\"+919820098765\",\"body\":\"On my way\",\"type\":1,\"date\":1765000200000}]}";

    private CallerInfoSplashScreen splash(PhoneHost phone) {
        return phone.launch(CallerInfoSplashScreen.class, new Intent());
    }

    private static CallerDatabase db(PhoneHost phone) {
        // getWritableDb is called before the database is handed out, as every query in these tests
        // expects.
        CallerDatabase db = new CallerDatabase(phone.app);
        db.getWritableDb();
        return db;
    }

    private static String place(CallerDatabase db, String number) {
        // Fails unless the number has a row, then returns log_loc from the first matching row.
        Cursor c = db.queryWithArg("callinfotable", "NUMBER = ?", number);
        assertTrue(c.moveToFirst());
        return c.getString(c.getColumnIndexOrThrow("log_loc"));
    }

    @Test
    public void launcherLeadsThroughTermsAndPermissionsToTheMainScreen() throws Exception {
        PhoneHost phone = new PhoneHost().fill(PHONE);
        CallerInfoSplashScreen splash = splash(phone);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.accept_privacy_layout).getVisibility());
        splash.findViewById(R.id.letsbeginsplash).performClick();
        // Pressing the start button after the terms must request a set that includes
        // READ_CALL_LOG.
        assertTrue(Arrays.asList(shadowOf(splash).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_CALL_LOG));
        assertTrue(phone.answerPermissions(splash, true));
        Activity main = null;
        // Up to 20 rounds of 2000 ms of app time, stopping as soon as an activity has been
        // started.
        for (int i = 0; i < 20 && main == null; i++) { // the first-run copy runs in the background
            phone.settle(2000);
            main = phone.followStarted();
        }
        assertTrue(main instanceof CallLogListActivity);
        List<String> screen = PhoneHost.screenText(main);
        assertEquals(4, screen.stream().filter(s -> s.startsWith("[tab]")).count());
        // the phone's call log was copied into the app's database, with the place resolved
        CallerDatabase db = new CallerDatabase(phone.app);
        db.getWritableDb();
        // The leading % matches the number whether or not it carries a country prefix.
        Cursor c = db.queryWithArg("callinfotable", "NUMBER LIKE ? ", "%9810012345");
        assertTrue(c.moveToFirst());
        assertEquals("Asha Verma", c.getString(c.getColumnIndexOrThrow("NAME")));
        // each number's summary counts only its missed calls as missed, and a private caller's empty
        // number adds to no other number's summary
        Cursor received = db.queryWithArg("calldetail", "NUMBER LIKE ? ", "%9810012345");
        Cursor missed = db.queryWithArg("calldetail", "NUMBER LIKE ? ", "%9820098765");
        Cursor hidden = db.queryWithArg("calldetail", "NUMBER = ?", "");
        assertTrue(received.moveToFirst() && missed.moveToFirst() && hidden.moveToFirst());
        // The two incoming calls with empty numbers share one summary row, giving CRECVNO 2.
        assertEquals(2, hidden.getInt(hidden.getColumnIndexOrThrow("CRECVNO")));
        assertEquals(0, received.getInt(received.getColumnIndexOrThrow("CMISSNO")));
        assertEquals(1, missed.getInt(missed.getColumnIndexOrThrow("CMISSNO")));
        // a 00 prefix is read as +; a US area code not in the table leaves the place unknown
        assertEquals("London, United Kingdom", place(db, "00442079460000"));
        assertEquals("Unknown", place(db, "+19995550123"));
    }

    @Test
    public void switchingAwayAndBackDuringTheSplashCopiesTheCallLogOnce() throws Exception {
        PhoneHost phone = new PhoneHost().fill(PHONE).grantAll();
        // The terms are marked accepted in advance so the splash goes straight to loading.
        AppPreferences.getInstance(phone.app).setBoolean("p_tos_accepted", true);
        ActivityController<CallerInfoSplashScreen> splash = Robolectric.buildActivity(CallerInfoSplashScreen.class).setup();
        // A full stop and restart during loading must not start a second copy.
        splash.pause().stop().restart().start().resume();
        for (int i = 0; i < 20 && shadowOf(phone.app).peekNextStartedActivity() == null; i++)
            phone.settle(2000);
        // A further 20000 ms lets any duplicate copy finish, so the count of exactly 1 is
        // meaningful.
        phone.settle(20000);
        assertEquals(1, db(phone).queryWithArg("callinfotable", "NUMBER = ?", "9820098765").getCount());
    }

    @Test
    public void backDuringTheFirstStartWaitCopiesNothing() throws Exception {
        PhoneHost phone = new PhoneHost().fill(PHONE).grantAll();
        CallerInfoSplashScreen splash = splash(phone);
        splash.findViewById(R.id.letsbeginsplash).performClick();
        // Back is pressed straight after the start button, before any wait.
        splash.onBackPressed();
        phone.settle(20000);
        assertNull(phone.followStarted());
        // No row for the missed number means the copy never ran.
        assertEquals(0, db(phone).queryWithArg("callinfotable", "NUMBER = ?", "9820098765").getCount());
    }

    @Test
    public void termsNotAcceptedKeepsThePanelAndStartsNothing() throws Exception {
        PhoneHost phone = new PhoneHost();
        CallerInfoSplashScreen splash = splash(phone);
        // 8000 ms of app time pass without the terms being accepted.
        phone.settle(8000);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.accept_privacy_layout).getVisibility());
        assertNull(shadowOf(splash).getLastRequestedPermission());
        assertNull(phone.followStarted());
    }

    @Test
    public void refusedPermissionStopsTheLoading() throws Exception {
        PhoneHost phone = new PhoneHost();
        ActivityController<CallerInfoSplashScreen> controller = Robolectric.buildActivity(CallerInfoSplashScreen.class).setup();
        CallerInfoSplashScreen splash = controller.get();
        splash.findViewById(R.id.letsbeginsplash).performClick();
        // The permission request is denied; loading must then not start and the splash must stay
        // open.
        assertTrue(phone.answerPermissions(splash, false));
        phone.settle(8000);
        assertNull(phone.followStarted());
        assertFalse(splash.isFinishing());
        // refused for good: the phone's settings are offered, and back from them with all allowed, loading starts
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.settle(300);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(phone.app).getNextStartedActivity().getAction());
        phone.grantAll();
        // The lifecycle cycle models returning from the settings screen. With permissions now
        // granted, loading starts and the ten_twentmsg toast is shown.
        controller.pause().stop().restart().start().resume();
        assertEquals(splash.getString(R.string.ten_twentmsg), ShadowToast.getTextOfLatestToast());
    }
}
