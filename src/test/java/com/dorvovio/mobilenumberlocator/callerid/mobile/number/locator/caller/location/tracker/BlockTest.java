/*
 * Robolectric tests of the block list. Numbers are blocked from the call log and from the lookup,
 * contact and caller screens, then listed and unblocked on CallLogSimpleBlock; blocked-call times
 * are shown on CallBlockNumberActivity, and the block settings are checked. The phone is filled
 * from PHONE, which holds one contact and two calls. blocked() reads the block table straight from
 * CallerDatabase as number|name rows, so tests can compare what each screen wrote. Rows written by
 * hand carry BNUMBER and, when known, BNAME; rows for a blocked call also carry BTIME and
 * BCALLTYPE.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.database.CallerDatabase;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.viewholders.CallLogViewHolder;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views.CallBlockNumberActivity;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views.CallLogBlockSettings;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views.CallLogListActivity;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views.CallLogSimpleBlock;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views.CallerContactViewActivity;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views.CallerInfoCallDetails;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views.CallerInfoNumLogs;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views.CallerSavePromptActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Blocking numbers by hand and managing the block list. */
@RunWith(RobolectricTestRunner.class)
public class BlockTest {

    /**
     * Asha's call is dated 1765000000000, and the call from the unsaved 9820098765 comes 100000 ms
     * (100 s) later. The unsaved number is therefore the newest call, row 0, and Asha's call is
     * row 1.
     */
    private static final String PHONE = "{\"contacts\":[{\"name\":\"Asha Verma\",\"number\":\"+919810012345\"}],"
            + "\"calls\":[{\"number\":\"+919810012345\",\"type\":1,\"date\":1765000000000,\"duration\":65},"
            + "{\"number\":\"9820098765\",\"type\":3,\"date\":1765000100000,\"duration\":0}]}";

    /**
     * The host starts empty so each test chooses its data: mainScreen() and the third test fill it
     * from PHONE, while the last test writes the database itself.
     */
    private final PhoneHost phone = new PhoneHost();

    /**
     * The host is filled and permissions granted before the launch, so the call log can be read
     * when the screen starts; the 3000 settle comes before any row is looked up.
     */
    private CallLogListActivity mainScreen() throws Exception {
        phone.fill(PHONE).grantAll();
        CallLogListActivity main = phone.launch(CallLogListActivity.class, new Intent());
        phone.settle(3000);
        return main;
    }

    /** Taps the row's options button, then Block in the popup (the newest call is row 0). */
    private void blockFromCallLog(Activity main, int row) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the row
        // must be on screen; with PHONE, row 0 is 9820098765 and row 1 is Asha Verma.
        RecyclerView list = main.findViewById(R.id.calllog_rcy_view);
        ((CallLogViewHolder) list.findViewHolderForAdapterPosition(row)).getOptionTypeLayout().performClick();
        phone.settle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.block_num).performClick();
        phone.settle(300);
    }

    /** Drawer item 2 of the main screen. */
    private Activity openBlockScreen(CallLogListActivity main) throws Exception {
        // Child 1 of the drawer root is its item list, and position 2 opens the block screen.
        View drawer = main.getSupportFragmentManager().findFragmentById(R.id.fragment_drawer).getView();
        ((ListView) ((ViewGroup) drawer).getChildAt(1)).performItemClick(null, 2, 2);
        phone.settle(500);
        return phone.followStarted();
    }

    /**
     * The 2000 settle comes after the click, before the caller checks the table or the screen.
     */
    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.settle(2000);
    }

    /** The rows of blockcalls, as number|name. */
    private List<String> blocked() {
        // Each call opens a new CallerDatabase and reads the cursor to its end before closing it.
        // A row with no BNAME concatenates as the text "null", as in "9820098765|null".
        Cursor c = new CallerDatabase(phone.app).queryAllBlockCalls();
        List<String> rows = new ArrayList<>();
        while (c.moveToNext())
            rows.add(c.getString(c.getColumnIndex("BNUMBER")) + "|" + c.getString(c.getColumnIndex("BNAME")));
        c.close();
        return rows;
    }

    /**
     * The 800 settle comes before the click, the 300 after it; the activity is returned so a test
     * can tap again, as the lookup toggle check does.
     */
    private Activity tap(Class<? extends Activity> screen, Intent intent, int button) {
        Activity activity = phone.launch(screen, intent);
        phone.settle(800);
        activity.findViewById(button).performClick();
        phone.settle(300);
        return activity;
    }

    @Test
    public void blockedFromTheCallLogShowsInTheBlockScreenAndUnblockAllEmptiesIt() throws Exception {
        CallLogListActivity main = mainScreen();
        // Row 1 is Asha's call, so the block carries her contact name, which the block screen then
        // lists.
        blockFromCallLog(main, 1);
        assertEquals(main.getString(R.string.contact_block), ShadowToast.getTextOfLatestToast());
        Activity block = openBlockScreen(main);
        assertTrue(block instanceof CallLogSimpleBlock);
        assertTrue(PhoneHost.screenText(block).contains("Asha Verma"));

        // unblock_all asks for confirmation first; after confirm() the table is empty and the
        // empty-list text shows.
        shadowOf(block).clickMenuItem(R.id.unblock_all);
        confirm();
        assertTrue(blocked().isEmpty());
        assertTrue(PhoneHost.screenText(block).contains("No Number is Blocked"));
    }

    @Test
    public void numberBlockedTwiceIsListedOnceAndUnblockingItRemovesEveryRow() throws Exception {
        CallLogListActivity main = mainScreen();
        // Asha is blocked twice and 9820098765 once; the block screen must still show Asha on a
        // single row.
        blockFromCallLog(main, 1);
        blockFromCallLog(main, 1);
        blockFromCallLog(main, 0);
        Activity block = openBlockScreen(main);
        List<String> screen = PhoneHost.screenText(block);
        assertEquals(1, Collections.frequency(screen, "Asha Verma"));
        assertTrue(screen.contains("9820098765"));

        // Asha's row is found by its text rather than its position.
        ListView list = block.findViewById(R.id.list_prophet);
        for (int i = 0; i < list.getChildCount(); i++)
            if (PhoneHost.screenText(list.getChildAt(i)).contains("Asha Verma"))
                list.getChildAt(i).findViewById(R.id.deletedata).performClick();
        confirm();
        assertEquals("Number Unblocked", ShadowToast.getTextOfLatestToast());
        // Unblocking Asha removes both of her rows, leaving only the unsaved number, which has no
        // name.
        assertEquals(Arrays.asList("9820098765|null"), blocked());
        screen = PhoneHost.screenText(block);
        assertFalse(screen.contains("Asha Verma"));
        assertTrue(screen.contains("9820098765"));
    }

    @Test
    public void theOtherScreensThatOfferBlockWriteTheNumberAndTheLookupToggleAlsoUnblocks() throws Exception {
        phone.fill(PHONE).grantAll();
        // For a number saved in the phone (Asha), CallerInfoNumLogs stores the contact name; for
        // an unknown number it stores none.
        tap(CallerInfoNumLogs.class, new Intent().putExtra("number", "+919810012345"), R.id.block_opt);
        tap(CallerInfoNumLogs.class, new Intent().putExtra("number", "9820044444"), R.id.block_opt);
        tap(CallerSavePromptActivity.class, new Intent().putExtra("numberToSave", "9820098765"), R.id.reject_number_save);
        tap(CallerInfoCallDetails.class, new Intent().putExtra("statusnumber", "9820011111"), R.id.reject_number);
        // The contact_association value "7" matches the contact_id extra passed to
        // CallerContactViewActivity below.
        ContentValues contact = new ContentValues();
        contact.put("contact_name", "Ravi");
        contact.put("contact_number", "9820022222");
        contact.put("contact_association", "7");
        new CallerDatabase(phone.app).getWritableDb().insert("contactTable", null, contact);
        Activity view = phone.launch(CallerContactViewActivity.class, new Intent().putExtra("contact_id", "7"));
        phone.settle(800);
        ((RecyclerView) view.findViewById(R.id.numberrcy)).getChildAt(0).findViewById(R.id.ops_block).performClick();
        // One row per screen is expected, in the order the blocks were made, with a name only
        // where a contact was known.
        assertEquals(Arrays.asList("+919810012345|Asha Verma", "9820044444|null", "9820098765|null", "9820011111|null", "9820022222|Ravi"), blocked());

        Activity lookup = tap(ContactSerachResultActivity.class, new Intent().putExtra("phonenumber", "9820033333")
                .putExtra("countryname", "IN").putExtra("countrySel", "+91"), R.id.ops_block);
        assertEquals("9820033333|null", blocked().get(5));
        // A second tap on ops_block in the lookup screen unblocks the number, so the sixth row
        // goes and five remain.
        lookup.findViewById(R.id.ops_block).performClick();
        assertEquals(5, blocked().size());
    }

    @Test
    public void blockedNumberShowsItsBlockedCallsAndTheSettingsWriteWhatTheReceiverReads() throws Exception {
        // Three rows are written: two by hand with BNUMBER only, and one logged blocked call for
        // 9820098765 that also has BTIME and BCALLTYPE.
        CallerDatabase db = new CallerDatabase(phone.app);
        ContentValues byHand = new ContentValues();
        byHand.put("BNUMBER", "9820098765");
        db.insertBlockCall(byHand);
        byHand.put("BNUMBER", "9820011111");
        db.insertBlockCall(byHand);
        ContentValues logged = new ContentValues();
        logged.put("BNUMBER", "9820098765");
        logged.put("BTIME", "1765000300000");
        logged.put("BCALLTYPE", "1");
        db.insertBlockCall(logged);
        Activity block = phone.launch(CallLogSimpleBlock.class, new Intent());
        ListView list = block.findViewById(R.id.list_prophet);
        // the row written by hand is not counted as a blocked call
        assertEquals(Arrays.asList("9820098765", "1 Call Blocked", "9820011111", "0 Call Blocked"), PhoneHost.screenText(list));

        // a number blocked by hand only has no blocked calls to list
        list.performItemClick(list.getChildAt(1), 1, 1);
        Activity times = phone.followStarted();
        assertTrue(times instanceof CallBlockNumberActivity);
        assertTrue(PhoneHost.screenText(times).contains(times.getString(R.string.no_call_block)));
        // a number with a logged blocked call lists its time
        list.performItemClick(list.getChildAt(0), 0, 0);
        times = phone.followStarted();
        // The block screen passes the number to the times screen in the mNumber extra.
        assertEquals("9820098765", times.getIntent().getStringExtra("mNumber"));
        assertEquals(1, ((ListView) times.findViewById(R.id.list_prophet)).getAdapter().getCount());
        // so does a number whose only row is a logged blocked call
        logged.put("BNUMBER", "9820055555");
        // logged is reused with only BNUMBER changed, so 9820055555 gets the same time and call
        // type.
        db.insertBlockCall(logged);
        times = phone.launch(CallBlockNumberActivity.class, new Intent().putExtra("mNumber", "9820055555"));
        assertEquals(1, ((ListView) times.findViewById(R.id.list_prophet)).getAdapter().getCount());

        // Block settings opens from the menu; its fragment is found by the tag
        // BlockSettingsFragment.
        shadowOf(block).clickMenuItem(R.id.block_settings);
        Activity settings = phone.followStarted();
        assertTrue(settings instanceof CallLogBlockSettings);
        RecyclerView prefs = ((PreferenceFragmentCompat) ((CallLogBlockSettings) settings).getSupportFragmentManager()
                .findFragmentByTag("BlockSettingsFragment")).getListView();
        // The switch row is found by its title text. block_numbers is read with a default of true,
        // so getting false proves the click stored false.
        for (int i = 0; i < prefs.getChildCount(); i++)
            if (PhoneHost.screenText(prefs.getChildAt(i)).contains("Block listed numbers"))
                prefs.getChildAt(i).performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(phone.app).getBoolean("block_numbers", true));
        // the settings screen is rebuilt on rotation
        Robolectric.buildActivity(CallLogBlockSettings.class).setup().recreate();
    }
}
