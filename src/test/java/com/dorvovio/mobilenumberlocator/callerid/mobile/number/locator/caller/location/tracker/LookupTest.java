/*
 * Robolectric tests of number lookup: the search tab and its input checks, the online caller
 * lookup against the phone's local lookup server, and the STD and ISD code browser opened from the
 * drawer. Searches go through one helper. It types the number, presses search, follows the started
 * result screen, then waits for the shared AsyncTask pool to go idle so the lookup's answer is on
 * screen. The After hook stops the phone after each test, which also stops a lookup server a test
 * started.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.speech.RecognizerIntent;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views.CallLogListActivity;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views.CallLogSearchISDActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The number lookup: the search tab, the online caller lookup and the STD/ISD codes browser. */
@RunWith(RobolectricTestRunner.class)
public class LookupTest {

    private final PhoneHost phone = new PhoneHost().grantAll();
    private CallLogListActivity main;

    @After
    public void stop() {
        phone.stop();
    }

    /** The main screen of a phone in India, on its search tab. */
    private void searchTab() {
        // The SIM country decides how a typed number is placed; tests here assume Indian
        // numbering.
        shadowOf((TelephonyManager) phone.app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("in");
        main = phone.launch(CallLogListActivity.class, new Intent());
        ((TabLayout) main.findViewById(R.id.tablayout_op)).getTabAt(3).select();
        phone.settle(500);
    }

    /** Types the number, taps search and opens the screen the app starts once its lookup is done. */
    private Activity search(String typed) throws Exception {
        ((EditText) main.findViewById(R.id.editphone)).setText(typed);
        main.findViewById(R.id.searchbtn).performClick();
        phone.settle(500);
        // Null when the app refuses the input and starts nothing; the refusal tests assert exactly
        // that.
        Activity result = phone.followStarted();
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Waits up to 200 × 50 ms = 10 s of real time for the background lookup, then runs the
        // looper so its result is drawn.
        for (int i = 0; i < 200 && pool.getActiveCount() > 0; i++)
            Thread.sleep(50);
        phone.settle(500);
        return result;
    }

    private static String name(Activity result) {
        return ((TextView) result.findViewById(R.id.contact_name)).getText().toString();
    }

    @Test
    public void spokenKnownNumberShowsTheServersNameAndCarrier() throws Exception {
        phone.startLookupServer();
        searchTab();
        main.findViewById(R.id.voicebtn).performClick();
        // Clears the recognizer request from the application-wide queue so the later follow picks
        // up the lookup's screen instead.
        shadowOf(phone.app).getNextStartedActivity();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
        // The spoken answer comes back with a space; the extras below show it sent as the ten
        // digits alone with country IN.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("98100 12345"))));
        Activity result = search(((EditText) main.findViewById(R.id.editphone)).getText().toString());
        assertTrue(result instanceof ContactSerachResultActivity);
        assertEquals("9810012345", result.getIntent().getStringExtra("phonenumber"));
        assertEquals("IN", result.getIntent().getStringExtra("countryname"));
        List<String> screen = PhoneHost.screenText(result);
        // Passing the screen text as the message shows what was on screen when the check fails.
        assertTrue(screen.toString(), screen.containsAll(Arrays.asList("Asha Verma", "MOBILE - Airtel", "New Delhi, Connaught Place")));
    }

    @Test
    public void unknownNumberLaterSearchAndUnreachableServer() throws Exception {
        phone.startLookupServer();
        searchTab();
        // the server doesn't hold it: only the number is shown
        Activity result = search("9811099999");
        assertEquals("9811099999", ((TextView) result.findViewById(R.id.number_con)).getText().toString());
        assertEquals("", name(result));
        // a later search asks with the dial code instead of the country's ISO code
        assertEquals("Rahul Mehta", name(search("9820098765")));
        // the server is gone: the screen stays as it was, without a name
        phone.stop();
        result = search("9810012345");
        assertEquals("9810012345", ((TextView) result.findViewById(R.id.number_con)).getText().toString());
        assertEquals("", name(result));
    }

    @Test
    public void emptyMalformedOrUnplaceableNumberIsRefused() throws Exception {
        searchTab();
        // Each refusal is checked by its own toast: empty input, characters that aren't digits, a
        // number the app marks as private, and an area code the database lacks.
        assertNull(search(""));
        assertEquals(main.getString(R.string.validinput), ShadowToast.getTextOfLatestToast());
        assertNull(search("98-45x"));
        assertEquals(main.getString(R.string.validinput1), ShadowToast.getTextOfLatestToast());
        assertNull(search("5555555"));
        assertEquals(main.getString(R.string.private_number), ShadowToast.getTextOfLatestToast());
        // the picker set to the United States: an area code the database doesn't hold
        main.findViewById(R.id.countrySel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertNull(search("5550123"));
        assertEquals(main.getString(R.string.num_invalid), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawerItemZeroBrowsesStdAndIsdCodes() throws Exception {
        main = phone.launch(CallLogListActivity.class, new Intent());
        ViewGroup drawer = (ViewGroup) main.getSupportFragmentManager().findFragmentById(R.id.fragment_drawer).getView();
        ((android.widget.ListView) drawer.getChildAt(1)).performItemClick(null, 0, 0);
        phone.settle(1000);
        Activity codes = phone.followStarted();
        assertTrue(codes instanceof CallLogSearchISDActivity);
        assertTrue(PhoneHost.screenText(codes).containsAll(Arrays.asList("STD Codes", "New Delhi", "Delhi", "11")));
        // the search box filters the list the spinner shows, by name or code
        MenuItem item = ((Toolbar) codes.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search_menu);
        SearchView box = (SearchView) MenuItemCompat.getActionView(item);
        ListView list = codes.findViewById(R.id.listview_std);
        item.expandActionView();
        box.setQuery("Delhi", false);
        phone.settle(300);
        // Filtering by name leaves one row with its three texts: the place, its region and the
        // code.
        assertEquals(Arrays.asList("New Delhi", "Delhi", "11"), PhoneHost.screenText(list));
        box.setQuery("zzz", false);
        // Read without a looper run: a query matching nothing leaves the adapter empty right away.
        assertEquals(0, list.getAdapter().getCount());
        // An empty query restores the whole STD list.
        box.setQuery("", false);
        phone.settle(300);
        assertTrue(PhoneHost.screenText(list).contains("Mumbai"));
        item.collapseActionView();
        ((Spinner) codes.findViewById(R.id.spinner_toolbar)).setSelection(1);
        phone.settle(500);
        assertTrue(PhoneHost.screenText(codes).containsAll(Arrays.asList("ISD Codes", "United States", "Washington, D.C.", "1")));
        item.expandActionView();
        box.setQuery("977", false);
        phone.settle(300);
        assertEquals(Arrays.asList("Nepal", "Kathmandu", "977"), PhoneHost.screenText(list));
    }
}
