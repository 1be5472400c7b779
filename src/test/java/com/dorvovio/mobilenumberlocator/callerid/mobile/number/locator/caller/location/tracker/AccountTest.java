/*
 * Robolectric tests of the account flows: email sign-up and sign-in, log off, password reset, the
 * basic-info step, Google and Facebook failures, and account deletion. Each test drives the app's
 * screens through a PhoneHost built with grantAll(), tapping views, settling the host and
 * following each activity the app starts. The main screen's drawer header is the visible check of
 * who is signed in: "Log in or sign up" when no one is, otherwise the name and the +91 phone.
 * Firebase auth is called directly to set up accounts and to check the current user.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.cloud.CloudManager;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.storage.AppPreferences;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views.CallLogListActivity;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views.LoginScreenActivity;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own host.
     */
    private final PhoneHost phone = new PhoneHost().grantAll();

    /**
     * In the drawer fragment's root view, child 0 is the header text and child 1 is the item list;
     * header() and accountSetting() rely on this layout.
     */
    private static ViewGroup drawer(Activity main) {
        return (ViewGroup) ((AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.fragment_drawer).getView();
    }

    private static String header(Activity main) {
        return ((TextView) drawer(main).getChildAt(0)).getText().toString();
    }

    /**
     * Fills a field by id, whether the id names a TextInputLayout (its inner EditText gets the
     * text) or a plain TextView; any other view type fails the cast.
     */
    private static void type(Activity a, int id, String text) {
        View v = a.findViewById(id);
        (v instanceof TextInputLayout ? ((TextInputLayout) v).getEditText() : (TextView) v).setText(text);
    }

    /**
     * The click is followed by settle(300) so the next step reads the screen only after the host
     * has run.
     */
    private void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        phone.settle(300);
    }

    /**
     * Assumes the email form is already showing, that is, sign_with_email has been tapped.
     */
    private void signIn(Activity login, String email, String password) {
        type(login, R.id.email, email);
        type(login, R.id.password, password);
        tap(login, R.id.email_sign_in_button);
    }

    /**
     * Tapping the header starts the login screen, which followStarted() returns; the email form is
     * then opened so callers can type at once.
     */
    private LoginScreenActivity loginFromDrawer(Activity main) throws Exception {
        drawer(main).getChildAt(0).performClick();
        phone.settle(300);
        LoginScreenActivity login = (LoginScreenActivity) phone.followStarted();
        tap(login, R.id.sign_with_email);
        return login;
    }

    /** Drawer item 3, the hub's "Account and app" entry, then the given account preference. */
    private void accountSetting(Activity main, String key) throws Exception {
        ((ListView) drawer(main).getChildAt(1)).performItemClick(null, 3, 3);
        phone.settle(500);
        Activity hub = phone.followStarted();
        // The hub and the account screen both host their preferences in R.id.fragment_container,
        // so the same lookup is repeated on the second screen.
        PreferenceFragmentCompat f = (PreferenceFragmentCompat) ((AppCompatActivity) hub).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        f.findPreference("open_account_settings").performClick();
        phone.settle(300);
        Activity account = phone.followStarted();
        f = (PreferenceFragmentCompat) ((AppCompatActivity) account).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Asserts the preference is enabled first, because a disabled preference ignores
        // performClick and the test would fail later with a less clear message.
        assertTrue(f.findPreference(key).isEnabled());
        f.findPreference(key).performClick();
        phone.settle(300);
    }

    /**
     * Clicks a button (BUTTON_POSITIVE or BUTTON_NEGATIVE) on the latest dialog, which must be a
     * support AlertDialog or the cast fails.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    /**
     * This is a full round trip: sign-up shows the new user, log off clears both Firebase's user
     * and the header, and signing in again brings back the same header.
     */
    @Test
    public void registerLogOffAndLogInShowTheUserInTheDrawer() throws Exception {
        Activity main = phone.launch(CallLogListActivity.class, new Intent());
        assertEquals("Log in or sign up", header(main));
        LoginScreenActivity login = loginFromDrawer(main);
        tap(login, R.id.new_sign_up_text);
        type(login, R.id.email, "asha@example.com");
        type(login, R.id.password, "secret123");
        type(login, R.id.userName, "Asha Verma");
        type(login, R.id.userPhone, "9810012345");
        type(login, R.id.userCityview, "Mumbai");
        tap(login, R.id.email_sign_up_button);
        // Sign-up ends by starting the main screen again. The header prefixes +91 to the ten
        // digits typed, so 9810012345 is shown as +919810012345.
        main = phone.followStarted();
        assertEquals("Asha Verma\n+919810012345", header(main));

        accountSetting(main, "log_off_opt");
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // A new main screen is launched rather than followed, so its header is built after the log
        // off.
        main = phone.launch(CallLogListActivity.class, new Intent());
        assertEquals("Log in or sign up", header(main));

        signIn(loginFromDrawer(main), "asha@example.com", "secret123");
        main = phone.followStarted();
        assertEquals("Asha Verma\n+919810012345", header(main));
    }

    /**
     * Every error path here must leave no one signed in and the login screen still open.
     */
    @Test
    public void signInAndSignUpErrorsAreShown() throws Exception {
        // createUserWithEmailAndPassword also signs the new user in, so signOut follows to start
        // the login screen signed out.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ravi@example.com", "secret123");
        FirebaseAuth.getInstance().signOut();
        LoginScreenActivity login = phone.launch(LoginScreenActivity.class, new Intent());
        tap(login, R.id.sign_with_email);
        signIn(login, "nobody@example.com", "secret123");
        assertEquals("No account uses this email address", ShadowToast.getTextOfLatestToast());
        signIn(login, "ravi@example.com", "wrong-pass");
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());

        tap(login, R.id.new_sign_up_text);
        type(login, R.id.email, "ravi@example.com");
        // The email is already taken, so the password field error for "abc" shows that the form
        // checks the password before the duplicate email comes into play.
        type(login, R.id.password, "abc");
        type(login, R.id.userName, "Ravi");
        type(login, R.id.userPhone, "9820098765");
        tap(login, R.id.email_sign_up_button);
        // Field errors show on the TextInputLayout, while account errors show as toasts.
        assertEquals("This password is too short", ((TextInputLayout) login.findViewById(R.id.password)).getError().toString());
        type(login, R.id.password, "");
        tap(login, R.id.email_sign_up_button);
        assertEquals("This field is required", ((TextInputLayout) login.findViewById(R.id.password)).getError().toString());
        type(login, R.id.password, "secret456");
        tap(login, R.id.email_sign_up_button);
        assertEquals("This email address is already in use", ShadowToast.getTextOfLatestToast());
        // With no active network the next sign-up stops at the offline toast; the new email rules
        // out a duplicate-email answer as the cause.
        shadowOf((ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        type(login, R.id.email, "new@example.com");
        tap(login, R.id.email_sign_up_button);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("This needs an internet connection"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // The screen stays open for another try.
        assertFalse(login.isFinishing());
    }

    /**
     * The reset step comes first: reset_button shows the confirm_passLay panel, then
     * sendnew_button is tapped. After that, the signed-in user is taken to the basic-info form.
     */
    @Test
    public void passwordResetThenBasicInfoSavedLocally() throws Exception {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("meera@example.com", "secret123");
        FirebaseAuth.getInstance().signOut();
        LoginScreenActivity login = phone.launch(LoginScreenActivity.class, new Intent());
        tap(login, R.id.sign_with_email);
        tap(login, R.id.forget_password_text);
        type(login, R.id.reset_email, "meera@example.com");
        tap(login, R.id.reset_button);
        assertEquals(View.VISIBLE, login.findViewById(R.id.confirm_passLay).getVisibility());
        tap(login, R.id.sendnew_button);

        signIn(login, "meera@example.com", "secret123");
        // The basic-info form comes prefilled with the signed-in email.
        assertEquals("meera@example.com", ((TextInputLayout) login.findViewById(R.id.userEmail)).getEditText().getText().toString());
        type(login, R.id.userName, "Meera Iyer");
        type(login, R.id.userPhone, "9833012345");
        tap(login, R.id.submitButton);
        // The saved phone has +91 prefixed, both in the local profile and in the drawer header of
        // the main screen that follows.
        assertEquals("+919833012345", CloudManager.getInstance().getLoginHelper().loadLocalProfile().getPhone());
        assertEquals("Meera Iyer\n+919833012345", header(phone.followStarted()));
    }

    /**
     * Skipping the basic-info form still stores the signed-in email under user_email_save.
     */
    @Test
    public void skippingBasicInfoKeepsTheSavedEmail() throws Exception {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("meera@example.com", "secret123");
        FirebaseAuth.getInstance().signOut();
        LoginScreenActivity login = phone.launch(LoginScreenActivity.class, new Intent());
        tap(login, R.id.sign_with_email);
        signIn(login, "meera@example.com", "secret123");
        type(login, R.id.userPhone, "9833012345");
        tap(login, R.id.skip_basic);
        assertEquals("meera@example.com", AppPreferences.getInstance(phone.app).getString("user_email_save", null));
    }

    @Test
    public void googleAndFacebookFailuresAreShownAndSkipLeadsToTheMainScreen() throws Exception {
        LoginScreenActivity login = phone.launch(LoginScreenActivity.class, new Intent());
        tap(login, R.id.sign_in_button);
        // Google sign-in uses a start for result. Robolectric starts nothing by itself, so the hub
        // activity is built by hand and its result is fed back to the login screen.
        Intent google = shadowOf(login).getNextStartedActivityForResult().intent;
        Activity hub = Robolectric.buildActivity(SignInHubActivity.class, google).setup().get();
        shadowOf(login).receiveResult(google, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        assertEquals("Google sign-in failed: 12500", ShadowToast.getTextOfLatestToast());
        // The Facebook failure is shown in error_txt on the screen rather than as a toast.
        tap(login, R.id.fblogin);
        TextView error = login.findViewById(R.id.error_txt);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("Facebook Login is not available on this device", error.getText().toString());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // Back on the login screen asks for confirmation; the negative button skips login and
        // opens the main screen signed out.
        login.onBackPressed();
        phone.settle(300);
        answer(DialogInterface.BUTTON_NEGATIVE);
        phone.settle(300);
        assertEquals("Log in or sign up", header(phone.followStarted()));
    }

    /**
     * deactivate asks first; confirming deletes the Firebase user, so the same credentials can no
     * longer sign in.
     */
    @Test
    public void deactivateDeletesTheAccount() throws Exception {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("kiran@example.com", "secret123");
        accountSetting(phone.launch(CallLogListActivity.class, new Intent()), "deactivate");
        answer(DialogInterface.BUTTON_POSITIVE);
        phone.settle(300);
        assertEquals("Account deleted", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // The returned Task is checked at once, with no listener and no wait.
        assertFalse(FirebaseAuth.getInstance().signInWithEmailAndPassword("kiran@example.com", "secret123").isSuccessful());
    }
}
