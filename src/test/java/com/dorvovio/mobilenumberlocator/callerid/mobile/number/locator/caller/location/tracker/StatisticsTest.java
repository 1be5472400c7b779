/*
 * Checks, under Robolectric, the statistics screens the app opens from its call log. Each test
 * lets the CallLogTest fixture set up, loads calls with tab.open, and follows each started
 * activity through tab.phone. It calls details before reading any figures. One number's screen is
 * reached from a row's popup menu, and the phone-wide one through the drawer and the settings hub.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.CallLog;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views.CallLogStaticsCall;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views.CallLogStaticsPhone;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views.CallerInfoCallDetails;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views.CallerInfoNumLogs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Statistics of a number and of the phone, and the missed-call summary. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    /**
     * Used as a helper object: its setUp runs through ours before each test, and the tests drive
     * its phone and main fields.
     */
    private final CallLogTest tab = new CallLogTest();

    @Before
    public void setUp() {
        tab.setUp();
    }

    /**
     * A missing id makes findViewById give null, so the call on it throws a NullPointerException.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Tab 1 is the second tab, which must be selected before its figures are read; the method
     * returns all of the screen's text.
     */
    private static List<String> details(Activity screen) {
        ((TabLayout) screen.findViewById(R.id.tab_layout)).getTabAt(1).select();
        return PhoneHost.screenText(screen);
    }

    @Test
    public void rowPopupShowsTheNumbersTalkTime() throws Exception {
        // Stores the number in its +91 form so that it matches the number the call summary is
        // launched with below.
        tab.open(CallLogTest.PHONE.replace("09810012345", "+919810012345"));
        tab.popup(1, R.id.number_statistics);
        Activity stats = tab.phone.followStarted();
        assertTrue(stats instanceof CallLogStaticsCall);
        assertEquals("Asha Verma", ((AppCompatActivity) stats).getSupportActionBar().getTitle());
        details(stats);
        // 65 s in and 120 s out, the longest 120 s
        assertEquals("3", text(stats, R.id.total_hrtxt));
        assertEquals("1", text(stats, R.id.total_incoming_mins));
        assertEquals("2", text(stats, R.id.total_outgoing_mins));
        assertEquals("2", text(stats, R.id.longest_call));
        // the call summary opened without a missed or rejected type charts the same calls
        Activity summary = tab.phone.launch(CallerInfoCallDetails.class, new Intent().putExtra("statusnumber", "+919810012345"));
        // Reads the chart's private centerText field by reflection, as the view has no getter for
        // it; every space must match, including the trailing one.
        assertEquals("2  Calls \n 0 SMS ", ReflectionHelpers.getField(summary.findViewById(R.id.chart1), "centerText"));
    }

    @Test
    public void settingsToolsOpenThePhoneStatisticsWithTheTopCallers() throws Exception {
        tab.open("{}");
        assertTrue(details(phoneStatistics()).containsAll(List.of("NA", "0 Calls", "today")));
        tab.open(CallLogTest.PHONE);
        Activity stats = phoneStatistics();
        List<String> shown = details(stats);
        // A known caller shows a name and an unknown one shows the bare number, each with points;
        // note the extra space before the second bracket. Passing the list as the message prints
        // every text if the assertion fails.
        assertTrue(shown.toString(), shown.contains("Asha Verma\n(2pts)") && shown.contains("9820098765\n (1pts)"));
        for (String type : new String[]{"All calls", "Missed", "Received", "Dialled"})
            assertEquals(type, type.equals("All calls") ? "3 Calls" : "1 Calls", shown.get(shown.indexOf(type) + 1));
        stats.findViewById(R.id.ist_rank_text).performClick();
        // Removes and returns the oldest start intent still recorded for the application.
        Intent history = shadowOf(tab.phone.app).getNextStartedActivity();
        assertEquals(CallerInfoNumLogs.class.getName(), history.getComponent().getClassName());
        assertEquals("+919810012345", history.getStringExtra("number"));
    }

    /** Drawer item 3, the settings hub, then its Tools entry "Call statistics". */
    private Activity phoneStatistics() throws Exception {
        ViewGroup drawer = (ViewGroup) tab.main.getSupportFragmentManager().findFragmentById(R.id.fragment_drawer).getView();
        ((ListView) drawer.getChildAt(1)).performItemClick(null, 3, 3);
        tab.phone.settle(500);
        AppCompatActivity hub = (AppCompatActivity) tab.phone.followStarted();
        ((PreferenceFragmentCompat) hub.getSupportFragmentManager().findFragmentById(R.id.fragment_container))
                .findPreference("open_call_statistics").performClick();
        tab.phone.settle(300);
        Activity stats = tab.phone.followStarted();
        tab.loaded();
        assertTrue(stats instanceof CallLogStaticsPhone);
        return stats;
    }

}
