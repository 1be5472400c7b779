// Stand-in for Google Sign-In (not served here): the sign-in screen, which ends at once with a failed sign-in.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInHubActivity extends Activity {
    public static final String EXTRA_STATUS_CODE = "googleSignInStatusCode";
    /** GoogleSignInStatusCodes.SIGN_IN_FAILED */
    public static final int SIGN_IN_FAILED = 12500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_STATUS_CODE, SIGN_IN_FAILED));
        finish();
    }
}
