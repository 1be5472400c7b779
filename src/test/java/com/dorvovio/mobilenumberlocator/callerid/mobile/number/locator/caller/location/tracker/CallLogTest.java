/*
 * Robolectric tests that drive the main screen's call log tab through a PhoneHost. The host is
 * filled from JSON with contacts and calls, given every permission, and launched. The tests then
 * check the tab's RecyclerView, the app's own tables through CallerDatabase, dialogs, and the
 * intents that rows start. setUp resets the tab's static fields first. open() launches the screen
 * and waits in loaded() until loadState reads 500 five times in a row, and row() and menu() wait
 * the same way before reading. Shadows for the geocoder and a read-only call log provider let the
 * map and no-permission paths run without a device.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.provider.CallLog;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.database.CallerDatabase;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.prefs.CallLogFragment;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.viewholders.CallLogViewHolder;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.viewholders.CategoryViewHolder;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views.CallLogListActivity;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views.CallLogMapActivity;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views.CallerInfoCallDetails;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views.CallerInfoNumLogs;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import phonedata.CallLogProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The call log tab and what its rows open: history and map. */
@RunWith(RobolectricTestRunner.class)
public class CallLogTest {

    // the tab, newest first: the rejected 0-prefixed number; Asha once, though the missed number called between
    // her two calls, logged in two forms; the missed number
    static final String PHONE = "{\"contacts\":[{\"name\":\"Asha Verma\",\"number\":\"+919810012345\"}],"
            + "\"calls\":[{\"number\":\"+919810012345\",\"type\":1,\"date\":1765000000000,\"duration\":65},"
            + "{\"number\":\"9820098765\",\"type\":3,\"date\":1765000100000,\"duration\":0},"
            + "{\"number\":\"09810012345\",\"type\":2,\"date\":1765000200000,\"duration\":120},"
            + "{\"number\":\"09831055555\",\"type\":5,\"date\":1765000300000,\"duration\":0}]}";

    /**
     * Set by open(), or by hand in the test that registers its own call log provider; JUnit makes
     * a new instance per test, so these never carry over.
     */
    PhoneHost phone;
    CallLogListActivity main;
    RecyclerView list;

    /** The tab keeps its filter, load state and hidden flag in static fields: start as a new process does. */
    @Before
    public void setUp() {
        // Static fields outlive a test in the same JVM, so a filter picked in one test would
        // otherwise still shape the next test's list.
        ReflectionHelpers.setStaticField(CallLogFragment.class, "callTypeFilter", 0);
        // 500 is the idle value loaded() waits for; a value left at 600 would make every wait run
        // to its cap.
        ReflectionHelpers.setStaticField(CallLogFragment.class, "loadState", 500);
        ReflectionHelpers.setStaticField(CallLogFragment.class, "fragmentHidden", false);
    }

    /** The main screen, whose call log tab copies the phone's new calls as it resumes. */
    void open(String data) throws Exception {
        // Data and permissions go in before the launch because the tab copies the phone's calls
        // while it resumes.
        phone = new PhoneHost().fill(data).grantAll();
        main = phone.launch(CallLogListActivity.class, new Intent());
        loaded();
        // Looked up only after the loads settle, so the helpers below read the list the tab ended
        // with.
        list = main.findViewById(R.id.calllog_rcy_view);
    }

    /** Lets the tab's background loads finish (it keeps 600 in loadState while one runs). */
    void loaded() throws InterruptedException {
        // quiet counts consecutive idle reads and drops to 0 whenever a load is seen running. i
        // caps the loop at 100 rounds, so a load that never returns to 500 ends the wait instead
        // of hanging the test.
        for (int quiet = 0, i = 0; quiet < 5 && i < 100; i++) {
            phone.settle(200);
            // A real pause, so work running off the main looper can move on between reads.
            Thread.sleep(30);
            // Any value other than 500 resets the run of idle reads to zero.
            quiet = (int) ReflectionHelpers.getStaticField(CallLogFragment.class, "loadState") == 500 ? quiet + 1 : 0;
        }
    }

    /**
     * Waits first because a reload can rebind rows. findViewHolderForAdapterPosition returns null
     * for a position that is not laid out.
     */
    CallLogViewHolder row(int position) throws InterruptedException {
        loaded();
        return (CallLogViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    private List<String> screen() {
        return PhoneHost.screenText(main);
    }

    /** Picks an item of the tab's menu in the toolbar. */
    private void menu(int id) throws InterruptedException {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        // A menu pick can start a reload, so the caller reads the list only after it ends.
        loaded();
    }

    /**
     * Always the newest dialog shown, so tests call this again after each click that opens another
     * dialog rather than keeping a reference.
     */
    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static int rows(PhoneHost phone, String table) {
        CallerDatabase db = new CallerDatabase(phone.app);
        // Opens the database before the raw query runs.
        db.getWritableDb();
        // The table name is joined into the SQL as given, so only the fixed table names the tests
        // pass belong here.
        Cursor c = db.selectRaw("SELECT * FROM " + table);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void theTabListsEachNumberOnceWithNamePlaceAndTapCallsIt() throws Exception {
        open(PHONE);
        // Four calls give three rows: the contact's +91 and 0-prefixed calls fold into one. The
        // app's call table still keeps all four calls.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(4, rows(phone, "callinfotable"));
        List<String> text = screen();
        // Each number or contact name shows with operator and circle text worked out from its
        // digits.
        assertTrue(text.toString(), text.containsAll(List.of("09831055555", "Airtel - Kolkata", "Asha Verma",
                "Airtel - Delhi", "9820098765", "Vodafone - Mumbai")));
        // Newest first: the rejected number (latest call) is at 0, the contact at 1 and the missed
        // number at 2. The tap dials the form of the contact's number from its latest call, the
        // 0-prefixed one.
        row(1).itemView.performClick();
        Intent call = shadowOf(phone.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:09810012345", call.getDataString());
    }

    @Test
    public void callsCopiedOnResumeAddToTheNumbersSummary() throws Exception {
        open(PHONE);
        // later calls from two known numbers, then a new number called in its +91 and 0 forms, and a
        // private call, which adds to no other number's summary
        phone.fill("{\"calls\":[{\"number\":\"\",\"type\":1,\"date\":1765000400000,\"duration\":45},"
                + "{\"number\":\"9820098765\",\"type\":1,\"date\":1765000500000,\"duration\":180},"
                + "{\"number\":\"09831055555\",\"type\":2,\"date\":1765000600000,\"duration\":30},"
                + "{\"number\":\"09820011111\",\"type\":2,\"date\":1765000650000,\"duration\":30},"
                + "{\"number\":\"+919820011111\",\"type\":1,\"date\":1765000700000,\"duration\":30}]}");
        // Launching again resumes the tab, which copies only the five calls added since the first
        // load.
        phone.launch(CallLogListActivity.class, new Intent());
        loaded();
        // Five summary rows: the three numbers from the first load, one row for the new number's
        // two forms, and one row with an empty number for the private call.
        assertEquals(5, rows(phone, "calldetail"));
        CallerDatabase db = new CallerDatabase(phone.app);
        db.getWritableDb();
        Cursor c = db.selectRaw("SELECT CMISSNO, CRECVNO, CINMINS, recents_count FROM calldetail WHERE NUMBER = '9820098765'");
        assertTrue(c.moveToFirst());
        // For 9820098765 the missed call from the first load and the new 180-second incoming call
        // both count. That gives one missed call, one received call, 180 in CINMINS and two
        // recents.
        assertEquals("1 1 180 2", c.getInt(0) + " " + c.getInt(1) + " " + c.getString(2) + " " + c.getInt(3));
        c.close();
        // Received calls on real numbers: the contact's first call, 9820098765's new call and the
        // new number's +91 call make 3. The private call's row is left out by NUMBER <> ''.
        c = db.selectRaw("SELECT SUM(CRECVNO) FROM calldetail WHERE NUMBER <> ''");
        assertTrue(c.moveToFirst());
        assertEquals(3, c.getInt(0));
        c.close();
    }

    @Test
    public void anEmptyLogThenFiltersAndSearch() throws Exception {
        // No calls at all, so the tab shows only its empty state.
        open("{}");
        assertTrue(screen().contains("No call logs"));
        // Opens afresh with a new host and activity; the static filter is still the default from
        // setUp.
        open(PHONE);
        menu(R.id.menu_miss_call);
        // Only the one missed call passes the missed-call filter.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(screen().contains("9820098765"));
        menu(R.id.menu_sms_send);
        // The data holds no SMS, so this filter shows the empty state.
        assertTrue(screen().contains("No call logs"));
        // Back to all calls before the unknown-only toggle, so only that toggle narrows the list.
        menu(R.id.all_con);
        menu(R.id.menu_showunknown);
        // The saved contact is hidden and the two unsaved numbers stay.
        assertEquals(2, list.getAdapter().getItemCount());
        assertFalse(screen().contains("Asha Verma"));
        // A second pick turns the toggle off again.
        menu(R.id.menu_showunknown);
        main.findViewById(R.id.search_toolbar_op).performClick();
        // The search field is the first child of the search container.
        EditText query = (EditText) ((ViewGroup) main.findViewById(R.id.custom_contact_search)).getChildAt(0);
        query.setText("asha");
        // Lower-case "asha" matches the contact's name, so matching ignores case.
        assertEquals(1, list.getAdapter().getItemCount());
        query.setText("0983");
        assertTrue(screen().contains("09831055555"));
        query.setText("zzz");
        // A search with no hits has its own message, apart from the plain empty log.
        assertTrue(screen().contains("No call logs match your search"));
    }

    @Test
    public void withSearchOpenButEmptyRowsActOnTheListShown() throws Exception {
        open(PHONE);
        main.findViewById(R.id.search_toolbar_op).performClick();
        // Tapping the avatar of row 2, the missed number, selects it while search is open.
        row(2).getContactImageLayout().performClick();
        dialog().findViewById(0).performClick(); // the row's delete choice
        // The row's delete choice opens the delete dialog with its all-logs box.
        assertTrue(dialog().findViewById(R.id.delete_alllogs) != null);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        EditText query = (EditText) ((ViewGroup) main.findViewById(R.id.custom_contact_search)).getChildAt(0);
        query.setText("asha");
        // Typing and then clearing the query brings back the full list while search stays open.
        query.setText("");
        // Row 0 dials the rejected number, so taps act on the list now shown and not on a stale
        // filtered one.
        row(0).itemView.performClick();
        assertEquals("tel:09831055555", shadowOf(phone.app).getNextStartedActivity().getDataString());
    }

    @Test
    public void groupsAreAddedShownOpenTheHistoryAndAreRemoved() throws Exception {
        open(PHONE);
        // A tap on the avatar starts selection mode.
        row(0).getContactImageLayout().performClick();
        // In selection mode a row tap adds the row to the selection instead of dialling.
        row(1).itemView.performClick();
        assertTrue(screen().contains("[button] 2 of 3 selected"));
        main.findViewById(R.id.add_group_op).performClick();
        ((EditText) dialog().findViewById(R.id.group_name)).setText("Work");
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        loaded();
        // One group row per selected number.
        assertEquals(2, rows(phone, "quicktb"));
        assertEquals("Work", row(1).getGroupName().getText().toString());

        // the tag opens the number's history: its calls under the +91 and 0 forms alike
        row(1).getGroupName().performClick();
        // The tag's tap starts the history screen, and followStarted opens it.
        Activity history = phone.followStarted();
        loaded();
        assertTrue(history instanceof CallerInfoNumLogs);
        // Both of the contact's calls, logged under the +91 and 0 forms, show in its history.
        assertEquals(2, ((RecyclerView) history.findViewById(R.id.my_recycler_view)).getAdapter().getItemCount());
        // The second label is spelled as the app shows it.
        assertTrue(PhoneHost.screenText(history).containsAll(List.of("Outgoing Call", "Recieved Call")));

        row(1).itemView.performLongClick();
        // Lets the long-press dialog with the number's tags lay out before its list is read.
        phone.settle(300);
        RecyclerView tags = dialog().findViewById(R.id.tag_group_rcy);
        ((CategoryViewHolder) tags.findViewHolderForAdapterPosition(0)).getDeleteLayout().performClick();
        loaded();
        // Deleting the tag removes one of the two group rows.
        assertEquals(1, rows(phone, "quicktb"));
        // With its tag gone, the row hides its group label.
        assertEquals(ViewGroup.GONE, row(1).getGroupLayout().getVisibility());
    }

    @Test
    public void yesterdayInTheHistoryAndTheMissedCallSummaryIsOnlyTheDayBeforeToday() throws Exception {
        // missed calls now (the summary lists those before it), yesterday, and a year before yesterday
        Calendar day = Calendar.getInstance();
        long now = day.getTimeInMillis();
        // The call made now and this one, a day back, share the missed-call number.
        day.add(Calendar.DAY_OF_YEAR, -1);
        long yesterday = day.getTimeInMillis();
        int dayOfYear = day.get(Calendar.DAY_OF_YEAR);
        day.add(Calendar.YEAR, -1);
        // Setting the day of year again after going back a year gives the same day of year a year
        // earlier, even across a leap year. A label keyed on day of year alone would call that
        // call yesterday too.
        day.set(Calendar.DAY_OF_YEAR, dayOfYear);
        String call = "{\"number\":\"9820098765\",\"type\":3,\"date\":";
        open("{\"calls\":[" + call + now + "}," + call + yesterday + "}," + call + day.getTimeInMillis() + "}]}");
        Activity history = phone.launch(CallerInfoNumLogs.class, new Intent().putExtra("number", "9820098765"));
        loaded();
        Activity missed = phone.launch(CallerInfoCallDetails.class, new Intent().putExtra("statusnumber", "9820098765").putExtra("callType", 10));
        for (Activity screen : List.of(history, missed)) {
            List<String> text = PhoneHost.screenText(screen);
            // Exactly one label per screen, so the call a year earlier must not read as yesterday.
            assertEquals(text.toString(), 1, text.stream().filter(t -> t.contains("Yesterday")).count());
        }
    }

    @Test
    public void deleteRemovesTheNumberFromThePhoneAndTheApp() throws Exception {
        open(PHONE);
        // Selects row 2, the missed number 9820098765.
        row(2).getContactImageLayout().performClick();
        main.findViewById(R.id.delete_toolbar_op).performClick();
        dialog().findViewById(R.id.delete_alllogs).performClick();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        loaded();
        assertFalse(screen().contains("9820098765"));
        assertEquals(2, list.getAdapter().getItemCount());
        // The phone's log loses that number's one call, leaving 3 of 4.
        assertEquals(3, phone.app.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null).getCount());
        assertEquals(3, rows(phone, "callinfotable"));
        // Two summary rows are left, for the contact and the rejected number.
        assertEquals(2, rows(phone, "calldetail"));

        // app logs, phone logs and history checked one by one, then phone logs unchecked
        row(0).getContactImageLayout().performClick();
        main.findViewById(R.id.delete_toolbar_op).performClick();
        // Phone logs is clicked twice and so ends unchecked; app logs and history stay checked.
        for (int box : new int[]{R.id.delete_applogs, R.id.delete_phonelogs, R.id.delete_history, R.id.delete_phonelogs})
            dialog().findViewById(box).performClick();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        loaded();
        assertEquals(2, rows(phone, "callinfotable"));
        // Its app call row and its summary row are gone.
        assertEquals(1, rows(phone, "calldetail"));
    }

    /** The phone's call log as it is without the permission to write it: a delete throws. */
    public static class ReadOnlyCallLog extends CallLogProvider {
        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Checks the permission against the provider's context, so denyPermissions on the app
            // makes a delete throw as the platform does.
            if (getContext().checkCallingOrSelfPermission("android.permission.WRITE_CALL_LOG") != PackageManager.PERMISSION_GRANTED)
                throw new SecurityException("Permission Denial: android.permission.WRITE_CALL_LOG");
            // With the permission granted, the delete goes through as usual.
            return super.delete(uri, selection, args);
        }
    }

    @Test
    public void withoutCallLogWritePermissionDeleteStillClearsTheAppsLogs() throws Exception {
        phone = new PhoneHost();
        // Registered under the call log authority before the data goes in, so the tab's later
        // delete reaches this provider.
        Robolectric.setupContentProvider(ReadOnlyCallLog.class, CallLog.AUTHORITY);
        phone.fill(PHONE).grantAll();
        // Denied after grantAll(), which would otherwise grant it again.
        shadowOf(phone.app).denyPermissions("android.permission.WRITE_CALL_LOG");
        main = phone.launch(CallLogListActivity.class, new Intent());
        loaded();
        list = main.findViewById(R.id.calllog_rcy_view);
        row(2).getContactImageLayout().performClick();
        main.findViewById(R.id.delete_toolbar_op).performClick();
        dialog().findViewById(R.id.delete_alllogs).performClick();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        loaded();
        // The phone's delete throws, yet the number still leaves the list and the app's table.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(3, rows(phone, "callinfotable"));
    }

    /** The host's geocoder: every place is found at one point. */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            Address a = new Address(Locale.ENGLISH);
            a.setLatitude(19.07);
            a.setLongitude(72.87);
            return Collections.singletonList(a);
        }
    }

    /**
     * Opens the row's options popup, picks one of its buttons, then lets the started work run.
     */
    void popup(int position, int button) throws InterruptedException {
        row(position).getOptionTypeLayout().performClick();
        dialog().findViewById(button).performClick();
        phone.settle(500);
    }

    @Test
    @Config(shadows = HostGeocoder.class)
    public void mapMarksTheCallersPlaceAndAnUnknownPlaceOnlySaysSo() throws Exception {
        // The only "]}" in PHONE ends the calls array, so a 4-digit call is appended there. Being
        // newest, it becomes row 0 and moves the contact to row 2.
        open(PHONE.replace("]}", ",{\"number\":\"1909\",\"type\":1,\"date\":1765000400000,\"duration\":5}]}"));
        // Row 2 is the contact, whose latest number is 0-prefixed.
        popup(2, R.id.google_maps);
        Activity map = phone.followStarted();
        assertTrue(map instanceof CallLogMapActivity);
        assertTrue(PhoneHost.screenText(map).toString(), PhoneHost.screenText(map).get(0).contains("Number : 09810012345"));
        // Markers are read by reflection from the map activity's googleMap field.
        List<Marker> markers = ReflectionHelpers.getField(ReflectionHelpers.getField(map, "googleMap"), "markers");
        assertEquals("Delhi", markers.get(0).getTitle().trim());
        // The position comes from the geocoder shadow above.
        assertEquals(19.07, markers.get(0).getPosition().latitude, 0.001);

        // The short number at row 0 has no known place: the popup says so and no map starts.
        popup(0, R.id.google_maps);
        assertTrue(PhoneHost.screenText(dialog().getWindow().getDecorView()).contains("Unidentified Caller"));
        assertNull(shadowOf(phone.app).getNextStartedActivity());
    }
}
