/*
 * Offers email, Google and Facebook sign-in and reports the user's choice to the hosting activity
 * through LoginListener, which onAttach requires. The email and Google buttons only forward a
 * call. The Facebook button is wired in onViewCreated to a CallbackManager, whose callbacks send
 * the access token to the host on success or show the error text on failure. Because the Facebook
 * flow returns through an activity result, onActivityResult forwards each result to that manager.
 * Each button hides the error banner before acting, and the skip link is set up but hidden.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.prefs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.SignInButton;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;

public class LoginFragment extends Fragment {
    private LoginListener listener;
    /**
     * Created in onViewCreated and fed by onActivityResult; it routes the Facebook login result to
     * the callback registered on facebookButton.
     */
    private com.facebook.CallbackManager callbackManager;
    private Button emailButton;
    private SignInButton googleButton;
    private LoginButton facebookButton;
    private TextView errorText;
    /**
     * Reset to false for each new view and set to true only after a successful Facebook login.
     */
    private boolean facebookConnected;


    public LoginFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.loginscreen_layout, container, false);
        emailButton = (Button) view.findViewById(R.id.sign_with_email);
        googleButton = (SignInButton) view.findViewById(R.id.sign_in_button);
        facebookButton = (LoginButton) view.findViewById(R.id.fblogin);
        errorText = (TextView) view.findViewById(R.id.error_txt);
        facebookConnected = false;
        emailButton.setBackgroundResource(AppUtils.buttonSelectorDrawable);
        googleButton.setSize(SignInButton.SIZE_WIDE);
        googleButton.setColorScheme(SignInButton.COLOR_DARK);

        final TextView skipText = (TextView) view.findViewById(R.id.skip_login);
        skipText.setBackgroundColor(Color.TRANSPARENT);
        // The skip link is hidden here, so its click handler runs only if something makes the link
        // visible again.
        skipText.setVisibility(View.GONE);
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorText.setVisibility(View.GONE);
                listener.onSkipLogin();
            }
        });
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorText.setVisibility(View.GONE);
                listener.onEmailSignup();
            }
        });
        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorText.setVisibility(View.GONE);
                listener.onGoogleSignIn();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        callbackManager = com.facebook.CallbackManager.Factory.create();
        // Requests the email and public_profile permissions. setFragment makes the login result
        // come back to this fragment's onActivityResult rather than the activity's.
        facebookButton.setReadPermissions("email", "public_profile");
        facebookButton.setFragment(this);
        facebookButton.registerCallback(callbackManager, new com.facebook.FacebookCallback<com.facebook.login.LoginResult>() {
            @Override
            public void onSuccess(com.facebook.login.LoginResult loginResult) {

                if (AppUtils.debugEnabled)
                    Log.d(AppUtils.logTag, "facebook:onSuccess:" + loginResult);
                // Only the token string goes to the host; the full LoginResult stays inside this
                // callback.
                listener.onFacebookLogin(loginResult.getAccessToken().getToken());
                facebookConnected = true;
            }

            @Override
            public void onCancel() {

                // A cancelled login only writes a log line when debugging is on and leaves the
                // error text as it was.
                if (AppUtils.debugEnabled)
                    Log.d(AppUtils.logTag, "facebook:onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                if (AppUtils.debugEnabled)
                    Log.d(AppUtils.logTag, "facebook:onError", error);
                // The SDK's message is shown as given and stays visible until one of the buttons
                // is pressed.
                errorText.setText(error.getMessage());
                errorText.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passing every result on lets the manager pick out the Facebook login results by their
        // request code.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Requires the host to implement LoginListener, so the button handlers can call listener
        // directly while attached.
        if (context instanceof LoginListener) {
            listener = (LoginListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement SignupListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface LoginListener {
        void onFacebookLogin(String token);

        void onGoogleSignIn();

        void onSkipLogin();

        void onEmailSignup();

    }
}
