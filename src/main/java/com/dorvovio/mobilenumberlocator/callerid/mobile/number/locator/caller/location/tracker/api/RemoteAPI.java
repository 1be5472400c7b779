package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.api;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model.ContactProfile;

import java.io.File;

/**
 * Remote API
 *  --> Authentication --> FirebaseAuth
 *  --> User Details --> FirebaseDatabase
 *  --> User Backup Details --> FirebaseStorage
 *  --> Remote Configuration for App Policy --> FirebaseRemoteConfig
 *  --> Feedback Submission --> FirebaseDatabase
 */
public class RemoteAPI {

    public interface Callback {
        void onSuccess();
        void onError(String message);
    }

    public interface AuthStateCallback {
        void onSignedIn(String uid);
        void onSignedOut();
    }

    /** @see #getLoginType() */
    public enum LoginType {
        UNDEFINED,
        EMAIL_PASSWORD,
        GOOGLE,
        FACEBOOK,
        ANONYMOUS
    }

    private android.content.Context context;

    private FirebaseAuth firebaseAuth;
    private DatabaseReference databaseRoot;
    /** @see #deleteAccount */
    private AccountRepository accountManager;

    private BackupManager backupManager;

    private RemoteConfigManager remoteConfigManager;

    private FeedbackRepository feedbackRepository;

    public RemoteAPI(Context context) {
        this.context = context;
    }

    public void init() {
        //-- FirebaseAuth --//
        firebaseAuth = FirebaseAuth.getInstance();
        databaseRoot = FirebaseDatabase.getInstance().getReference();
        accountManager = new AccountRepository(this.firebaseAuth, this.databaseRoot);
        accountManager.registerAuthStateListener();
        //-- Storage --//
        backupManager = new BackupManager(this.firebaseAuth, this.databaseRoot);
        backupManager.initStorage();
        //-- Remote Config --//
        remoteConfigManager = new RemoteConfigManager(this);
        remoteConfigManager.fetch();
        //-- Feedback Repository --//
        feedbackRepository = new FeedbackRepository(this.firebaseAuth, this.databaseRoot);
        feedbackRepository.init();
    }

    /**
     * Register a new user with email and password.
     */
    public Task<Result<String>> signUpWithEmail(String email, String password) {
        if (isNetworkUnavailable())
            return Tasks.forResult(Result.failure(Result.Code.ERR_OFFLINE));
        if (isLoggedIn())
            return Tasks.forResult(Result.failure(Result.Code.ERR_AUTH_ALREADY_LOGGED_IN));

        return accountManager.createUserWithEmail(email, password);
    }

    public Task<Result<String>> signInWithEmail(String email, String password) {
        if (isNetworkUnavailable())
            return Tasks.forResult(Result.failure(Result.Code.ERR_OFFLINE));
        if (isLoggedIn())
            return Tasks.forResult(Result.failure(Result.Code.ERR_AUTH_ALREADY_LOGGED_IN));

        return accountManager.signInWithEmail(email, password);
    }

    public Task<Result<Void>> sendPasswordResetEmail(String email) {
        if (isNetworkUnavailable())
            return Tasks.forResult(Result.failure(Result.Code.ERR_OFFLINE));
        if (isLoggedIn())
            return Tasks.forResult(Result.failure(Result.Code.ERR_AUTH_ALREADY_LOGGED_IN));

        return accountManager.sendPasswordResetEmail(email);
    }

    public Task<Result<String>> signInWithGoogle(String token) {
        if (isNetworkUnavailable())
            return Tasks.forResult(Result.failure(Result.Code.ERR_OFFLINE));
        if (isLoggedIn())
            return Tasks.forResult(Result.failure(Result.Code.ERR_AUTH_ALREADY_LOGGED_IN));

        return accountManager.signInWithGoogle(token);
    }

    /**
     * Sign in with a Facebook access token.
     */
    public Task<Result<String>> signInWithCredential(String token) {
        if (isNetworkUnavailable())
            return Tasks.forResult(Result.failure(Result.Code.ERR_OFFLINE));
        if (isLoggedIn())
            return Tasks.forResult(Result.failure(Result.Code.ERR_AUTH_ALREADY_LOGGED_IN));

        return accountManager.signInWithFacebook(token);
    }

    /**
     * Logout from any user session.
     */
    public void logout() {
        firebaseAuth.signOut();
    }

    public boolean isLoggedIn() {
        return accountManager.isLoggedIn();
    }

    /**
     * @return True if the device has no active network connection.
     */
    public boolean isNetworkUnavailable() {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm == null ||
                cm.getActiveNetworkInfo() == null ||
                !cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    public LoginType getLoginType() {
        return accountManager.getLoginType();
    }

    public String getUserId() {
        return accountManager.getUid();
    }

    public String getUserEmail() {
        return accountManager.getEmail();
    }

    public String getUserName() {
        return accountManager.getDisplayName();
    }

    public Task<Result<ContactProfile>> getUserProfile() {
        if (isLoggedIn())
            return accountManager.loadUserRecord();
        else
            return Tasks.forResult(Result.failure(Result.Code.ERR_AUTH_NOT_LOGGED_IN));
    }

    public Task<Result<Void>> updateUserProfile(ContactProfile details) {
        if (isLoggedIn())
            return accountManager.saveUserRecord(details);
        else
            return Tasks.forResult(Result.failure(Result.Code.ERR_AUTH_NOT_LOGGED_IN));
    }

    /**
     * Submit feedback or send a message.
     */
    public Task<Result<Void>> submitFeedback(String userFeedback) {
        if (isNetworkUnavailable())
            return Tasks.forResult(Result.failure(Result.Code.ERR_OFFLINE));
        if (!isLoggedIn())
            return Tasks.forResult(Result.failure(Result.Code.ERR_AUTH_NOT_LOGGED_IN));

        return feedbackRepository.submitFeedback(userFeedback);
    }

    /**
     * Delete your user account. User must be logged in.
     */
    public Task<Result<Void>> deleteAccount() {
        if (isNetworkUnavailable())
            return Tasks.forResult(Result.failure(Result.Code.ERR_OFFLINE));
        else if (isLoggedIn())
            return accountManager.deleteAccount();
        else
            return Tasks.forResult(Result.failure(Result.Code.ERR_AUTH_NOT_LOGGED_IN));
    }

    /**
     * Renews the login of an email/password user before a sensitive operation.
     */
    public Task<Result<Void>> reauthenticateWithPassword(String password) {
        if (isNetworkUnavailable())
            return Tasks.forResult(Result.failure(Result.Code.ERR_OFFLINE));
        else if (isLoggedIn())
            return accountManager.reauthenticateWithPassword(password);
        else
            return Tasks.forResult(Result.failure(Result.Code.ERR_AUTH_NOT_LOGGED_IN));
    }

    /**
     * No login type signs in by phone, so a phone number cannot renew a login.
     */
    public Task<Result<Void>> reauthenticateWithPhone(String phone) {
        return Tasks.forResult(Result.failure(Result.Code.ERR_AUTH_INVALID_TOKEN));
    }

    /**
     * Renews the login of a Google or Facebook user with a fresh token of that provider.
     */
    public Task<Result<Void>> reauthenticateWithToken(String token) {
        if (isNetworkUnavailable())
            return Tasks.forResult(Result.failure(Result.Code.ERR_OFFLINE));
        else if (!isLoggedIn())
            return Tasks.forResult(Result.failure(Result.Code.ERR_AUTH_NOT_LOGGED_IN));
        else if (getLoginType() == LoginType.GOOGLE)
            return accountManager.reauthenticateWithGoogle(token);
        else
            return accountManager.reauthenticateWithFacebook(token);
    }

    /**
     * Updates the current user display name. User must be logged in.
     */
    public Task<Result<Void>> updateDisplayName(String name) {
        if (isNetworkUnavailable())
            return Tasks.forResult(Result.failure(Result.Code.ERR_OFFLINE));
        else if (isLoggedIn())
            return accountManager.updateDisplayName(name);
        else
            return Tasks.forResult(Result.failure(Result.Code.ERR_AUTH_NOT_LOGGED_IN));
    }

    /**
     * Updates the current user's phone number. User must be logged in.
     */
    public Task<Result<Void>> updatePhoneNumber(String mobile) {
        if (isNetworkUnavailable())
            return Tasks.forResult(Result.failure(Result.Code.ERR_OFFLINE));
        else if (isLoggedIn())
            return accountManager.updatePhoneNumber(mobile);
        else
            return Tasks.forResult(Result.failure(Result.Code.ERR_AUTH_NOT_LOGGED_IN));
    }

    public Task<Result<Void>> updateEmail(String email) {
        if (isNetworkUnavailable())
            return Tasks.forResult(Result.failure(Result.Code.ERR_OFFLINE));
        else if (isLoggedIn())
            return accountManager.updateEmail(email);
        else
            return Tasks.forResult(Result.failure(Result.Code.ERR_AUTH_NOT_LOGGED_IN));
    }

    /**
     * Remote upload is disabled; always reports ERR_AUTH_NOT_LOGGED_IN.
     */
    public Task<Result<Void>> uploadBackup(File fileToBackup, BackupInfo metadata) {
        return Tasks.forResult(Result.failure(Result.Code.ERR_AUTH_NOT_LOGGED_IN));
    }

    /**
     * Remote upload is disabled; always reports ERR_AUTH_NOT_LOGGED_IN.
     */
    public Task<Result<Void>> uploadBackup(File fileToBackup) {
        return Tasks.forResult(Result.failure(Result.Code.ERR_AUTH_NOT_LOGGED_IN));
    }

    /**
     * Downloads the remote backup into the given file.
     */
    public Task<Result<Void>> downloadBackup(File destination) {
        if (isNetworkUnavailable())
            return Tasks.forResult(Result.failure(Result.Code.ERR_OFFLINE));
        else if (isLoggedIn())
            return backupManager.downloadBackup(destination);
        else
            return Tasks.forResult(Result.failure(Result.Code.ERR_AUTH_NOT_LOGGED_IN));
    }

    /**
     * @return BackupInfo containing metadata for the remote backup (if any).
     */
    public Task<Result<BackupInfo>> getBackupInfo() {
        if (isNetworkUnavailable())
            return Tasks.forResult(Result.failure(Result.Code.ERR_OFFLINE));
        else if (isLoggedIn())
            return backupManager.getBackupInfo();
        else
            return Tasks.forResult(Result.failure(Result.Code.ERR_AUTH_NOT_LOGGED_IN));
    }

    /**
     * @return Version code from the remote configuration.
     */
    public int getRemoteVersionCode() {
        return remoteConfigManager.getAppVersionCode();
    }

    /**
     * @return True if the remote version code is not newer than the current version.
     */
    public boolean isVersionSupported() {
        return remoteConfigManager.isVersionSupported();
    }

    /**
     * @return If the remote backup policy warrants only local backup.
     */
    public boolean shouldStoreLocalOnly() {
        return remoteConfigManager.shouldStoreLocalOnly();
    }

    /**
     * @return If the remote login prompt policy asks to hold back the other prompts.
     */
    public boolean shouldSkipPrompts() {
        return remoteConfigManager.shouldSkipPrompts();
    }
}
