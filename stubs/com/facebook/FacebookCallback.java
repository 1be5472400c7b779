// Stand-in for Facebook Login (not served here): the outcome callbacks of a login attempt.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
