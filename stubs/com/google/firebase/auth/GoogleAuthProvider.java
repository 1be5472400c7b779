// Stand-in for Firebase Auth (not served here): makes a Google credential, which cannot be verified on this machine.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static final String PROVIDER_ID = "google.com";

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(PROVIDER_ID, null, idToken != null ? idToken : accessToken);
    }
}
