/*
 * Builds a simulated phone around Robolectric's application for the app's tests. The constructor
 * clears cached singletons, re-runs the application's onCreate and registers the content providers
 * listed in PhoneData.PROVIDERS. After that, fill and addContact write contacts, calls and
 * messages through the app's ContentResolver. Tests then drive the app with launch, followStarted,
 * answerPermissions and settle, where settle advances the main looper in 100 ms steps of the app's
 * clock. screenText walks the visible view tree into labelled strings. The lookup server started
 * by startLookupServer keeps running until stop is called.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import lookupserver.LookupServer;
import phonedata.PhoneData;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's part, for the start command and the tests: the stand-in providers of contacts, call
 * log and SMS, filled from phone data; the permission dialog answered; the looper and background
 * work run; activities that the app starts launched; the visible screen read as text.
 */
public class PhoneHost {

    /**
     * Granted together by grantAll, while answerPermissions grants only what the activity itself
     * requested, which need not match this list.
     */
    public static final String[] PERMISSIONS = {
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE",
            "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS",
            "android.permission.READ_SMS", "android.permission.RECEIVE_SMS",
            "android.permission.READ_CALL_LOG", "android.permission.WRITE_CALL_LOG",
            "android.permission.PROCESS_OUTGOING_CALLS", "android.permission.CALL_PHONE"};

    /**
     * The application of the current Robolectric test; every resolver, preference and shadow call
     * in this class goes through it.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null until startLookupServer runs, which is why stop checks it before stopping.
     */
    private LookupServer lookupServer;
    /**
     * The last permission request already answered. Robolectric keeps reporting the latest
     * request, so comparing against this keeps one dialog from being answered twice.
     */
    private ShadowActivity.PermissionsRequest answered;

    /** Singletons that outlive a test in Robolectric's sandbox, bound to the previous test's app. */
    private static final String[] SINGLETONS = {
            "com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.storage.AppPreferences",
            "com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.cloud.CloudManager",
            "com.google.firebase.auth.FirebaseAuth", "com.google.firebase.database.FirebaseDatabase",
            "com.google.firebase.remoteconfig.FirebaseRemoteConfig", "com.google.firebase.storage.FirebaseStorage"};

    /**
     * Order matters here. The singleton fields are cleared before app.onCreate, so nothing
     * onCreate builds can reach the previous test's objects through them. Providers are registered
     * afterwards, so fill can insert into them.
     */
    public PhoneHost() {
        try {
            for (String name : SINGLETONS) {
                // Each listed class must declare a static field named instance, which is set to
                // null through reflection.
                java.lang.reflect.Field f = Class.forName(name).getDeclaredField("instance");
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            // A renamed class or field makes construction fail at once instead of leaving the old
            // object in place.
            throw new IllegalStateException(e);
        }
        app.onCreate();
        // Registers each provider class under its authority key, so resolver inserts for that
        // authority reach it.
        for (Map.Entry<String, Class<? extends ContentProvider>> e : PhoneData.PROVIDERS.entrySet())
            Robolectric.setupContentProvider(e.getValue(), e.getKey());
    }

    /** Fills the phone's contacts, call log and SMS from phone data (see phone-data.json). */
    public PhoneHost fill(String json) throws Exception {
        // Each of the three arrays is optional: optJSONArray gives null for a missing key and the
        // loop condition then skips that array, so "{}" fills nothing. Within an entry, fields
        // read with getString, getInt or getLong are required and throw when absent.
        JSONObject data = new JSONObject(json);
        ContentResolver resolver = app.getContentResolver();
        JSONArray contacts = data.optJSONArray("contacts");
        for (int i = 0; contacts != null && i < contacts.length(); i++) {
            JSONObject c = contacts.getJSONObject(i);
            // Each contact goes through addContact, which turns it into one raw contact plus a
            // name row and a phone row.
            addContact(c.getString("name"), c.getString("number"));
        }
        JSONArray calls = data.optJSONArray("calls");
        for (int i = 0; calls != null && i < calls.length(); i++) {
            JSONObject c = calls.getJSONObject(i);
            ContentValues v = new ContentValues();
            v.put(CallLog.Calls.NUMBER, c.getString("number"));
            v.put(CallLog.Calls.TYPE, c.getInt("type"));
            v.put(CallLog.Calls.DATE, c.getLong("date"));
            // Duration is the only optional call field; optInt gives 0 when it is missing.
            v.put(CallLog.Calls.DURATION, c.optInt("duration"));
            resolver.insert(CallLog.Calls.CONTENT_URI, v);
        }
        JSONArray sms = data.optJSONArray("sms");
        for (int i = 0; sms != null && i < sms.length(); i++) {
            JSONObject s = sms.getJSONObject(i);
            ContentValues v = new ContentValues();
            v.put("address", s.getString("address"));
            v.put("body", s.getString("body"));
            v.put("type", s.getInt("type"));
            v.put("date", s.getLong("date"));
            resolver.insert(Uri.parse("content://sms"), v);
        }
        return this;
    }

    public PhoneHost fill(Path file) throws Exception {
        // Reads the whole file as UTF-8 and hands it to the string form, so the same format rules
        // apply.
        return fill(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    public void addContact(String name, String number) {
        ContentResolver resolver = app.getContentResolver();
        // The raw contact is inserted empty only to obtain its id from the last segment of the
        // returned URI; for example, .../raw_contacts/7 gives 7. Both data rows are then linked to
        // it through RAW_CONTACT_ID.
        Uri raw = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
        long id = Long.parseLong(raw.getLastPathSegment());
        ContentValues n = new ContentValues();
        n.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        n.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        n.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
        resolver.insert(ContactsContract.Data.CONTENT_URI, n);
        ContentValues p = new ContentValues();
        p.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        p.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        p.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        // Every number added here is stored with the mobile phone type.
        p.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        resolver.insert(ContactsContract.Data.CONTENT_URI, p);
    }

    /** Starts the lookup server stand-in on a free port and points the app's setting at it. */
    public PhoneHost startLookupServer() throws Exception {
        // Port 0 lets the system choose a free port. The server's baseUrl is then written with
        // commit, which is synchronous, so the preference is in place before the test launches
        // anything.
        lookupServer = LookupServer.start(0, LookupServer.DEFAULT_DIRECTORY);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("lookup_server_url", lookupServer.baseUrl()).commit();
        return this;
    }

    public void stop() {
        if (lookupServer != null)
            lookupServer.stop();
    }

    /** The permissions granted beforehand, as after an earlier Allow. */
    public PhoneHost grantAll() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        return this;
    }

    /** Answers the permission dialog of the activity, if it asked, as the phone does on Allow or Deny. */
    public boolean answerPermissions(Activity activity, boolean allow) {
        // Returns false when no request was made or the latest one was already answered, so
        // repeated calls have no further effect.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered)
            return false;
        answered = request;
        // One result per requested permission, all granted or all denied; for example, two
        // requested permissions with allow false give {DENIED, DENIED}.
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++)
            results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        if (allow)
            shadowOf(app).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    /** Runs the main looper and lets background work finish, for up to the given time of the app's clock. */
    public void settle(long millis) {
        // Steps of 100 ms of app time, each followed by a 5 ms real sleep so background threads
        // can progress. The step count rounds up: settle(250) runs steps at t = 0, 100 and 200,
        // which is 300 ms of app time.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early and skips the final idle.
                return;
            }
        }
        // Runs whatever is due now without moving the clock any further.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup takes the activity through create, start and resume, then settle(200) lets posted
        // work run before the instance is returned.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        settle(200);
        return controller.get();
    }

    /** Launches the next activity that the app started (as the phone would), or returns null. */
    @SuppressWarnings("unchecked")
    public Activity followStarted() throws Exception {
        // Takes the next started intent off the application's queue, so each started activity is
        // followed only once. An empty queue, or an intent with no component (action-only), gives
        // null.
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null || next.getComponent() == null)
            return null;
        // The class named in the intent is loaded and launched with that same intent, so its
        // extras reach the new activity.
        return launch((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
    }

    /** The texts a person sees on the activity: each shown text view, button and tab. */
    public static List<String> screenText(Activity activity) {
        // Walks from the window's decor view, so everything in the window is covered.
        return screenText(activity.getWindow().getDecorView());
    }

    public static List<String> screenText(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    /**
     * Depth-first walk in child order. A view that is not VISIBLE, including an INVISIBLE one, is
     * skipped together with all its children.
     */
    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        // A TabLayout gives one "[tab] " entry per tab and its children are not walked, so each
        // tab label appears only once.
        if (view instanceof TabLayout) {
            TabLayout tabs = (TabLayout) view;
            for (int i = 0; i < tabs.getTabCount(); i++)
                out.add("[tab] " + tabs.getTabAt(i).getText());
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Null and empty texts are dropped. Buttons, being TextViews, get a "[button] "
            // prefix; an OK button gives "[button] OK".
            if (text != null && text.length() > 0)
                out.add((view instanceof android.widget.Button ? "[button] " : "") + text);
        }
        // Children are visited after the view's own text, so a parent's text comes before its
        // children's.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }
}
