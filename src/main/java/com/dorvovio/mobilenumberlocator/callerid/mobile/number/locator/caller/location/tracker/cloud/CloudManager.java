/*
 * Holds the cloud layer for the whole process. The first getInstance(Context) builds the
 * RemoteAPI, the preferences store and the login and account-deletion helpers, and init() then
 * prepares them once. Other classes reach shared objects through it: the helpers take the
 * RemoteAPI from getRemoteAPI(), and LoginHelper reads persisted flags through getPrefs().
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.cloud;

import android.content.Context;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.api.RemoteAPI;

public class CloudManager {

    public enum SignupStatus {
        INCOMPLETE, SKIPPED, COMPLETE
    }

    enum State {
        NULL, INIT, READY, SHUTDOWN
    }

    private static CloudManager instance;

    /**
     * Lazily creates the singleton with the first Context passed; contexts passed on later calls
     * are ignored.
     */
    public static CloudManager getInstance(Context context) {
        if (instance == null) {
            instance = new CloudManager(context);
        }
        return instance;
    }

    /**
     * Returns null until getInstance(Context) has run; the no-argument getInstance below behaves
     * the same way.
     */
    public static CloudManager peekInstance() {
        return instance;
    }

    /**
     * @return The instance created by {@link #getInstance(Context)} when the application starts.
     */
    public static CloudManager getInstance() {
        return instance;
    }

    private Context context;
    private CloudRef cloudRef;
    private RemoteAPI remoteAPI;
    private CloudPrefs prefs;
    private LoginHelper loginHelper;
    private AccountDeletionHelper accountDeletionHelper;
    private State state = State.NULL;

    /**
     * RemoteAPI must be created first because the helper constructors read it through
     * getRemoteAPI(); if it were created later they would capture null.
     */
    CloudManager(Context context) {
        this.context = context;
        remoteAPI = new RemoteAPI(context);
        loginHelper = new LoginHelper(this);
        accountDeletionHelper = new AccountDeletionHelper(this);
        cloudRef = new CloudRef(this);
        prefs = new CloudPrefs(context);
    }

    /**
     * Runs only from NULL, so repeated calls do nothing. prefs.init() comes before
     * loginHelper.load() because load reads stored flags through CloudPrefs, whose
     * SharedPreferences stays null until init.
     */
    public void init() {
        if (state == State.NULL) {
            state = State.INIT;
            prefs.init();
            remoteAPI.init();
            loginHelper.load();
            state = State.READY;
        }
    }

    public LoginHelper getLoginHelper() {
        return loginHelper;
    }

    public AccountDeletionHelper getAccountDeletionHelper() {
        return accountDeletionHelper;
    }

    public boolean isLoggedIn() {
        return remoteAPI.isLoggedIn();
    }

    public void signOut() {
        loginHelper.logout();
    }

    public String getUserId() {
        return remoteAPI.getUserId();
    }

    public int getRemoteVersionCode() {
        return remoteAPI.getRemoteVersionCode();
    }

    public boolean isVersionSupported() {
        return remoteAPI.isVersionSupported();
    }

    public boolean shouldSkipPrompts() {
        return remoteAPI.shouldSkipPrompts();
    }

    public RemoteAPI getRemoteAPI() {
        return remoteAPI;
    }

    CloudPrefs getPrefs() {
        return prefs;
    }
}
