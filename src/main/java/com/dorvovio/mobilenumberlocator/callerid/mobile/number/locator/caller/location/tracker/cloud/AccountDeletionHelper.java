/*
 * Drives account deletion as a small state machine. start() checks the login, a logged-in user
 * moves straight to CAN_DELETE, and deleteAccount() asks the RemoteAPI to delete. If the server
 * demands fresh credentials the state becomes NEED_REAUTHENTICATION; one of the reauthenticate
 * methods then runs, and its success re-enters deleteAccount() automatically. A successful
 * deletion signs out through CloudManager and ends in COMPLETE. Each step goes to a weakly held
 * DeletionListener, which must be set before start() because every notification dereferences the
 * listener reference.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.cloud;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.api.RemoteAPI;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.api.Result;

import java.lang.ref.WeakReference;

public class AccountDeletionHelper {

    /**
     * Resting states (NOT_LOGGED_IN, NEED_REAUTHENTICATION, CAN_DELETE) wait for a caller action.
     * The in-progress states are the ones the error path rolls back from.
     */
    public enum State {
        INIT,
        NOT_LOGGED_IN,
        CHECKING_LOGIN,
        LOGGED_IN,
        NEED_REAUTHENTICATION,
        REAUTHENTICATING,
        REAUTHENTICATED,
        CAN_DELETE,
        DELETING_ACCOUNT,
        DELETED_ACCOUNT,
        COMPLETE
    }

    public interface DeletionListener {
        void onStateChanged(State state);
        void onError(Result.Code err, State state);
    }

    private CloudManager cloudManager;
    private RemoteAPI remoteAPI;
    /**
     * Held weakly so this helper does not keep the listener alive. Once the listener is collected,
     * callbacks are silently dropped.
     */
    private WeakReference<DeletionListener> listener;
    private State state;

    AccountDeletionHelper(CloudManager cloudManager) {
        this.cloudManager = cloudManager;
        this.remoteAPI = cloudManager.getRemoteAPI();
    }

    /**
     * Notifies only on an actual change, but runs the automatic follow-up for the new state even
     * when it was unchanged. Nested calls make one call cascade: start() reports INIT,
     * CHECKING_LOGIN, LOGGED_IN and CAN_DELETE, in that order.
     */
    private void setState(State s) {
        State old = state;
        state = s;
        if (old != state) {
            notifyState(s);
        }
        switch (s) {
            case INIT: checkLogin(); break;
            case LOGGED_IN: setState(State.CAN_DELETE); break;
            case REAUTHENTICATED: deleteAccount(); break;
            case DELETED_ACCOUNT: setState(State.COMPLETE); break;
            default: break;
        }
    }

    /**
     * Reports the error with the still in-progress state, then sets the resting state directly,
     * with no onStateChanged callback. Example: a failed delete reports (code, DELETING_ACCOUNT)
     * and leaves CAN_DELETE, so deleteAccount() can be retried.
     */
    private void notifyError(Result.Code err) {
        handleError(err);
        switch (state) {
            case CHECKING_LOGIN: state = State.NOT_LOGGED_IN; break;
            case REAUTHENTICATING: state = State.NEED_REAUTHENTICATION; break;
            case DELETING_ACCOUNT: state = State.CAN_DELETE; break;
            default: break;
        }
    }

    private void notifyState(State s) {
        DeletionListener l = listener.get();
        if (l != null) l.onStateChanged(s);
    }

    private void handleError(Result.Code err) {
        DeletionListener l = listener.get();
        if (l != null) l.onError(err, state);
    }

    /**
     * Only reached from setState(INIT). A user who is not logged in ends in NOT_LOGGED_IN through
     * the error rollback rather than a state notification.
     */
    private void checkLogin() {
        if (state != State.INIT) return;
        setState(State.CHECKING_LOGIN);
        if (remoteAPI.isLoggedIn()) {
            setState(State.LOGGED_IN);
        } else {
            notifyError(Result.Code.ERR_AUTH_NOT_LOGGED_IN);
        }
    }

    public void setListener(DeletionListener l) {
        listener = new WeakReference<>(l);
    }

    public void start() {
        setState(State.INIT);
    }

    /**
     * Accepted only from CAN_DELETE or REAUTHENTICATED, so a call while a deletion runs is
     * ignored. ERR_AUTH_REAUTHENTICATE is not reported as an error: it moves to
     * NEED_REAUTHENTICATION and is reported as a state change.
     */
    public void deleteAccount() {
        if (state == State.CAN_DELETE || state == State.REAUTHENTICATED) {
            setState(State.DELETING_ACCOUNT);
            remoteAPI.deleteAccount()
                    .addOnCompleteListener(new OnCompleteListener<Result<Void>>() {
                        @Override
                        public void onComplete(Task<Result<Void>> task) {
                            Result<Void> res = task.getResult();
                            if (res.isSuccess()) {
                                // Signs out before announcing DELETED_ACCOUNT, so the local
                                // sign-out has already run when listeners see the new state.
                                cloudManager.signOut();
                                setState(State.DELETED_ACCOUNT);
                            } else {
                                if (res.getCode() == Result.Code.ERR_AUTH_REAUTHENTICATE) {
                                    setState(State.NEED_REAUTHENTICATION);
                                } else {
                                    notifyError(res.getCode());
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Only valid in NEED_REAUTHENTICATION. Success sets REAUTHENTICATED, whose follow-up calls
     * deleteAccount() with no further caller action. Failure rolls back to NEED_REAUTHENTICATION
     * for another attempt.
     */
    public void reauthenticateWithPassword(String password) {
        if (state == State.NEED_REAUTHENTICATION) {
            setState(State.REAUTHENTICATING);
            remoteAPI.reauthenticateWithPassword(password)
                    .addOnCompleteListener(new OnCompleteListener<Result<Void>>() {
                        @Override
                        public void onComplete(Task<Result<Void>> task) {
                            Result<Void> res = task.getResult();
                            if (res.isSuccess()) {
                                setState(State.REAUTHENTICATED);
                            } else {
                                notifyError(res.getCode());
                            }
                        }
                    });
        }
    }

    /**
     * Same guard and outcomes as reauthenticateWithPassword, and reauthenticateWithToken below
     * follows the same pattern; only the credential passed to RemoteAPI differs.
     */
    public void reauthenticateWithPhone(String phone) {
        if (state == State.NEED_REAUTHENTICATION) {
            setState(State.REAUTHENTICATING);
            remoteAPI.reauthenticateWithPhone(phone)
                    .addOnCompleteListener(new OnCompleteListener<Result<Void>>() {
                        @Override
                        public void onComplete(Task<Result<Void>> task) {
                            Result<Void> res = task.getResult();
                            if (res.isSuccess()) {
                                setState(State.REAUTHENTICATED);
                            } else {
                                notifyError(res.getCode());
                            }
                        }
                    });
        }
    }

    public void reauthenticateWithToken(String token) {
        if (state == State.NEED_REAUTHENTICATION) {
            setState(State.REAUTHENTICATING);
            remoteAPI.reauthenticateWithToken(token)
                    .addOnCompleteListener(new OnCompleteListener<Result<Void>>() {
                        @Override
                        public void onComplete(Task<Result<Void>> task) {
                            Result<Void> res = task.getResult();
                            if (res.isSuccess()) {
                                setState(State.REAUTHENTICATED);
                            } else {
                                notifyError(res.getCode());
                            }
                        }
                    });
        }
    }

    public RemoteAPI.LoginType getLoginType() {
        return remoteAPI.getLoginType();
    }

}
