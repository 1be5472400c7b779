/*
 * Robolectric tests that play the phone's call-state, outgoing-call and SMS broadcasts. Each
 * broadcast goes to the one receiver the manifest names for it, and runStarted() then runs
 * whatever services the receivers started. A call is usually state(RINGING) or dial(),
 * runStarted(), logCall() as the phone writes its log, state(IDLE), runStarted(). The tests then
 * check toasts, overlay windows, notifications, the next started activity and the app's tables.
 * setUp accepts the terms and clears the static receiver state and pending numbers so tests don't
 * leak into each other. runStarted() keeps one controller per service class across calls.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.database.CallerDatabase;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.service.CallerDataInfoEntrySer;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.service.CallerDataInfoEntrySerOutGoing;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views.CallerInfoCallDetails;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views.CallerInfoNumLogs;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views.CallerSavePromptActivity;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views.SayWhyCalledActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Calls and SMS as they happen: the phone's broadcasts to the receivers, caller popups, after-call cards, blocking, SMS logging. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {

    private PhoneHost phone;
    private SharedPreferences prefs;
    /**
     * Keyed by service class so a second start reaches the live instance, as Android sends
     * onStartCommand to one running service. An entry leaves only when its service has stopped
     * itself.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> running = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        phone = new PhoneHost().grantAll();
        prefs = PreferenceManager.getDefaultSharedPreferences(phone.app);
        // Receivers act on calls only after the terms are accepted; one test turns this back off.
        prefs.edit().putBoolean("p_tos_accepted", true).commit();
        // the receiver's last state and the services' pending numbers are static: start from an idle phone
        state(TelephonyManager.EXTRA_STATE_IDLE, null);
        // The idle broadcast above may start services, so each test sees only the starts it
        // causes.
        shadowOf(phone.app).clearStartedServices();
        CallerDataInfoEntrySerOutGoing.pendingNumbers.clear();
        CallerDataInfoEntrySerOutGoing.activeServiceCount = 0;
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    /** Delivers a phone broadcast to the receivers that the app's manifest names for it. */
    private void broadcast(Intent intent) throws Exception {
        List<ResolveInfo> receivers = phone.app.getPackageManager().queryBroadcastReceivers(intent, 0);
        // Exactly one receiver must match, so a manifest change that adds or drops one fails here.
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(phone.app, intent);
        phone.settle(100);
    }

    private void state(String state, String number) throws Exception {
        // The telephony state is set to match the broadcast, since a receiver may read either one.
        shadowOf((TelephonyManager) phone.app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(
                state.equals(TelephonyManager.EXTRA_STATE_IDLE) ? TelephonyManager.CALL_STATE_IDLE
                        : state.equals(TelephonyManager.EXTRA_STATE_RINGING) ? TelephonyManager.CALL_STATE_RINGING
                        : TelephonyManager.CALL_STATE_OFFHOOK);
        Intent i = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
        // Only the ringing broadcast gets a number here; answer and hang-up broadcasts carry none.
        if (number != null)
            i.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        broadcast(i);
    }

    private void dial(String number) throws Exception {
        broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
    }

    /** Runs the services the app started as the phone does: one instance per class, destroyed once it stops itself. */
    @SuppressWarnings("unchecked")
    private List<String> runStarted() throws Exception {
        List<String> started = new ArrayList<>();
        Intent i;
        // Drains started intents in order, including any that services start during this loop.
        while ((i = shadowOf(phone.app).getNextStartedService()) != null) {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(i.getComponent().getClassName());
            started.add(cls.getSimpleName());
            // The service is created only once; later starts reuse its controller.
            if (!running.containsKey(cls))
                running.put(cls, Robolectric.buildService(cls, i).create());
            running.get(cls).withIntent(i).startCommand(0, 1);
        }
        // Lets work the services posted run before checking whether they stopped.
        phone.settle(1500);
        // Iterates over a copy so entries can be removed inside the loop.
        for (Class<?> cls : new ArrayList<>(running.keySet()))
            if (shadowOf(running.get(cls).get()).isStoppedBySelf())
                running.remove(cls).destroy();
        // Simple class names in start order, one per start, so a class started twice appears
        // twice.
        return started;
    }

    private void logCall(String number, int type, int duration) {
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, number);
        v.put(CallLog.Calls.TYPE, type);
        v.put(CallLog.Calls.DURATION, duration);
        // Written to the phone's call log provider, where the services look for the finished call.
        phone.app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
    }

    /** The call is answered, the phone writes it to its log as it ends. */
    private void hangUp(String number, int type) throws Exception {
        // Answering the call can stop or start services, such as removing a popup.
        state(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        runStarted();
        // The log entry is written before the idle broadcast so the end-of-call handling can find
        // it.
        logCall(number, type, 30);
        state(TelephonyManager.EXTRA_STATE_IDLE, null);
        runStarted();
    }

    private static String cell(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    private Cursor rows(String table, String where, String arg) {
        CallerDatabase db = new CallerDatabase(phone.app);
        db.getWritableDb();
        // The where clause may use one "?" for arg, or none with arg null.
        return db.queryWithArg(table, where, arg);
    }

    private List<View> popupWindows() {
        // The views the app added through WindowManager, which is where overlay popups go.
        return ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(
                phone.app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    @Test
    public void incomingCallPopupGoesOnAnswerAndTheSaveCardFollowsTheHangUp() throws Exception {
        phone.startLookupServer();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the online lookup answers before the looper runs on
        state(TelephonyManager.EXTRA_STATE_RINGING, "+919820098765");
        assertTrue(runStarted().contains("CallerDataInfoEntrySer"));
        // With the classic popup the caller's details come as a toast.
        Toast popup = ShadowToast.getLatestToast();
        List<String> text = PhoneHost.screenText(popup.getView());
        assertTrue(text.toString(), text.contains("Rahul Mehta") && text.contains("Vodafone - Mumbai"));

        state(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        runStarted();
        // Answering cancels the ringing popup.
        assertTrue(shadowOf(popup).isCancelled());

        logCall("+919820098765", CallLog.Calls.INCOMING_TYPE, 42);
        state(TelephonyManager.EXTRA_STATE_IDLE, null);
        runStarted();
        Cursor c = rows("callinfotable", "NUMBER = ?", "+919820098765");
        assertTrue(c.moveToFirst());
        // Only the city part of the operator and circle text is stored as the place.
        assertEquals("Mumbai", cell(c, "log_loc"));
        // Peeked, not taken, so followStarted below can still open the card.
        assertEquals("incoming", shadowOf(phone.app).peekNextStartedActivity().getStringExtra("callType"));
        Activity card = phone.followStarted();
        assertTrue(card instanceof CallerSavePromptActivity);
        text = PhoneHost.screenText(card);
        assertTrue(text.toString(), text.contains("+919820098765") && text.contains("Rahul Mehta")
                && text.contains("Vodafone - Mumbai"));

        card.findViewById(R.id.reject_number_save).performClick();
        // The card's reject button adds the number to the block list.
        assertTrue(rows("blockcalls", "BNUMBER = ?", "+919820098765").moveToFirst());
        card.findViewById(R.id.more_number).performClick();
        Intent logs = shadowOf(card).getNextStartedActivity();
        assertEquals(CallerInfoNumLogs.class.getName(), logs.getComponent().getClassName());
        assertEquals("+919820098765", logs.getStringExtra("number"));
    }

    /** The phone rings, the call ends unanswered (missed, or rejected), and the phone logs it. */
    private Activity ringUnanswered(String number, int type) throws Exception {
        state(TelephonyManager.EXTRA_STATE_RINGING, number);
        runStarted();
        logCall(number, type, 0);
        state(TelephonyManager.EXTRA_STATE_IDLE, null);
        runStarted();
        List<android.app.Notification> shown = shadowOf((NotificationManager) phone.app.getSystemService(
                Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Opens the summary screen with the intent saved in that notification's content intent, as
        // a tap would.
        return phone.launch(CallerInfoCallDetails.class,
                shadowOf(shown.get(shown.size() - 1).contentIntent).getSavedIntent());
    }

    @Test
    public void missedAndRejectedCallsPostTheNotificationThatOpensTheirSummary() throws Exception {
        List<String> text = PhoneHost.screenText(ringUnanswered("9820098765", CallLog.Calls.MISSED_TYPE));
        assertTrue(text.toString(), text.containsAll(List.of("9820098765", "Vodafone - Mumbai", "Recent missed calls")));
        assertTrue(rows("callinfotable", "NUMBER = ?", "9820098765").moveToFirst());
        // A rejected call opens the same summary with its own heading.
        assertTrue(PhoneHost.screenText(ringUnanswered("9810012345", CallLog.Calls.REJECTED_TYPE))
                .contains("Recent rejected calls"));
    }

    @Test
    public void aCallNotYetInThePhonesLogStillEndsTheService() throws Exception {
        state(TelephonyManager.EXTRA_STATE_RINGING, "+919831055555");
        runStarted();
        // The phone never logs this call, yet the service must still stop itself.
        state(TelephonyManager.EXTRA_STATE_IDLE, null);
        runStarted();
        // runStarted() destroys only services that stopped themselves, so an entry left here would
        // mean it kept running.
        assertFalse(running.containsKey(CallerDataInfoEntrySer.class));
    }

    @Test
    public void outgoingCallToAContactShowsItsWindowThenTheWhyCalledCard() throws Exception {
        phone.addContact("Asha Verma", "+919810012345");
        // The window style of popup, placed at the top for outgoing calls.
        prefs.edit().putBoolean("advanced_toast", true).putBoolean("classical_toast", false)
                .putString("toastPositionout", "Top").commit();
        dial("+919810012345");
        runStarted();
        assertEquals(1, popupWindows().size());
        View window = popupWindows().get(0);
        List<String> text = PhoneHost.screenText(window);
        assertTrue(text.toString(), text.contains("Asha Verma") && text.contains("Delhi"));
        // Only the vertical bits of gravity are compared; the horizontal bits may be anything.
        assertEquals(Gravity.TOP, ((WindowManager.LayoutParams) window.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK);

        hangUp("+919810012345", CallLog.Calls.OUTGOING_TYPE);
        // The window goes when the call ends.
        assertTrue(popupWindows().isEmpty());
        Activity card = phone.followStarted();
        assertTrue(card instanceof SayWhyCalledActivity);
        text = PhoneHost.screenText(card);
        assertTrue(text.toString(), text.contains("Asha Verma") && text.contains("+919810012345"));
        // its first option texts the number
        ((android.view.ViewGroup) card.findViewById(R.id.ycalled_recycler_view)).getChildAt(0).performClick();
        // The SMS app gets the number as its address extra.
        assertEquals("+919810012345", shadowOf(card).getNextStartedActivity().getStringExtra("address"));

        // the card is for calls made: a call from the contact gets none
        state(TelephonyManager.EXTRA_STATE_RINGING, "+919810012345");
        runStarted();
        hangUp("+919810012345", CallLog.Calls.INCOMING_TYPE);
        // No card after an incoming call from the same contact.
        assertNull(phone.followStarted());
    }

    @Test
    public void popupAndCardSwitchesAndNumbersTheServiceSkips() throws Exception {
        // Turns off the outgoing popup, both after-call cards and the operator logo, and sets the
        // incoming popup's position to the bottom.
        prefs.edit().putBoolean("advanced_toast", true).putBoolean("classical_toast", false)
                .putBoolean("outgoing_call_preference", false).putBoolean("activate_ycalled_prompt", false)
                .putBoolean("activate_prompt_contact", false).putBoolean("display_operatorlogo", false)
                .putString("toastPosition", "Bottom").commit();
        phone.addContact("Asha Verma", "+919810012345");
        dial("+919810012345");
        runStarted();
        // No window for the outgoing call, and no card after it.
        assertTrue(popupWindows().isEmpty());
        hangUp("+919810012345", CallLog.Calls.OUTGOING_TYPE);
        assertNull(phone.followStarted());

        // the outgoing switch leaves the incoming popup on, at its own position, without the operator logo
        state(TelephonyManager.EXTRA_STATE_RINGING, "+919831055555");
        runStarted();
        assertEquals(1, popupWindows().size());
        View window = popupWindows().get(0);
        assertEquals(Gravity.BOTTOM, ((WindowManager.LayoutParams) window.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK);
        // With the logo off, the window shows the default phone icon.
        assertEquals(R.drawable.phone_icon, shadowOf(((ImageView) window.findViewById(R.id.operator_imageview)).getDrawable())
                .getCreatedFromResId());
        hangUp("+919831055555", CallLog.Calls.INCOMING_TYPE);
        assertTrue(popupWindows().isEmpty());
        // The call is still logged though no card follows.
        assertTrue(rows("callinfotable", "NUMBER = ?", "+919831055555").moveToFirst());
        assertNull(phone.followStarted());

        // short and 00-prefixed numbers are skipped; a missed call does not hide the caller's next ring
        for (String number : new String[]{"12345678", "00919831055555", "+919831055555"}) {
            state(TelephonyManager.EXTRA_STATE_RINGING, number);
            runStarted();
            // The number is the failure message, so a failing case is named.
            assertEquals(number, number.startsWith("+") ? 1 : 0, popupWindows().size());
            state(TelephonyManager.EXTRA_STATE_IDLE, null);
            runStarted();
        }
        // Ringing again after the missed +91 call still shows the popup.
        state(TelephonyManager.EXTRA_STATE_RINGING, "+919831055555");
        runStarted();
        assertEquals(1, popupWindows().size());
    }

    @Test
    public void blockedNumbersAreRejectedAndLogged() throws Exception {
        // With this switch on, a blocked call is also dropped from the phone's own log.
        prefs.edit().putBoolean("no_phn_history", true).commit();
        ContentValues blocked = new ContentValues();
        // Stored without +91, yet the +91 form ringing below still matches it.
        blocked.put("BNUMBER", "9876543210");
        new CallerDatabase(phone.app).insertBlockCall(blocked);

        // the ringer is muted, then put back to vibrate, and the end-call attempt (the stand-in ends nothing) does not stop the receiver
        AudioManager audio = (AudioManager) phone.app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        state(TelephonyManager.EXTRA_STATE_RINGING, "+919876543210");
        // Read after the receiver returns: the ringer is back to vibrate.
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        // Only the blocking service starts, with no popup service.
        assertEquals(List.of("CallerBlockedInfoEntrySer"), runStarted());
        logCall("+919876543210", CallLog.Calls.INCOMING_TYPE, 0);
        // The blocked call is logged with BCALLTYPE '1'.
        Cursor c = rows("blockcalls", "BNUMBER = ? AND BCALLTYPE = '1'", "+919876543210");
        assertTrue(c.moveToFirst());
        // The call the phone logged is gone from its log.
        assertEquals(0, phone.app.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null).getCount());

        // a 140 customer-care number is silenced and nothing else starts
        state(TelephonyManager.EXTRA_STATE_IDLE, null);
        // Clears starts from the idle broadcast so the next check sees only the 140 number's.
        shadowOf(phone.app).clearStartedServices();
        state(TelephonyManager.EXTRA_STATE_RINGING, "+911401234567");
        // After +91 the number starts with 140, and no service starts for it.
        assertTrue(runStarted().isEmpty());
    }

    @Test
    public void untilTheTermsAreAcceptedACallOnlyPostsTheNotice() throws Exception {
        prefs.edit().putBoolean("p_tos_accepted", false).commit();
        state(TelephonyManager.EXTRA_STATE_RINGING, "+919831055555");
        // No service starts before the terms are accepted.
        assertTrue(runStarted().isEmpty());
        NotificationManager nm = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // One notification, the notice.
        assertEquals(1, shadowOf(nm).size());
    }

    /** SMS_RECEIVED as the phone sends it: one GSM deliver PDU from +919820098765 saying "Hi". */
    private void receiveSms() throws Exception {
        String hex = "00040C9119890290785600005221115100000002C834";
        // Two hex digits per byte make the single PDU that the broadcast carries in its pdus
        // array.
        byte[] pdu = new byte[hex.length() / 2];
        for (int k = 0; k < pdu.length; k++)
            pdu[k] = (byte) Integer.parseInt(hex.substring(2 * k, 2 * k + 2), 16);
        broadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp"));
    }

    private void sendSms(String to) {
        ContentValues v = new ContentValues();
        v.put("address", to);
        v.put("body", "On my way");
        // Sent messages go into the SMS provider's sent box with no broadcast; the rows appear
        // without any service run.
        phone.app.getContentResolver().insert(android.net.Uri.parse("content://sms/sent"), v);
    }

    @Test
    public void receivedAndSentSmsAreLoggedWithTheirPlace() throws Exception {
        receiveSms();
        assertEquals(List.of("SmsDataInfoEntrySer"), runStarted());
        // CALLTYPE '100' marks a received SMS.
        Cursor c = rows("callinfotable", "CALLTYPE = '100' AND NUMBER = ?", "+919820098765");
        assertTrue(c.moveToFirst());
        assertEquals("Mumbai", cell(c, "log_loc"));

        // A dial starts the outgoing service before the sent messages below.
        dial("+919810012345");
        runStarted();
        sendSms("+919831055555");
        // CALLTYPE '200' marks a sent SMS.
        c = rows("callinfotable", "CALLTYPE = '200' AND NUMBER = ?", "+919831055555");
        assertTrue(c.moveToFirst());
        assertEquals("Kolkata", cell(c, "log_loc"));
        // a number dialled with 00 for + is placed by its country code
        sendSms("00442079460000");
        // 00 is read as +, so the number is placed by its 44 country code.
        c = rows("callinfotable", "CALLTYPE = '200' AND NUMBER = ?", "00442079460000");
        assertTrue(c.moveToFirst());
        assertEquals("London, United Kingdom", cell(c, "log_loc"));
        // a draft is not a sent SMS
        ContentValues draft = new ContentValues();
        draft.put("address", "+919820098765");
        // Type 3 is a draft in the SMS provider.
        draft.put("type", 3);
        phone.app.getContentResolver().insert(android.net.Uri.parse("content://sms"), draft);
        // No sent-SMS row for the draft.
        assertFalse(rows("callinfotable", "CALLTYPE = '200' AND NUMBER = ?", "+919820098765").moveToFirst());
    }

    @Test
    public void smsLoggingSwitchedOffLogsNoSms() throws Exception {
        // With SMS logging off, neither received nor sent messages get a row.
        prefs.edit().putBoolean("sms_loging_preference", false).commit();
        receiveSms();
        dial("+919810012345");
        runStarted();
        sendSms("+919831055555");
        // No "?" in the clause, so the arg is null.
        assertTrue(!rows("callinfotable", "CALLTYPE IN ('100', '200')", null).moveToFirst());
    }
}
