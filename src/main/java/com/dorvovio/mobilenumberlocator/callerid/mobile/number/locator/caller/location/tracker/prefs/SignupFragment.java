/*
 * Runs a sign-in form with email and password fields, plus links to sign-up and to password
 * recovery. Each action is forwarded to the host activity through SignupListener, which is taken
 * from the attaching context and dropped on detach. A sign-in click checks the fields in a fixed
 * order and stops at the first rule that fails, marking that field. Only when every rule passes is
 * onSignIn called. Editing either field clears the errors through the TextWatcher callbacks.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.prefs;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;

public class SignupFragment extends Fragment implements TextWatcher {
    /**
     * Host activity for all three callbacks; it is null while the fragment is detached.
     */
    private SignupListener listener;
    private TextInputLayout emailLayout;
    private TextInputLayout passwordLayout;
    private Button signInButton;
    private TextView errorText;
    private TextView signUpText;
    private TextView forgetPasswordText;

    @Override public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.signup_layout, container, false);
        emailLayout = (TextInputLayout) view.findViewById(R.id.email);
        passwordLayout = (TextInputLayout) view.findViewById(R.id.password);
        signInButton = (Button) view.findViewById(R.id.email_sign_in_button);

        signUpText = (TextView) view.findViewById(R.id.new_sign_up_text);
        forgetPasswordText = (TextView) view.findViewById(R.id.forget_password_text);
        signInButton.setBackgroundResource(AppUtils.buttonSelectorDrawable);
        errorText = (TextView) view.findViewById(R.id.error_txt);
        // Both fields share this watcher, so editing either one clears the errors on both.
        emailLayout.getEditText().addTextChangedListener(this);
        passwordLayout.getEditText().addTextChangedListener(this);
        // Needs signUpText to be found first. The listener is read only when a tap happens, so it
        // may still be unset here.
        setupSignUpLink();
        forgetPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View view) {
                hideKeyboard();
                // The keyboard is hidden before the host is told, because the host may switch
                // screens.
                listener.onForgotPassword();
            }
        });

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View view) {
                String emailString = emailLayout.getEditText().getText().toString();
                String passwordString = passwordLayout.getEditText().getText().toString();
                boolean cancel = false;
                View focusView = null;
                // Order of checks: empty email, email without '@', a non-empty password that is
                // too short, then an empty password. For a valid email and the password "abc123",
                // the third branch fails, because six characters is not more than 6.
                if (TextUtils.isEmpty(emailString)) {
                    emailLayout.setError(getString(R.string.error_field_required));
                    focusView = emailLayout;
                    cancel = true;
                } else if (!isValidEmail(emailString)) {
                    emailLayout.setError(getString(R.string.error_invalid_email));
                    focusView = emailLayout;
                    cancel = true;
                }  else if (!TextUtils.isEmpty(passwordString) && !isValidPassword(passwordString)) {
                    passwordLayout.setError(getString(R.string.error_invalid_password));
                    focusView = passwordLayout;
                    cancel = true;
                } else if (TextUtils.isEmpty(passwordString)) {
                    passwordLayout.setError(getString(R.string.error_field_required));
                    focusView = passwordLayout;
                    cancel = true;
                }
                // Only the first failing field gets an error and focus. The host is called only
                // when no rule failed.
                if (cancel) {
                    focusView.requestFocus();
                } else {
                    hideKeyboard();
                    emailLayout.setErrorEnabled(false);
                    passwordLayout.setErrorEnabled(false);
                    listener.onSignIn(emailString, passwordString);
                }
            }
        });
        return view;
    }

    private void hideKeyboard() {
        // getCurrentFocus may return null. Any exception is swallowed so that the click still
        // reaches the host.
        try {
            InputMethodManager imm =
                    (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {

        }
    }

    private boolean isValidEmail(String email) {
        // Accepts any text containing '@'.
        return email.contains("@");
    }

    private boolean isValidPassword(String password) {
        // Requires at least 7 characters: "abcdefg" passes and "abcdef" fails.
        return password.length() > 6;
    }

    private void setupSignUpLink() {
        // The clickable span covers only the trailing " Sign Up". The prefix is 23 characters and
        // the suffix 8, so the span runs from 23 to 31.
        SpannableStringBuilder str = new SpannableStringBuilder("Don't have an account? ");
        str.append(" Sign Up");
        str.setSpan(new ClickableSpan() {
            @Override public void onClick(final View widget) {
                listener.onSignUpRequested();
            }


        }, str.length() - " Sign Up".length(), str.length(), 0);
        // LinkMovementMethod is required for the ClickableSpan to receive taps.
        signUpText.setMovementMethod(LinkMovementMethod.getInstance());
        signUpText.setText(str, TextView.BufferType.SPANNABLE);
        // This listener covers the whole text view and hides the keyboard first, which the span's
        // handler does not do.
        signUpText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View view) {
                hideKeyboard();
                listener.onSignUpRequested();
            }
        });
    }

    @Override public void onAttach(final Context context) {
        super.onAttach(context);
        // An attaching context that does not implement SignupListener makes attach fail with a
        // RuntimeException.
        if (context instanceof SignupListener) {
            listener = (SignupListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement SignupListener");
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Hides the error text if it is showing, then clears the field errors on both layouts
        // whichever field changed.
        if (errorText.getVisibility() == View.VISIBLE) {
            errorText.setVisibility(View.GONE);
        }
        emailLayout.setErrorEnabled(false);
        passwordLayout.setErrorEnabled(false);

    }

    public interface SignupListener {
        void onSignIn(String email, String password);

        void onSignUpRequested();

        void onForgotPassword();
    }
}
