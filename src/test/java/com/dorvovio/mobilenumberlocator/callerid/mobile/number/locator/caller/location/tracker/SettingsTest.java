/*
 * Robolectric tests that drive the app's settings screens as a user would, then check the effect
 * where it is used: the incoming and outgoing caller popups, the main screen's theme and the
 * speech test. Each test instance gets one PhoneHost with all permissions granted. The helpers tap
 * a preference row, pick a list item or press OK in the latest AlertDialog, each followed by
 * settle so posted work completes. popup starts a caller service with an incoming_number extra and
 * returns the latest toast. The dialog helpers always act on the most recent dialog, so steps must
 * follow the order in which dialogs open.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.prefs.Settings;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.service.CallerDataInfoEntrySer;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.service.CallerDataInfoEntrySerOutGoing;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.storage.AppPreferences;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views.*;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Built per test instance, so every test method gets fresh providers and cleared singletons,
     * with all permissions already granted.
     */
    final PhoneHost phone = new PhoneHost().grantAll();

    /**
     * Finds the key in the PreferenceFragmentCompat hosted in fragment_container. The cast fails
     * if another fragment is there, and an unknown key gives null, so the caller then fails on it.
     */
    static Preference pref(AppCompatActivity screen, String key) {
        return ((PreferenceFragmentCompat) screen.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container)).findPreference(key);
    }

    /** What a tap on the preference's row does. */
    Activity tap(AppCompatActivity screen, String key) throws Exception {
        // performClick runs the preference's own click handling and settle(300) lets any dialog or
        // intent appear. followStarted then gives the launched activity, or null when the tap only
        // opened a dialog.
        pref(screen, key).performClick();
        phone.settle(300);
        return phone.followStarted();
    }

    static AlertDialog dialog() {
        // Robolectric's most recently shown dialog, cast to the support-library AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    void choose(int item) {
        ListView list = dialog().getListView();
        // The row view is built from the adapter, so the click carries a real view, with item
        // serving as both position and id; choose(3) selects the fourth row.
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        phone.settle(300);
    }

    void ok() {
        // The settle afterwards lets whatever the button started take effect before the test's
        // next step.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.settle(300);
    }

    /** Taps an item of the main screen's drawer. */
    static void drawer(CallLogListActivity main, int item) {
        // The drawer fragment's root must hold its ListView as the second child. The click passes
        // a null view, so the listener works from the position alone.
        ViewGroup root = (ViewGroup) main.getSupportFragmentManager().findFragmentById(R.id.fragment_drawer).getView();
        ((ListView) root.getChildAt(1)).performItemClick(null, item, item);
    }

    /** The caller popup for a ringing or dialled number. */
    Toast popup(Class<? extends CallerDataInfoEntrySerOutGoing> service, String number) {
        // Creates the service and sends it one start command (flags 0, start id 1) carrying the
        // number. The latest toast is read after settle, so if the service shows none, an earlier
        // toast may be returned.
        Robolectric.buildService(service, new Intent().putExtra("incoming_number", number)).create().startCommand(0, 1);
        phone.settle(300);
        return ShadowToast.getLatestToast();
    }

    @Test
    public void drawerSettingsReachEverySettingsScreen() throws Exception {
        CallLogListActivity main = phone.launch(CallLogListActivity.class, new Intent());
        // Index 3 of the drawer opens the settings hub.
        drawer(main, 3);
        phone.settle(500);
        Settings hub = (Settings) phone.followStarted();
        // keys and screens are parallel arrays: the i-th key must open the i-th screen. For
        // example, open_account_settings opens another Settings instance.
        String[] keys = {"open_info_settings", "open_theme_settings", "open_voice_settings", "open_block_settings",
                "open_more_settings", "open_permissions", "open_account_settings", "open_speed_dial", "open_call_statistics"};
        Class<?>[] screens = {CallLogSettingActivity.class, CallerInfoThemeSettings.class, CallLogTtsSettings.class,
                CallLogBlockSettings.class, CallerMoreSettings.class, PremissionReqActivity.class, Settings.class,
                SpeedDailActivity.class, CallLogStaticsPhone.class};
        Activity[] opened = new Activity[keys.length];
        for (int i = 0; i < keys.length; i++)
            assertEquals(screens[i], (opened[i] = tap(hub, keys[i])).getClass());
        ((ListView) opened[4].findViewById(R.id.moredrawer_options)).performItemClick(null, 1, 1);
        // Item 1 in the list of the screen opened at index 4 (the more-settings screen) must also
        // lead to the theme screen.
        assertEquals(CallerInfoThemeSettings.class, phone.followStarted().getClass());
        // Three preferences on the voice screen must each open their own activity.
        AppCompatActivity voice = (AppCompatActivity) opened[2];
        assertEquals(CallLogVolumePreference.class, tap(voice, "what_to_speak").getClass());
        assertEquals(CallLogProfilePreference.class, tap(voice, "ringer_profile").getClass());
        assertEquals(CallLogTtsSettingsTest.class, tap(voice, "speech_test").getClass());
    }

    @Test
    public void permissionScreenGoesOnToTheCallLogOnceAllowed() throws Exception {
        // all allowed already (by hand in the phone's settings): Allow goes on
        phone.launch(PremissionReqActivity.class, new Intent()).findViewById(R.id.allow_permissions).performClick();
        // Permissions are already granted by the field initialiser, so Allow must start the call
        // log screen.
        assertEquals(CallLogListActivity.class.getName(), shadowOf(phone.app).getNextStartedActivity().getComponent().getClassName());
        // refused for good: the phone's settings are offered, and back from them with all allowed, it goes on
        shadowOf(phone.app).denyPermissions(AppUtils.requiredPermissions);
        // A controller is kept so the same screen can be paused and resumed later in the test.
        ActivityController<PremissionReqActivity> screen = Robolectric.buildActivity(PremissionReqActivity.class).setup();
        screen.get().findViewById(R.id.allow_permissions).performClick();
        // The request is denied. The test then expects a dialog whose OK opens the app details
        // settings screen.
        assertTrue(phone.answerPermissions(screen.get(), false));
        ok();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(phone.app).getNextStartedActivity().getAction());
        phone.grantAll();
        // Pause then resume models coming back from the settings; with permissions now granted,
        // resuming must start the call log screen.
        screen.pause().resume();
        assertEquals(CallLogListActivity.class.getName(), shadowOf(phone.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chosenPositionsMoveTheIncomingAndOutgoingPopups() throws Exception {
        AppCompatActivity screen = phone.launch(CallLogSettingActivity.class, new Intent());
        tap(screen, "toastPosition");
        // Incoming position item 0, which the assertions below expect to mean top with no offset.
        choose(0);
        tap(screen, "toastPositionout");
        // Outgoing position item 3 opens a slider, where progress 40 is read as 40 percent of the
        // screen height.
        choose(3);
        ((SeekBar) dialog().findViewById(R.id.slider_callerpos)).setProgress(40);
        ok();
        Toast in = popup(CallerDataInfoEntrySer.class, "+919810070001");
        assertEquals(Gravity.TOP | Gravity.FILL_HORIZONTAL, in.getGravity());
        assertEquals(0, in.getYOffset());
        Toast out = popup(CallerDataInfoEntrySerOutGoing.class, "9820070002");
        assertEquals(Gravity.TOP | Gravity.FILL_HORIZONTAL, out.getGravity());
        // Integer arithmetic: for a screen 800 px high, 800 * 40 / 100 gives an offset of 320.
        assertEquals(screen.getResources().getDisplayMetrics().heightPixels * 40 / 100, out.getYOffset());
    }

    @Test
    public void advancedPopupWaitsForTheOverlayPermissionAndHasNoCustomPosition() throws Exception {
        AppCompatActivity screen = phone.launch(CallLogSettingActivity.class, new Intent());
        CheckBoxPreference advanced = (CheckBoxPreference) pref(screen, "advanced_toast");
        tap(screen, "advanced_toast");
        // The tap alone leaves the box unchecked; OK in the dialog first sends the overlay
        // permission request.
        assertFalse(advanced.isChecked());
        ok();
        Intent request = shadowOf(phone.app).getNextStartedActivity();
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", request.getAction());
        // With overlays allowed and RESULT_OK delivered for that same request, advanced must
        // become checked and classical unchecked.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(advanced.isChecked());
        assertFalse(((CheckBoxPreference) pref(screen, "classical_toast")).isChecked());
        tap(screen, "toastPosition");
        choose(3);
        // Choosing a custom position while advanced is on is refused with a toast whose text
        // begins "Not Supported".
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Not Supported"));
        popup(CallerDataInfoEntrySer.class, "+919810070003");
        // The count stays at 1, the refusal toast, so the advanced popup is not a toast. Instead,
        // a window holding customtoastmessageincoming must be added through the window manager.
        assertEquals(1, ShadowToast.shownToastCount());
        ShadowWindowManagerImpl windows = Shadow.extract(phone.app.getSystemService(Context.WINDOW_SERVICE));
        assertTrue(windows.getViews().stream().anyMatch(v -> v.findViewById(R.id.customtoastmessageincoming) != null));
    }

    @Test
    public void chosenThemeAndPopupColoursAreTheOnesUsedNext() throws Exception {
        CallerInfoThemeSettings screen = phone.launch(CallerInfoThemeSettings.class, new Intent());
        screen.findViewById(R.id.caller_log_theme_action).performClick();
        ((RecyclerView) screen.findViewById(R.id.theme_recy)).findViewHolderForAdapterPosition(1).itemView.performClick();
        screen.findViewById(R.id.apply_theme).performClick();
        ok();
        assertTrue(screen.isFinishing());
        // One call is filled so that the main screen gets a row carrying operator_imageview.
        phone.fill("{\"calls\":[{\"number\":\"+919810044444\",\"type\":1,\"date\":1765000000000}]}");
        CallLogListActivity main = phone.launch(CallLogListActivity.class, new Intent());
        // Polls up to 100 times, each round settling 100 ms of app time and sleeping 50 ms of real
        // time, until the row appears.
        for (int i = 0; i < 100 && main.findViewById(R.id.operator_imageview) == null; i++) {
            phone.settle(100);
            Thread.sleep(50); // the call log is copied in the background
        }
        TypedValue primary = new TypedValue();
        main.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(phone.app.getResources().getColor(R.color.redPrimaryColor), primary.data);
        assertEquals(View.VISIBLE, main.findViewById(R.id.operator_imageview).getVisibility());

        screen = phone.launch(CallerInfoThemeSettings.class, new Intent());
        screen.findViewById(R.id.choose_color).performClick();
        // Colour item 6 must become the popup background value asserted below.
        choose(6);
        ok();
        screen.findViewById(R.id.text_color).performClick();
        // Text colour item 0 must map to primary_text_light.
        choose(0);
        View card = popup(CallerDataInfoEntrySer.class, "+919810070004").getView();
        assertEquals(0xFF4CAF50, ((ColorDrawable) card.findViewById(R.id.customtoastmessageincoming).getBackground()).getColor());
        assertEquals(phone.app.getResources().getColor(R.color.primary_text_light),
                ((TextView) card.findViewById(R.id.callType)).getCurrentTextColor());
        // Removes theme_select and applies the theme again, so the chosen theme is not left in
        // place after this test.
        AppPreferences.getInstance(phone.app).remove("theme_select");
        AppUtils.applyTheme(phone.app);
    }

    @Test
    public void testScreenSpeaksWithTheSavedRatePitchAndVolume() throws Exception {
        AppCompatActivity voice = phone.launch(CallLogTtsSettings.class, new Intent());
        tap(voice, "volume_settings");
        ((SeekBar) dialog().findViewById(R.id.slider_callerpos)).setProgress(6);
        ok();
        tap(voice, "speech_rate_key");
        // Rate item 3 must give a rate of 150, and pitch item 0 a pitch of 50, in the engine's
        // parameters.
        choose(3);
        tap(voice, "speech_pitch_key");
        choose(0);
        Activity test = tap(voice, "speech_test");
        test.findViewById(R.id.check_settings).performClick();
        phone.settle(500);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("This is a Sound Test. Are You Able to Hear Properly", shadowOf(tts).getLastSpokenText());
        // mParams is a private field of TextToSpeech, so it is read by reflection.
        Bundle params = ReflectionHelpers.getField(tts, "mParams");
        assertEquals(150, params.getInt("rate"));
        assertEquals(50, params.getInt("pitch"));
        assertEquals(6, ((AudioManager) phone.app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
        // left for a moment and back, the screen speaks again with the same engine
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(test);
        // Pause and resume run through instrumentation without recreating the activity, so the
        // same engine must speak again and must not have been shut down.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(test);
        // Cleared so the next assertion proves a fresh utterance rather than the earlier one.
        shadowOf(tts).clearLastSpokenText();
        test.findViewById(R.id.check_settings).performClick();
        phone.settle(500);
        assertEquals("This is a Sound Test. Are You Able to Hear Properly", shadowOf(tts).getLastSpokenText());
        assertFalse(shadowOf(tts).isShutdown());

        // turned, the screen is re-created and its volume dialog still shows the stored level
        voice = Robolectric.buildActivity(CallLogTtsSettings.class).setup().recreate().get();
        tap(voice, "volume_settings");
        assertEquals(6, ((SeekBar) dialog().findViewById(R.id.slider_callerpos)).getProgress());
    }
}
