package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.database.CallerDatabase;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views.CallLogListActivity;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views.CallerInfoSplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static final String PHONE = "{\"contacts\":[{\"name\":\"Asha Verma\",\"number\":\"+919810012345\"}],"
            + "\"calls\":[{\"number\":\"+919810012345\",\"type\":1,\"date\":1765000000000,\"duration\":65},"
            + "{\"number\":\"9820098765\",\"type\":3,\"date\":1765000100000,\"duration\":0}],"
            + "\"sms\":[{\"address\":\"+919820098765\",\"body\":\"On my way\",\"type\":1,\"date\":1765000200000}]}";

    private CallerInfoSplashScreen splash(PhoneHost phone) {
        return phone.launch(CallerInfoSplashScreen.class, new Intent());
    }

    @Test
    public void launcherLeadsThroughTermsAndPermissionsToTheMainScreen() throws Exception {
        PhoneHost phone = new PhoneHost().fill(PHONE);
        CallerInfoSplashScreen splash = splash(phone);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.accept_privacy_layout).getVisibility());
        splash.findViewById(R.id.letsbeginsplash).performClick();
        assertTrue(phone.answerPermissions(splash, true));
        Activity main = null;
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
        Cursor c = db.queryWithArg("callinfotable", "NUMBER LIKE ? ", "%9810012345");
        assertTrue(c.moveToFirst());
        assertEquals("Asha Verma", c.getString(c.getColumnIndexOrThrow("NAME")));
        // each number's summary counts only its missed calls as missed
        Cursor received = db.queryWithArg("calldetail", "NUMBER LIKE ? ", "%9810012345");
        Cursor missed = db.queryWithArg("calldetail", "NUMBER LIKE ? ", "%9820098765");
        assertTrue(received.moveToFirst() && missed.moveToFirst());
        assertEquals(0, received.getInt(received.getColumnIndexOrThrow("CMISSNO")));
        assertEquals(1, missed.getInt(missed.getColumnIndexOrThrow("CMISSNO")));
    }

    @Test
    public void termsNotAcceptedKeepsThePanelAndStartsNothing() throws Exception {
        PhoneHost phone = new PhoneHost();
        CallerInfoSplashScreen splash = splash(phone);
        phone.settle(8000);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.accept_privacy_layout).getVisibility());
        assertNull(shadowOf(splash).getLastRequestedPermission());
        assertNull(phone.followStarted());
    }

    @Test
    public void refusedPermissionStopsTheLoading() throws Exception {
        PhoneHost phone = new PhoneHost();
        CallerInfoSplashScreen splash = splash(phone);
        splash.findViewById(R.id.letsbeginsplash).performClick();
        assertTrue(phone.answerPermissions(splash, false));
        phone.settle(8000);
        assertNull(phone.followStarted());
        assertFalse(splash.isFinishing());
    }
}
