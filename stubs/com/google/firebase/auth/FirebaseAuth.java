// Stand-in for Firebase Auth (not served here): keeps accounts in memory on this machine and really signs up, in, out, resets and deletes.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Patterns;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps accounts only in this process's memory, so every account and the signed-in user are gone
 * when the app stops, unlike Firebase, which holds accounts on its servers and restores the
 * signed-in user on restart. Every task is returned already complete, where Firebase completes it
 * after a network call.
 */
public class FirebaseAuth {
    /** How long after a sign-in sensitive changes (delete, new email) are still allowed. */
    private static final long RECENT_LOGIN_MILLIS = 5 * 60 * 1000;
    private static FirebaseAuth instance;

    private final Map<String, FirebaseUser> accounts = new HashMap<>();
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private FirebaseUser currentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    /**
     * Works with no FirebaseApp set-up. Firebase's getInstance throws IllegalStateException when
     * the default app is not initialized.
     */
    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public void addAuthStateListener(final AuthStateListener listener) {
        listeners.add(listener);
        tell(listener);
    }

    private void tell(final AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) {
                    listener.onAuthStateChanged(FirebaseAuth.this);
                }
            }
        });
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    private static String key(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }

    private static String given(String text) {
        if (TextUtils.isEmpty(text)) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        return text;
    }

    private static FirebaseAuthException invalidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(given(email).trim()).matches() ? null
                : new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The email address is badly formatted.");
    }

    private static FirebaseAuthInvalidUserException noUser() {
        return new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                "There is no user record corresponding to this identifier. The user may have been deleted.");
    }

    private static FirebaseAuthInvalidCredentialsException wrongPassword() {
        return new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD",
                "The password is invalid or the user does not have a password.");
    }

    private Task<AuthResult> signedIn(final FirebaseUser user) {
        user.signInTime = System.currentTimeMillis();
        boolean changed = currentUser != user;
        currentUser = user;
        if (changed) {
            for (AuthStateListener listener : listeners) {
                tell(listener);
            }
        }
        return Tasks.<AuthResult>forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        FirebaseAuthException error = invalidEmail(email);
        given(password);
        if (error == null && password.length() < 6) {
            String reason = "Password should be at least 6 characters";
            error = new FirebaseAuthWeakPasswordException("ERROR_WEAK_PASSWORD",
                    "The given password is invalid. [ " + reason + " ]", reason);
        } else if (error == null && accounts.containsKey(key(email))) {
            error = new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE",
                    "The email address is already in use by another account.");
        }
        if (error != null) {
            return Tasks.forException(error);
        }
        String uid = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
        FirebaseUser user = new FirebaseUser(this, uid, email.trim(), password);
        accounts.put(key(email), user);
        return signedIn(user);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseAuthException error = invalidEmail(email);
        given(password);
        FirebaseUser user = error == null ? accounts.get(key(email)) : null;
        if (error == null && user == null) {
            error = noUser();
        } else if (error == null && !user.hasPassword(password)) {
            error = wrongPassword();
        }
        return error != null ? Tasks.<AuthResult>forException(error) : signedIn(user);
    }

    /** Only email and password credentials can be checked here; Google and Facebook tokens cannot. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (EmailAuthProvider.PROVIDER_ID.equals(credential.provider)) {
            return signInWithEmailAndPassword(credential.email, credential.secret);
        }
        return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL",
                "The " + credential.provider + " credential cannot be verified on this machine."));
    }

    /** There is no mail server here: the request succeeds for a known account and sends nothing. */
    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        FirebaseAuthException error = invalidEmail(email);
        if (error == null && !accounts.containsKey(key(email))) {
            error = noUser();
        }
        return error != null ? Tasks.<Void>forException(error) : Tasks.<Void>forResult(null);
    }

    public synchronized void signOut() {
        if (currentUser != null) {
            currentUser = null;
            for (AuthStateListener listener : listeners) {
                tell(listener);
            }
        }
    }

    private FirebaseAuthException check(FirebaseUser user, boolean recent) {
        if (accounts.get(key(user.email)) != user) {
            return noUser();
        }
        if (recent && System.currentTimeMillis() - user.signInTime > RECENT_LOGIN_MILLIS) {
            return new FirebaseAuthRecentLoginRequiredException("ERROR_REQUIRES_RECENT_LOGIN",
                    "This operation is sensitive and requires recent authentication. Log in again before retrying this request.");
        }
        return null;
    }

    synchronized Task<Void> changed(FirebaseUser user) {
        FirebaseAuthException error = check(user, false);
        return error != null ? Tasks.<Void>forException(error) : Tasks.<Void>forResult(null);
    }

    /**
     * Accepts only an email and password credential here, and only for this user's email. Firebase
     * also verifies Google and Facebook credentials.
     */
    synchronized Task<Void> reauthenticate(FirebaseUser user, AuthCredential credential) {
        FirebaseAuthException error = check(user, false);
        if (error == null && !EmailAuthProvider.PROVIDER_ID.equals(credential.provider)) {
            error = new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL",
                    "The " + credential.provider + " credential cannot be verified on this machine.");
        } else if (error == null && (credential.email == null || !key(credential.email).equals(key(user.email)))) {
            error = new FirebaseAuthInvalidUserException("ERROR_USER_MISMATCH",
                    "The supplied credentials do not correspond to the previously signed in user.");
        } else if (error == null && !user.hasPassword(credential.secret)) {
            error = wrongPassword();
        }
        if (error != null) {
            return Tasks.forException(error);
        }
        user.signInTime = System.currentTimeMillis();
        return Tasks.forResult(null);
    }

    synchronized Task<Void> delete(FirebaseUser user) {
        FirebaseAuthException error = check(user, true);
        if (error != null) {
            return Tasks.forException(error);
        }
        accounts.remove(key(user.email));
        if (currentUser == user) {
            signOut();
        }
        return Tasks.forResult(null);
    }

    synchronized Task<Void> changeEmail(FirebaseUser user, String email) {
        FirebaseAuthException error = invalidEmail(email);
        if (error == null) {
            error = check(user, true);
        }
        FirebaseUser owner = accounts.get(key(email));
        if (error == null && owner != null && owner != user) {
            error = new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE",
                    "The email address is already in use by another account.");
        }
        if (error != null) {
            return Tasks.forException(error);
        }
        accounts.remove(key(user.email));
        user.email = email.trim();
        accounts.put(key(email), user);
        return Tasks.forResult(null);
    }
}
