// Stand-in for Firebase Auth (not served here): the account a sign-in or sign-up ended with.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
