// Stand-in for Firebase Auth (not served here): an account kept on this machine (uid, email, display name, password hash).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FirebaseUser implements UserInfo {
    private final FirebaseAuth auth;
    private final String uid;
    String email;
    private String displayName;
    /**
     * The real SDK keeps no password on the device; here sign-ins compare a SHA-256 digest of uid,
     * colon and password.
     */
    private byte[] passwordHash;
    long signInTime;

    FirebaseUser(FirebaseAuth auth, String uid, String email, String password) {
        this.auth = auth;
        this.uid = uid;
        this.email = email;
        passwordHash = hash(password);
    }

    private byte[] hash(String password) {
        try {
            return MessageDigest.getInstance("SHA-256").digest((uid + ':' + password).getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    boolean hasPassword(String password) {
        return Arrays.equals(passwordHash, hash(password));
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public String getProviderId() {
        return "firebase";
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isAnonymous() {
        return false;
    }

    /** Every account here signs in with email and password. */
    public List<? extends UserInfo> getProviderData() {
        return Collections.singletonList(new UserInfo() {
            @Override
            public String getUid() {
                return email;
            }

            @Override
            public String getProviderId() {
                return EmailAuthProvider.PROVIDER_ID;
            }
        });
    }

    public Task<Void> reauthenticate(AuthCredential credential) {
        return auth.reauthenticate(this, credential);
    }

    public Task<Void> delete() {
        return auth.delete(this);
    }

    public Task<Void> updateEmail(String email) {
        return auth.changeEmail(this, email);
    }

    /**
     * Only the display name applies, at once, if the task from auth.changed already succeeded; the
     * real task completes later.
     */
    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        Task<Void> task = auth.changed(this);
        if (task.isSuccessful()) {
            displayName = request.displayName;
        }
        return task;
    }
}
