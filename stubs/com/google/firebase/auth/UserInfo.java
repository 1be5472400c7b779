// Stand-in for Firebase Auth (not served here): an account as one sign-in provider knows it.
package com.google.firebase.auth;

public interface UserInfo {
    String getUid();

    String getProviderId();
}
