/*
 * Wraps Firebase Authentication and a Realtime Database reference so that account work comes back
 * as Task<Result<...>>, with failures turned into Result.Code values inside each continuation
 * rather than left as failed tasks. Email, Google and Facebook sign-in, password reset, deletion,
 * reauthentication and profile updates go through FirebaseAuth. User records live in the database
 * under users/<uid>. Most members act on auth.getCurrentUser(), so they expect a signed-in user. A
 * registered auth state listener passes sign-in and sign-out to a callback held only weakly.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.api;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseAuthWeakPasswordException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.model.ContactProfile;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

class AccountRepository {
    /**
     * Held weakly, so the repository does not keep the callback's owner alive; when the referent
     * is gone or null, auth state changes are dropped.
     */
    private WeakReference<RemoteAPI.AuthStateCallback> callbackRef;
    private FirebaseAuth auth;
    private DatabaseReference database;
    private FirebaseAuth.AuthStateListener authListener;

    public AccountRepository(FirebaseAuth firebaseAuth, DatabaseReference databaseReference) {
        auth = firebaseAuth;
        database = databaseReference;
    }

    /**
     * Each call replaces callbackRef with an empty reference and adds a new listener to
     * FirebaseAuth; earlier listeners stay registered.
     */
    public void registerAuthStateListener() {
        callbackRef = new WeakReference<>(null);
        authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                // The callback is read again on every event because the weak reference may have
                // been cleared since registration.
                RemoteAPI.AuthStateCallback callback = callbackRef.get();
                if (callback != null) {
                    FirebaseUser firUser = firebaseAuth.getCurrentUser();
                    if (firUser != null) {
                        callback.onSignedIn(firUser.getUid());
                    } else {
                        callback.onSignedOut();
                    }
                }
            }
        };
        // FirebaseAuth also calls a newly added listener with the current state, so a signed-in
        // user can be reported right away if a callback is present.
        auth.addAuthStateListener(authListener);
    }

    /**
     * Resolves to the new user's uid on success; weak password, malformed email and an email
     * already in use each get their own code, and anything else gets ERR_AUTH_UNKNOWN.
     */
    public Task<Result<String>> createUserWithEmail(String email, String pass) {
        return auth.createUserWithEmailAndPassword(email, pass).continueWith(new Continuation<AuthResult, Result<String>>() {
            @Override
            public Result<String> then(Task<AuthResult> task) {
                try {
                    // getResult(FirebaseAuthException.class) rethrows a Firebase auth failure as
                    // its own subtype so the catch blocks below can match it; other failures
                    // surface as a runtime exception that only the final catch handles.
                    AuthResult creationResult = task.getResult(FirebaseAuthException.class);
                    return Result.success(creationResult.getUser().getUid());
                } catch (FirebaseAuthWeakPasswordException x) {
                    return Result.failureWithMessage(Result.Code.ERR_AUTH_WEAK_PASSWORD, x.getReason());
                } catch (FirebaseAuthInvalidCredentialsException x) {
                    return Result.failure(Result.Code.ERR_AUTH_INVALID_EMAIL);
                } catch (FirebaseAuthUserCollisionException x) {
                    return Result.failure(Result.Code.ERR_AUTH_DUPLICATE_USER);
                } catch (Exception x) {
                    return Result.failure(Result.Code.ERR_AUTH_UNKNOWN);
                }
            }
        });
    }

    /**
     * Same pattern as account creation, but an unknown or disabled account maps to
     * ERR_AUTH_NO_USER and a bad password to ERR_AUTH_WRONG_PASSWORD.
     */
    public Task<Result<String>> signInWithEmail(String email, String pass) {
        return auth.signInWithEmailAndPassword(email, pass).continueWith(new Continuation<AuthResult, Result<String>>() {
            @Override
            public Result<String> then(Task<AuthResult> task) {
                try {
                    AuthResult creationResult = task.getResult(FirebaseAuthException.class);
                    return Result.success(creationResult.getUser().getUid());
                } catch (FirebaseAuthInvalidUserException x) {
                    return Result.failure(Result.Code.ERR_AUTH_NO_USER);
                } catch (FirebaseAuthInvalidCredentialsException x) {
                    return Result.failure(Result.Code.ERR_AUTH_WRONG_PASSWORD);
                } catch (Exception x) {
                    return Result.failure(Result.Code.ERR_AUTH_UNKNOWN);
                }
            }
        });
    }

    /**
     * The token is passed as the Google ID token; the access token argument is null.
     */
    public Task<Result<String>> signInWithGoogle(String token) {
        return signInWithCredential(GoogleAuthProvider.getCredential(token, null));
    }

    public Task<Result<String>> signInWithFacebook(String token) {
        return signInWithCredential(FacebookAuthProvider.getCredential(token));
    }

    /**
     * Shared by the Google and Facebook sign-ins; it maps errors differently from the email path,
     * because here an invalid user means a disabled account and invalid credentials mean a bad
     * provider token.
     */
    Task<Result<String>> signInWithCredential(final AuthCredential authCredential) {
        return auth.signInWithCredential(authCredential).continueWith(new Continuation<AuthResult, Result<String>>() {
            @Override
            public Result<String> then(Task<AuthResult> task) {
                try {
                    AuthResult creationResult = task.getResult(FirebaseAuthException.class);
                    return Result.success(creationResult.getUser().getUid());
                } catch (FirebaseAuthInvalidUserException x) {
                    return Result.failure(Result.Code.ERR_AUTH_DISABLED);
                } catch (FirebaseAuthInvalidCredentialsException x) {
                    return Result.failure(Result.Code.ERR_AUTH_INVALID_TOKEN);
                } catch (FirebaseAuthUserCollisionException x) {
                    // Raised when the provider's email is already linked to another sign-in
                    // method.
                    return Result.failure(Result.Code.ERR_AUTH_DUPLICATE_USER);
                } catch (Exception x) {
                    return Result.failure(Result.Code.ERR_AUTH_UNKNOWN);
                }
            }
        });
    }

    public boolean isLoggedIn() {
        return auth.getCurrentUser() != null;
    }

    public String getUid() {
        return (auth.getCurrentUser() == null ? null : auth.getCurrentUser().getUid());
    }

    /**
     * Returns UNDEFINED when nobody is signed in and ANONYMOUS for anonymous users; otherwise it
     * scans the linked providers.
     */
    public RemoteAPI.LoginType getLoginType() {
        RemoteAPI.LoginType loginType = RemoteAPI.LoginType.UNDEFINED;
        FirebaseUser user = auth.getCurrentUser();
        if (user == null)
            return loginType;// default
        if (user.isAnonymous())
            return RemoteAPI.LoginType.ANONYMOUS;
        for (UserInfo profile : user.getProviderData()) {
            String providerId = profile.getProviderId();
            // Later matches overwrite earlier ones, so with providers "password" then "google.com"
            // the result is GOOGLE; providers not listed here leave the value unchanged.
            if (providerId.equals("password"))
                loginType = RemoteAPI.LoginType.EMAIL_PASSWORD;
            else if (providerId.equals("facebook.com"))
                loginType = RemoteAPI.LoginType.FACEBOOK;
            else if (providerId.equals("google.com"))
                loginType = RemoteAPI.LoginType.GOOGLE;
        }
        return loginType;
    }

    public String getEmail() {
        return (auth.getCurrentUser() != null ? auth.getCurrentUser().getEmail() : null);
    }

    public String getDisplayName() {
        return (auth.getCurrentUser() != null ? auth.getCurrentUser().getDisplayName() : null);
    }

    /**
     * Reads users/<uid> through TaskValueListener and wraps the map in a ContactProfile; a failed
     * read passes its code through unchanged. Needs a signed-in user, since getUid() is null
     * otherwise.
     */
    public Task<Result<ContactProfile>> loadUserRecord() {
        return new TaskValueListener<Map<String, Object>>(database.child("users").child(getUid()))
                .load()
                .continueWith(new Continuation<Result<Map<String, Object>>, Result<ContactProfile>>() {
                    @Override
                    public Result<ContactProfile> then(Task<Result<Map<String, Object>>> task) {
                        // The continuation does not catch here, so it relies on the load task
                        // finishing with a Result rather than failing.
                        Result<Map<String, Object>> result = task.getResult();
                        if (result.isSuccess()) {
                            return Result.success(new ContactProfile(result.getValue()));
                        } else {
                            return Result.failure(result.getCode());
                        }
                    }
                });
    }

    /**
     * Overwrites the whole users/<uid> node with the profile's values, so fields missing from
     * getValues() are removed. Calls getUid() on the current user directly, so it needs a
     * signed-in user.
     */
    public Task<Result<Void>> saveUserRecord(ContactProfile userRecord) {
        return database.child("users").child(auth.getCurrentUser().getUid()).setValue(userRecord.getValues())
                .continueWith(new Continuation<Void, Result<Void>>() {
                    @Override
                    public Result<Void> then(Task<Void> task) {
                        try {
                            task.getResult();
                            return Result.success(null);
                        } catch (Exception x) {
                            Result.Code code = Result.Code.ERR_DB_WRITE_FAILED;
                            // Turns the task's failure into a DatabaseError; network and
                            // disconnect errors share ERR_DB_NETWORK_FAILURE, permission denial
                            // has its own code, and every other code keeps ERR_DB_WRITE_FAILED.
                            DatabaseError dbError = DatabaseError.fromException(task.getException());
                            switch (dbError.getCode()) {
                                case DatabaseError.NETWORK_ERROR:
                                case DatabaseError.DISCONNECTED:
                                    code = Result.Code.ERR_DB_NETWORK_FAILURE;
                                    break;
                                case DatabaseError.PERMISSION_DENIED:
                                    code = Result.Code.ERR_DB_PERMISSION_DENIED;
                                    break;
                            }
                            return Result.failure(code);
                        }
                    }
                });
    }

    /**
     * Only an unknown or disabled address gets a specific code; all other failures report
     * ERR_AUTH_UNKNOWN.
     */
    public Task<Result<Void>> sendPasswordResetEmail(String email) {
        return auth.sendPasswordResetEmail(email).continueWith(new Continuation<Void, Result<Void>>() {
            @Override
            public Result<Void> then(Task<Void> task) {
                try {
                    task.getResult(FirebaseAuthException.class);
                    return Result.success(null);
                } catch (FirebaseAuthInvalidUserException x) {
                    return Result.failure(Result.Code.ERR_AUTH_NO_USER);
                } catch (Exception x) {
                    return Result.failure(Result.Code.ERR_AUTH_UNKNOWN);
                }
            }
        });
    }

    /**
     * Deletes only the Firebase Auth account; the users/<uid> record is not touched here.
     */
    public Task<Result<Void>> deleteAccount() {
        return auth.getCurrentUser().delete()
                .continueWith(new Continuation<Void, Result<Void>>() {
                    @Override
                    public Result<Void> then(Task<Void> task) {
                        try {
                            task.getResult(FirebaseAuthException.class);
                            return Result.success(null);
                        } catch (FirebaseAuthRecentLoginRequiredException x) {
                            return Result.failure(Result.Code.ERR_AUTH_REAUTHENTICATE);
                        } catch (Exception x) {
                            if (AppUtils.debugEnabled) {
                                x.printStackTrace();
                            }
                            return Result.failure(Result.Code.ERR_AUTH_UNKNOWN);
                        }
                    }
                });
    }

    /**
     * Shared by the three public reauthenticate methods; it uses the same error codes as provider
     * sign-in and prints the stack trace only when AppUtils.debugEnabled is set.
     */
    private Task<Result<Void>> reauthenticateWithCredential(AuthCredential credential) {
        return auth.getCurrentUser().reauthenticate(credential)
                .continueWith(new Continuation<Void, Result<Void>>() {
                    @Override
                    public Result<Void> then(Task<Void> task) {
                        try {
                            task.getResult(FirebaseAuthException.class);
                            return Result.success(null);
                        } catch (FirebaseAuthInvalidUserException x) {
                            return Result.failure(Result.Code.ERR_AUTH_DISABLED);
                        } catch (FirebaseAuthInvalidCredentialsException x) {
                            return Result.failure(Result.Code.ERR_AUTH_INVALID_TOKEN);
                        } catch (Exception x) {
                            if (AppUtils.debugEnabled) {
                                x.printStackTrace();
                            }
                            return Result.failure(Result.Code.ERR_AUTH_UNKNOWN);
                        }
                    }
                });
    }

    public Task<Result<Void>> reauthenticateWithPassword(String password) {
        // Builds an email credential from the current user's stored email, so this suits accounts
        // that sign in with a password.
        return reauthenticateWithCredential(EmailAuthProvider.getCredential(auth.getCurrentUser().getEmail(), password));
    }

    public Task<Result<Void>> reauthenticateWithGoogle(String token) {
        return reauthenticateWithCredential(GoogleAuthProvider.getCredential(token, null));
    }

    public Task<Result<Void>> reauthenticateWithFacebook(String token) {
        return reauthenticateWithCredential(FacebookAuthProvider.getCredential(token));
    }

    /**
     * Sets only the display name; the other profile fields in the request stay unset and are left
     * as they are.
     */
    public Task<Result<Void>> updateDisplayName(String name) {
        return toAuthResult(auth.getCurrentUser().updateProfile(
                new UserProfileChangeRequest.Builder().setDisplayName(name).build()));
    }

    public Task<Result<Void>> updateEmail(String email) {
        return toAuthResult(auth.getCurrentUser().updateEmail(email));
    }

    /** Firebase keeps no unverified phone numbers, so the number goes to the user record. */
    public Task<Result<Void>> updatePhoneNumber(String mobile) {
        // Writes only the phone child, so the rest of the record stays as it is; every failure
        // becomes ERR_DB_WRITE_FAILED, with no split into network or permission errors as
        // saveUserRecord makes.
        return database.child("users").child(getUid()).child("phone").setValue(mobile)
                .continueWith(new Continuation<Void, Result<Void>>() {
                    @Override
                    public Result<Void> then(Task<Void> task) {
                        if (task.isSuccessful())
                            return Result.success(null);
                        return Result.failure(Result.Code.ERR_DB_WRITE_FAILED);
                    }
                });
    }

    /**
     * Common error mapping for profile and email updates: a stale login asks for reauthentication,
     * and an email already used by another account gives ERR_AUTH_DUPLICATE_USER.
     */
    private Task<Result<Void>> toAuthResult(Task<Void> update) {
        return update.continueWith(new Continuation<Void, Result<Void>>() {
            @Override
            public Result<Void> then(Task<Void> task) {
                try {
                    task.getResult(FirebaseAuthException.class);
                    return Result.success(null);
                } catch (FirebaseAuthRecentLoginRequiredException x) {
                    return Result.failure(Result.Code.ERR_AUTH_REAUTHENTICATE);
                } catch (FirebaseAuthInvalidCredentialsException x) {
                    // Invalid credentials are reported as an invalid email because updateEmail is
                    // the caller that can raise this.
                    return Result.failure(Result.Code.ERR_AUTH_INVALID_EMAIL);
                } catch (FirebaseAuthUserCollisionException x) {
                    return Result.failure(Result.Code.ERR_AUTH_DUPLICATE_USER);
                } catch (Exception x) {
                    return Result.failure(Result.Code.ERR_AUTH_UNKNOWN);
                }
            }
        });
    }
}
