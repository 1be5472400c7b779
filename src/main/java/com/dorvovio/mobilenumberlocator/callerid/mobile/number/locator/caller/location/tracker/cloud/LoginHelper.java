/*
 * Runs the sign-in and profile-completion flow as a state machine. start() resolves whether a user
 * is logged in; log-in or sign-up then leads to a basic-info check, and the flow ends in COMPLETE.
 * The profile lives either only in CloudPrefs under a per-user key or on the server, as chosen by
 * storeLocalOnly, which load() reads from RemoteAPI. Two persisted values survive restarts, the
 * signup status and whether basic info exists, and each is written only when it changes. Progress
 * and errors go to a weakly held LoginListener, which must be set before start().
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.cloud;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.api.RemoteAPI;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.api.Result;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model.ContactProfile;

import java.lang.ref.WeakReference;
import java.util.Map;

public class LoginHelper {

    /**
     * Resting states (NEED_LOGIN_OR_SIGNUP, NEED_PASSWORD_RESET_CONFIRMATION, NEED_BASIC_INFO)
     * wait for a caller action. The -ING states are in progress and are what handleError rolls
     * back from. Several past-tense states chain on automatically in setState.
     */
    public enum State {
        INIT, CHECKING_LOGIN, NEED_LOGIN_OR_SIGNUP, SIGNING_UP, LOGGING_IN,
        SIGNED_UP, LOGGED_IN, SENDING_PASSWORD_RESET_EMAIL, SENT_PASSWORD_RESET_EMAIL,
        NEED_PASSWORD_RESET_CONFIRMATION, CONFIRMING_PASSWORD_RESET, CONFIRMED_PASSWORD_RESET,
        CHECKING_BASIC_INFO, NEED_BASIC_INFO, GOT_BASIC_INFO, UPDATING_BASIC_INFO, UPDATED_BASIC_INFO,
        COMPLETE
    }

    public interface LoginListener {
        void onStateChanged(State state);
        void onError(Result.Code err, State state);
    }

    private CloudManager cloudManager;
    private RemoteAPI remoteAPI;
    private WeakReference<LoginListener> listener;
    private State state;
    private boolean hasBasicInfo;
    private CloudManager.SignupStatus signupStatus = CloudManager.SignupStatus.INCOMPLETE;
    /**
     * Starts at -1. It is set to 1 after sign-up, or when the fetched profile is empty, and to 0
     * for a non-empty profile; the value from checkBasicInfo replaces the 0 set on email log-in.
     */
    private int loginSource = -1;
    private ContactProfile profile;
    /**
     * Defaults to true until load() replaces it with the RemoteAPI setting.
     */
    private boolean storeLocalOnly = true;

    public LoginHelper(CloudManager cloudManager) {
        this.cloudManager = cloudManager;
        this.remoteAPI = cloudManager.getRemoteAPI();
        state = State.INIT;
        profile = new ContactProfile();
    }

    /**
     * Called from CloudManager.init() after prefs are ready. The stored status must be one of the
     * SignupStatus names, or valueOf throws. A logged-out user is forced back to INCOMPLETE, which
     * is persisted if it differs.
     */
    void load() {
        hasBasicInfo = cloudManager.getPrefs().getInt("info_basic", 0) == 1;
        signupStatus = CloudManager.SignupStatus.valueOf(cloudManager.getPrefs().getString("login_status", CloudManager.SignupStatus.INCOMPLETE.toString()));
        if (!cloudManager.isLoggedIn()) setSignupStatus(CloudManager.SignupStatus.INCOMPLETE);
        storeLocalOnly = remoteAPI.shouldStoreLocalOnly();
    }

    void logout() {
        remoteAPI.logout();
        setSignupStatus(CloudManager.SignupStatus.INCOMPLETE);
    }

    private void notifyState() {
        LoginListener l = listener.get();
        if (l != null) l.onStateChanged(state);
    }

    void notifyError(Result.Code err) {
        LoginListener l = listener.get();
        if (l != null) l.onError(err, state);
    }

    /**
     * Notifies only when the state changes, then applies the automatic follow-up, recursively.
     * Example after sign-up: UPDATED_BASIC_INFO leads to COMPLETE, and COMPLETE persists status
     * COMPLETE if the profile has name and phone, otherwise SKIPPED.
     */
    private void setState(State s) {
        State old = state;
        state = s;
        if (old != state) {
            notifyState();
        }
        switch (s) {
            case INIT: resolveLoginState(); break;
            case SIGNED_UP: loginSource = 1; setState(State.NEED_BASIC_INFO); break;
            case LOGGED_IN: checkBasicInfo(); break;
            case SENT_PASSWORD_RESET_EMAIL: setState(State.NEED_PASSWORD_RESET_CONFIRMATION); break;
            case CONFIRMED_PASSWORD_RESET: setState(State.NEED_LOGIN_OR_SIGNUP); break;
            case GOT_BASIC_INFO:
            case UPDATED_BASIC_INFO: setState(State.COMPLETE); break;
            case COMPLETE:
                // COMPLETE also refreshes the persisted basic-info flag from the current profile,
                // so finishing with an incomplete profile stores info_basic 0 and status SKIPPED.
                if (setHasBasicInfo(profile.hasNameAndPhone())) {
                    setSignupStatus(CloudManager.SignupStatus.COMPLETE);
                } else {
                    setSignupStatus(CloudManager.SignupStatus.SKIPPED);
                }
                break;
        }
    }

    /**
     * Reports the error with the in-progress state, then rolls back silently to the resting state
     * to retry from; a failed profile fetch, for example, leaves LOGGED_IN. States not listed keep
     * their value.
     */
    private void handleError(Result.Code err) {
        notifyError(err);
        switch (state) {
            case SIGNING_UP: case LOGGING_IN: state = State.NEED_LOGIN_OR_SIGNUP; break;
            case SENDING_PASSWORD_RESET_EMAIL: state = State.NEED_LOGIN_OR_SIGNUP; break;
            case CONFIRMING_PASSWORD_RESET: state = State.NEED_PASSWORD_RESET_CONFIRMATION; break;
            case CHECKING_BASIC_INFO: state = State.LOGGED_IN; break;
            case UPDATING_BASIC_INFO: state = State.NEED_BASIC_INFO; break;
        }
    }

    /**
     * Writes the prefs key only when the status actually changes, so repeated calls with the same
     * value cause no write.
     */
    private void setSignupStatus(CloudManager.SignupStatus status) {
        CloudManager.SignupStatus old = signupStatus;
        signupStatus = status;
        if (old != signupStatus) {
            cloudManager.getPrefs().saveString("login_status", status.toString());
        }
    }

    /**
     * Persists the flag as 1 or 0 under info_basic, which load() reads back. It returns the new
     * flag so callers can branch on it.
     */
    private boolean setHasBasicInfo(boolean has) {
        boolean old = hasBasicInfo;
        hasBasicInfo = has;
        if (old != hasBasicInfo) {
            cloudManager.getPrefs().saveInt("info_basic", has ? 1 : 0);
        }
        return hasBasicInfo;
    }

    /**
     * Only fills gaps: a name or email already in the profile is kept, and the account's values
     * are used otherwise.
     */
    private ContactProfile fillProfile(final ContactProfile profile) {
        return profile
                .setNameIfEmpty(remoteAPI.getUserName())
                .setEmailIfEmpty(remoteAPI.getUserEmail());
    }

    private void resolveLoginState() {
        if (state != State.INIT) return;
        if (remoteAPI.isLoggedIn()) {
            setState(State.LOGGED_IN);
        } else {
            setState(State.NEED_LOGIN_OR_SIGNUP);
        }
    }

    /**
     * The guard always holds, because setState's follow-up for LOGGED_IN is the only caller. The
     * local branch finishes synchronously. The remote branch first sets profile to an
     * account-filled blank, so getProfile() has a value while the fetch is pending.
     */
    private void checkBasicInfo() {
        if (state != State.LOGGED_IN) return;
        setState(State.CHECKING_BASIC_INFO);
        if (storeLocalOnly) {
            // Records this user id in the info_uids map before reading the per-user profile.
            markUid();
            profile = new ContactProfile(cloudManager.getPrefs().getMap(LoginHelper.this.getLocalInfoKey()));
            loginSource = profile.isEmpty() ? 1 : 0;
            fillProfile(profile);
            if (setHasBasicInfo(profile.hasNameAndPhone())) {
                setState(State.GOT_BASIC_INFO);
            } else setState(State.NEED_BASIC_INFO);
        } else {
            profile = fillProfile(new ContactProfile());
            remoteAPI.getUserProfile()
                    .addOnCompleteListener(new OnCompleteListener<Result<ContactProfile>>() {
                        @Override
                        public void onComplete(Task<Result<ContactProfile>> task) {
                            Result<ContactProfile> res = task.getResult();
                            if (res.isSuccess()) {
                                profile = res.getValue();
                                loginSource = profile.isEmpty() ? 1 : 0;
                                fillProfile(profile);
                                if (setHasBasicInfo(profile.hasNameAndPhone())) {
                                    setState(State.GOT_BASIC_INFO);
                                } else setState(State.NEED_BASIC_INFO);
                            } else {
                                // A missing profile record is treated as a new user, giving
                                // loginSource 1 and NEED_BASIC_INFO rather than an error.
                                if (res.getCode() == Result.Code.ERR_DB_DOES_NOT_EXIST) {
                                    loginSource = 1;
                                    setState(State.NEED_BASIC_INFO);
                                } else {
                                    handleError(res.getCode());
                                }
                            }
                        }
                    });
        }
    }

    public void setListener(LoginListener l) {
        listener = new WeakReference<>(l);
    }

    public void start() {
        setState(State.INIT);
    }

    /**
     * Copies the email into the profile whatever the state. From NEED_LOGIN_OR_SIGNUP it creates
     * the account, stores the profile locally and remotely, and ends in COMPLETE. From
     * NEED_BASIC_INFO it only saves the profile, ignoring email and password.
     */
    public void signUp(final String email, final String password, final ContactProfile profile) {
        profile.setEmailIfEmpty(email);
        if(state == State.NEED_LOGIN_OR_SIGNUP) {
            setState(State.SIGNING_UP);
            remoteAPI.signUpWithEmail(email, password)
                    .continueWithTask(new Continuation<Result<String>, Task<Result<Void>>>() {
                        @Override
                        public Task<Result<Void>> then(Task<Result<String>> task) {
                            Result<String> r = task.getResult();
                            // A failed sign-up becomes a failed Result, so the single completion
                            // listener below handles both failure points. A sign-up failure rolls
                            // back from SIGNING_UP to NEED_LOGIN_OR_SIGNUP; a profile-upload
                            // failure rolls back from UPDATING_BASIC_INFO to NEED_BASIC_INFO.
                            if(!r.isSuccess()) {
                                return Tasks.forResult(Result.failure(r.getCode()));
                            }
                            loginSource = 1;
                            LoginHelper.this.profile = profile;
                            // Written locally even when storeLocalOnly is false, so
                            // loadLocalProfile() finds it.
                            saveLocalProfile(profile);
                            setState(State.UPDATING_BASIC_INFO);
                            return remoteAPI.updateUserProfile(profile);
                        }
                    })
                    .addOnCompleteListener(new OnCompleteListener<Result<Void>>() {
                        @Override
                        public void onComplete(Task<Result<Void>> task) {
                            Result<Void> res = task.getResult();
                            if(res.isSuccess()) {
                                setState(State.UPDATED_BASIC_INFO);
                            } else {
                                handleError(res.getCode());
                            }
                        }
                    });
        } else if(state == State.NEED_BASIC_INFO) {
            saveBasicInfo(profile);
        }
    }

    public void logInWithEmail(final String email, String password) {
        if(state == State.NEED_LOGIN_OR_SIGNUP) {
            setState(State.LOGGING_IN);
            remoteAPI.signInWithEmail(email, password)
                    .addOnCompleteListener(new OnCompleteListener<Result<String>>() {
                        @Override
                        public void onComplete(Task<Result<String>> task) {
                            Result<String> res = task.getResult();
                            if(res.isSuccess()) {
                                // Provisional: setState(LOGGED_IN) runs checkBasicInfo, which
                                // recomputes loginSource from the loaded profile.
                                loginSource = 0;
                                setState(State.LOGGED_IN);
                            } else {
                                handleError(res.getCode());
                            }
                        }
                    });
        }
    }

    public void logInWithCredential(String token) {
        if(state == State.NEED_LOGIN_OR_SIGNUP) {
            setState(State.LOGGING_IN);
            remoteAPI.signInWithCredential(token)
                    .addOnCompleteListener(new OnCompleteListener<Result<String>>() {
                        @Override
                        public void onComplete(Task<Result<String>> task) {
                            Result<String> res = task.getResult();
                            if(res.isSuccess()) {
                                setState(State.LOGGED_IN);
                            } else {
                                handleError(res.getCode());
                            }
                        }
                    });
        }
    }

    public void logInWithGoogle(String token) {
        if(state == State.NEED_LOGIN_OR_SIGNUP) {
            setState(State.LOGGING_IN);
            remoteAPI.signInWithGoogle(token)
                    .addOnCompleteListener(new OnCompleteListener<Result<String>>() {
                        @Override
                        public void onComplete(Task<Result<String>> task) {
                            Result<String> res = task.getResult();
                            if(res.isSuccess()) {
                                setState(State.LOGGED_IN);
                            } else {
                                handleError(res.getCode());
                            }
                        }
                    });
        }
    }

    /**
     * Also allowed while awaiting confirmation, so the email can be resent. A failure from either
     * state rolls back to NEED_LOGIN_OR_SIGNUP.
     */
    public void requestPasswordReset(String email) {
        if(state == State.NEED_LOGIN_OR_SIGNUP
                || state == State.NEED_PASSWORD_RESET_CONFIRMATION) {
            setState(State.SENDING_PASSWORD_RESET_EMAIL);
            remoteAPI.sendPasswordResetEmail(email)
                    .addOnCompleteListener(new OnCompleteListener<Result<Void>>() {
                        @Override
                        public void onComplete(Task<Result<Void>> task) {
                            Result<Void> res = task.getResult();
                            if(res.isSuccess()) {
                                setState(State.SENT_PASSWORD_RESET_EMAIL);
                            } else {
                                handleError(res.getCode());
                            }
                        }
                    });
        }
    }

    /**
     * Passes through CONFIRMED_PASSWORD_RESET straight back to NEED_LOGIN_OR_SIGNUP, so a log-in
     * can follow.
     */
    public void confirmPasswordReset(String email, String resetCode) {
        if(state == State.NEED_PASSWORD_RESET_CONFIRMATION) {
            setState(State.CONFIRMED_PASSWORD_RESET);
        }
    }

    /**
     * Fills the account name and email into gaps first. Local mode writes the per-user key and
     * completes at once. Remote mode completes when the upload succeeds and returns to
     * NEED_BASIC_INFO when it fails.
     */
    public void saveBasicInfo(final ContactProfile info) {
        if(state == State.NEED_BASIC_INFO) {
            setState(State.UPDATING_BASIC_INFO);
            profile = fillProfile(info);
            if (storeLocalOnly) {
                cloudManager.getPrefs().saveMap(getLocalInfoKey(), profile.getValues());
                setState(State.UPDATED_BASIC_INFO);
            } else {
                remoteAPI.updateUserProfile(info)
                        .addOnCompleteListener(new OnCompleteListener<Result<Void>>() {
                            @Override
                            public void onComplete(Task<Result<Void>> task) {
                                Result<Void> res = task.getResult();
                                if (res.isSuccess()) {
                                    setState(State.UPDATED_BASIC_INFO);
                                } else {
                                    handleError(res.getCode());
                                }
                            }
                        });
            }
        }
    }

    /**
     * Persists SKIPPED before anything else. From NEED_LOGIN_OR_SIGNUP it jumps to COMPLETE. From
     * NEED_BASIC_INFO it saves an account-filled blank profile only if the account has a name or
     * email; otherwise the state stays. COMPLETE then recomputes the status, so it reads SKIPPED
     * unless the profile has name and phone.
     */
    public void skip() {
        setSignupStatus(CloudManager.SignupStatus.SKIPPED);
        if (state == State.NEED_BASIC_INFO) {
            if(remoteAPI.getUserName() != null || remoteAPI.getUserEmail() != null) {
                saveBasicInfo(new ContactProfile());
            }
        } else if (state == State.NEED_LOGIN_OR_SIGNUP) {
            setState(State.COMPLETE);
        }
    }

    public int getLoginSource() {
        return loginSource;
    }

    public ContactProfile getProfile() {
        return profile;
    }

    public boolean isStoreLocalOnly() {
        return storeLocalOnly;
    }

    /**
     * Reads the whole map, adds the current user id with value true, and writes it back; an id
     * already present just has its entry overwritten.
     */
    private void markUid() {
        Map<String,Object> uids = cloudManager.getPrefs().getMap("info_uids");
        uids.put(cloudManager.getUserId(), true);
        cloudManager.getPrefs().saveMap("info_uids", uids);
    }

    /**
     * One key per user id, so profiles of different accounts on the device stay apart; user id u1,
     * for example, gives info_local_u1.
     */
    public String getLocalInfoKey() {
        return "info_local_" + cloudManager.getUserId();
    }

    /**
     * Returns null when this user has nothing stored, through CloudPrefs.getProfile.
     */
    public ContactProfile loadLocalProfile() {
        return cloudManager.getPrefs().getProfile(getLocalInfoKey());
    }

    public void saveLocalProfile(ContactProfile profile) {
        cloudManager.getPrefs().saveMap(getLocalInfoKey(), profile.getValues());
    }

}
