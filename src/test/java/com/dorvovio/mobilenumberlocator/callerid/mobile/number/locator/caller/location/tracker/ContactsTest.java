/*
 * Robolectric tests of the contacts tab, the contact view, dialer prediction, speed dial slots,
 * pinning and contact groups. Each test first seeds three phone contacts and runs the contacts
 * tab's refresh, so the app's own database holds its copy before anything is checked. Background
 * work in the app runs on real threads, so helpers poll with short real sleeps and looper runs
 * until the screen shows what is expected, then assert. Row indexes in the grouped lists count the
 * letter headers: header A is row 0, its contact row 1, header B row 2, and so on up to row 5.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.database.CallerDatabase;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model.PinStorage;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model.PinnedContact;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.prefs.Settings;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.prefs.ShowContacts;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views.CallLogListActivity;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views.CallerContactViewActivity;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views.SelectContactActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The contacts tab and contact view, dialer prediction, speed dial, pins and groups. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    private final PhoneHost phone = new PhoneHost().grantAll();
    /**
     * Set by tab, which every test calls first; menu and fragment helpers read it.
     */
    private CallLogListActivity main;

    /** The main screen on a tab, after the contacts tab's update copied the phone's contacts. */
    private void tab(int index) {
        // The three contacts are added in this order, so the later contact_id "3" and the row
        // positions rely on it.
        phone.addContact("Asha Verma", "+919810012345");
        for (String address : new String[]{"asha@home.in", "asha@work.in"}) {
            ContentValues email = new ContentValues();
            // Both addresses are attached to raw contact 1, the first contact added; the contact
            // view test expects both on that contact's screen.
            email.put(ContactsContract.Data.RAW_CONTACT_ID, 1);
            email.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
            email.put(ContactsContract.CommonDataKinds.Email.ADDRESS, address);
            phone.app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, email);
        }
        phone.addContact("Bob Smith", "02226001234");
        phone.addContact("Ravi Kumar", "9820098765");
        main = phone.launch(CallLogListActivity.class, new Intent());
        select(1);
        // The refresh asks for confirmation; the copy into the app database is done once a contact
        // appears on screen.
        shadowOf(main).clickMenuItem(R.id.refresh_contacts);
        okDialog();
        assertTrue(shows(main, "Ravi Kumar"));
        select(index);
        // The dialer tab loads its predictor in the background; the test waits on its private
        // flag, because key presses before it is set would find nothing.
        if (index == 2)
            until(() -> {
                try {
                    Field loaded = DialerFragment.class.getDeclaredField("isPredictoreLoaded");
                    loaded.setAccessible(true);
                    return loaded.getBoolean(fragment(DialerFragment.class));
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            });
    }

    /** Runs the app until the condition holds (background work runs on real threads). */
    private void until(BooleanSupplier done) {
        // At most 100 rounds of 30 ms sleep plus a 100 ms looper run, about 13 s of app time; it
        // returns quietly on timeout and leaves the failure to the caller's assertion.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            LockSupport.parkNanos(30_000_000);
            phone.settle(100);
        }
    }

    private Fragment fragment(Class<?> type) {
        // Throws if no attached fragment has the type, so it must be called while that tab's
        // fragment is loaded.
        return main.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get();
    }

    private void select(int index) {
        ((TabLayout) main.findViewById(R.id.tablayout_op)).getTabAt(index).select();
        phone.settle(500);
    }

    private void okDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        phone.settle(500);
    }

    private void menu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        phone.settle(500);
    }

    /** Waits until the screen shows all the texts, then tells whether it does. */
    private boolean shows(Activity activity, String... texts) {
        until(() -> PhoneHost.screenText(activity).containsAll(Arrays.asList(texts)));
        // Checked again after waiting so the caller gets a plain boolean whether the wait ended by
        // success or by timeout.
        return PhoneHost.screenText(activity).containsAll(Arrays.asList(texts));
    }

    private void tapRow(Activity activity, int list, int row) {
        RecyclerView rows = activity.findViewById(list);
        // Rows are bound after the data arrives, so the test waits for the wanted child before
        // clicking it.
        until(() -> rows.getChildCount() > row);
        rows.getChildAt(row).performClick();
        phone.settle(500);
    }

    /** Dialer keys, pressed one at a time as a person does. */
    private RecyclerView press(int... keys) {
        for (int key : keys) {
            main.findViewById(key).performClick();
            // The 50 ms real pause gives the prediction thread time between keys, as separate key
            // presses would.
            LockSupport.parkNanos(50_000_000);
            phone.settle(300);
        }
        return main.findViewById(R.id.search_result_contact_rcy);
    }

    private String called() {
        Intent call = shadowOf(phone.app).getNextStartedActivity();
        // Fails the test unless the next started activity is a direct call, then hands back its
        // tel: URI.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        return call.getDataString();
    }

    /** A tools entry of the settings hub (drawer item 3), tapped. */
    private Activity tool(String key) throws Exception {
        // Launched without the account extra, so the hub shows its tools section.
        Settings hub = phone.launch(Settings.class, new Intent());
        ((PreferenceFragmentCompat) hub.getSupportFragmentManager().findFragmentById(R.id.fragment_container))
                .findPreference(key).performClick();
        return phone.followStarted();
    }

    /** The number's groups in quicktb, each with its place. */
    private List<String> groups(String number) {
        CallerDatabase db = new CallerDatabase(phone.app);
        // Opened for writing first so the query runs on an open database.
        db.getWritableDb();
        Cursor c = db.queryWithArg("quicktb", "qcontact_number = ?", number);
        List<String> out = new ArrayList<>();
        while (c.moveToNext())
            out.add(c.getString(c.getColumnIndex("qcontact_group")) + c.getInt(c.getColumnIndex("qcontact_place")));
        return out;
    }

    @Test
    public void contactsTabGroupsTheSyncedContactsAndOpensOne() throws Exception {
        tab(1);
        assertTrue(shows(main, "A  (1)", "Asha Verma", "B  (1)", "Bob Smith", "R  (1)"));
        // The same three contacts are regrouped by carrier and then by region, with each header
        // showing its count in parentheses.
        menu(main, R.id.operatorwise);
        assertTrue(shows(main, "Airtel  (1)", "Asha Verma", "+919810012345", "Landline  (1)"));
        menu(main, R.id.locawise);
        assertTrue(shows(main, "Delhi  (1)", "Maharashtra  (1)", "Bob Smith"));
        menu(main, R.id.add_contacts);
        assertEquals(Intent.ACTION_INSERT, shadowOf(phone.app).getNextStartedActivity().getAction());
        // Row 1 is the first contact under header A.
        tapRow(main, R.id.contact_recyclerview, 1);
        Activity view = phone.followStarted();
        assertTrue(view instanceof CallerContactViewActivity);
        assertTrue(shows(view, "Asha Verma", "+919810012345", "Airtel - Delhi", "MOBILE",
                "asha@home.in", "asha@work.in"));
    }

    @Test
    public void searchFiltersTheContactsAndSaysWhenNoneMatch() {
        tab(1);
        menu(main, R.id.seacrh_contacts);
        View search = fragment(ShowContacts.class).getView().findViewById(R.id.custom_contact_search);
        EditText query = (EditText) ((ViewGroup) search).getChildAt(0);
        query.setText("rav");
        // Waits for a name to leave the list, not for one to appear, since the matching name is on
        // screen before the filter runs.
        until(() -> !PhoneHost.screenText(main).contains("Asha Verma"));
        assertTrue(shows(main, "Ravi Kumar"));
        assertFalse(PhoneHost.screenText(main).contains("Asha Verma"));
        query.setText("zed");
        // A query matching no contact shows the empty-search message instead of a list.
        assertTrue(shows(main, main.getString(R.string.no_contact_saved_seacrh)));
    }

    @Test
    public void contactViewCallsTextsAndPinsANumberOnce() {
        tab(1);
        // Contact id "3" is the third contact added by tab.
        Activity view = phone.launch(CallerContactViewActivity.class, new Intent().putExtra("contact_id", "3"));
        assertTrue(shows(view, "Ravi Kumar", "9820098765"));
        View number = ((RecyclerView) view.findViewById(R.id.numberrcy)).getChildAt(0);
        number.performClick();
        assertEquals("tel:9820098765", called());
        number.findViewById(R.id.ops_sms).performClick();
        assertEquals("9820098765", shadowOf(phone.app).getNextStartedActivity().getStringExtra("address"));
        number.findViewById(R.id.ops_pin).performClick();
        // Pinning the same number twice must leave one pinned entry; the check reads getPhone,
        // which holds the contact's name here.
        number.findViewById(R.id.ops_pin).performClick();
        PinStorage pins = new PinStorage(phone.app);
        pins.openPrefs();
        List<PinnedContact> pinned = pins.loadPinned();
        assertEquals(1, pinned.size());
        assertEquals("Ravi Kumar", pinned.get(0).getPhone());
    }

    @Test
    public void dialerPredictsByKeypadLettersMarksTheMatchAndCallsIt() {
        tab(2);
        // On the keypad 2, 7 and 4 carry A, S and H, so the only match is the name starting "Ash",
        // with its first three letters coloured.
        RecyclerView results = press(R.id.two, R.id.seven, R.id.four);
        until(() -> results.getChildCount() > 0);
        assertEquals(1, results.getAdapter().getItemCount());
        Spanned name = (Spanned) ((TextView) results.getChildAt(0).findViewById(R.id.search_callerName)).getText();
        assertEquals("Asha Verma", name.toString());
        List<Integer> marked = new ArrayList<>();
        for (ForegroundColorSpan span : name.getSpans(0, name.length(), ForegroundColorSpan.class))
            marked.add(name.getSpanStart(span));
        marked.sort(null);
        assertEquals(Arrays.asList(0, 1, 2), marked);
        tapRow(main, R.id.search_result_contact_rcy, 0);
        // Tapping the suggestion fills in its number, so the dial key calls it.
        press(R.id.dial_num);
        assertEquals("tel:+919810012345", called());
    }

    @Test
    public void dialerPredictsByNumberFindsNoMatchAndNeedsCallPermission() {
        tab(2);
        // Digits 9, 8, 2 match the start of one stored number, and those three digits are
        // coloured.
        RecyclerView results = press(R.id.nine, R.id.eight, R.id.two);
        until(() -> results.getChildCount() > 0);
        assertEquals(1, results.getAdapter().getItemCount());
        TextView number = results.getChildAt(0).findViewById(R.id.search_callerNumber);
        assertEquals("9820098765", number.getText().toString());
        assertEquals(3, ((Spanned) number.getText()).getSpans(0, 10, ForegroundColorSpan.class).length);
        // Two more digits give 98211, which matches nothing, so the list empties.
        press(R.id.one, R.id.one);
        until(() -> results.getAdapter().getItemCount() == 0);
        assertEquals(0, results.getAdapter().getItemCount());
        // With the call permission denied, the dial key must start nothing.
        shadowOf(phone.app).denyPermissions("android.permission.CALL_PHONE");
        press(R.id.dial_num);
        assertNull(shadowOf(phone.app).getNextStartedActivity());
    }

    @Test
    public void longPressOnAnEmptySlotAssignsAContactThenCallsIt() throws Exception {
        tab(2);
        // Key one pressed and then key two long-pressed makes slot key "12" for the empty slot,
        // which the dialog offers to assign.
        press(R.id.one);
        main.findViewById(R.id.two).performLongClick();
        okDialog();
        Activity select = phone.followStarted();
        assertEquals("12", select.getIntent().getStringExtra("assign_key"));
        assertTrue(shows(select, "A  (1)", "B  (1)", "R  (1)"));
        // Row 5 is the contact under header R, after three headers and two contacts; choosing it
        // finishes the picker.
        tapRow(select, R.id.contact_recyclerview, 5);
        assertTrue(select.isFinishing());
        main.findViewById(R.id.two).performLongClick();
        // Now that the slot is taken, the same long press calls the assigned number.
        assertEquals("tel:9820098765", called());
    }

    @Test
    public void speedDialScreenListsTheSlotAssignedFromIt() throws Exception {
        tab(1);
        Activity speed = tool("open_speed_dial");
        tapRow(speed, R.id.speed_rcy, 2);
        // The third row of the speed dial list asks to assign slot key "3".
        Intent assign = shadowOf(speed).getNextStartedActivityForResult().intent;
        assertEquals("3", assign.getStringExtra("assign_key"));
        tapRow(phone.launch(SelectContactActivity.class, assign), R.id.contact_recyclerview, 1);
        // The picker's choice is saved in storage, and feeding the result back makes the speed
        // dial screen reload and list the slot with the chosen contact.
        shadowOf(speed).receiveResult(assign, Activity.RESULT_OK, new Intent());
        assertTrue(shows(speed, "3", "Asha Verma", "+919810012345"));
    }

    @Test
    public void pinningAddsToThePinnedGroupAndMovesANumberFromItsGroup() throws Exception {
        tab(1);
        Activity several = tool("open_pin_contacts");
        // Rows 1 and 3 are the contacts under headers A and B.
        tapRow(several, R.id.contact_recyclerview, 1);
        tapRow(several, R.id.contact_recyclerview, 3);
        menu(several, R.id.multi_done_contacts);
        assertTrue(several.isFinishing());
        assertEquals(Arrays.asList("Pinned1"), groups("+919810012345"));
        assertEquals(Arrays.asList("Pinned1"), groups("02226001234"));
        CallerDatabase db = new CallerDatabase(phone.app);
        db.getWritableDb();
        ContentValues family = new ContentValues();
        family.put("qcontact_number", "9820098765");
        family.put("qcontact_group", "Family");
        family.put("qcontact_place", 0);
        // The remaining number is placed in another group first, so the single pin below must move
        // it rather than add a second row.
        db.insertRow("quicktb", family);
        tapRow(tool("open_pin_contact"), R.id.contact_recyclerview, 5);
        assertEquals(Arrays.asList("Pinned1"), groups("9820098765"));

        // a stored contact without a name leaves the others listed on both screens, and the contacts tab
        // lists it under "?"
        ContentValues nameless = new ContentValues();
        // No name is put in this row, so both pickers and the contacts tab must cope with a
        // nameless entry.
        nameless.put("contact_number", "9820011111");
        nameless.put("contact_association", "9");
        db.insertRow("contactTable", nameless);
        assertTrue(shows(tool("open_pin_contacts"), "Asha Verma", "Ravi Kumar"));
        assertTrue(shows(phone.launch(SelectContactActivity.class, new Intent()), "Asha Verma", "Ravi Kumar"));
        menu(main, R.id.namewise);
        assertTrue(shows(main, "?  (1)", "Asha Verma"));
    }
}
