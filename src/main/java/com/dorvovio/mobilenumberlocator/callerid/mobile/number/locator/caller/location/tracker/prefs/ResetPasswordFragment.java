/*
 * Runs a two-step password reset form. The first panel takes an email, checks that it is non-empty
 * and contains '@', and passes it to the host activity through
 * ResetPasswordListener.onEmailSubmit. The host then calls showConfirmLayout to swap to a second
 * panel, where the reset code and new password typed there are sent through onPasswordSubmit. The
 * host is the attaching context: it is stored in onAttach and cleared in onDetach. Typing in the
 * email field clears the error state through the TextWatcher callbacks.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.prefs;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;

public class ResetPasswordFragment extends Fragment implements TextWatcher {
    /**
     * Host activity that receives both submissions; it is null before onAttach and after onDetach.
     */
    private ResetPasswordListener listener;
    private TextInputLayout emailLayout;
    private EditText resetCode;
    private EditText newPassword;
    private Button resetButton;
    private Button sendNewButton;
    private TextView errorText;
    private LinearLayout resetPassLayout;
    private LinearLayout confirmPassLayout;
    @Override public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.reset_password_layout, container, false);
        emailLayout = (TextInputLayout) view.findViewById(R.id.reset_email);
        newPassword = (EditText) view.findViewById(R.id.new_password);
        errorText = (TextView) view.findViewById(R.id.error_txt);
        resetCode = (EditText) view.findViewById(R.id.reset_code);
        resetPassLayout = (LinearLayout) view.findViewById(R.id.reset_passLay);
        confirmPassLayout = (LinearLayout) view.findViewById(R.id.confirm_passLay);
        resetButton = (Button) view.findViewById(R.id.reset_button);
        resetButton.setBackgroundResource(AppUtils.buttonSelectorDrawable);
        sendNewButton = (Button) view.findViewById(R.id.sendnew_button);
        // The button is enabled here, and its click handler does its own validation.
        resetButton.setEnabled(true);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View view) {
                hideKeyboard();
                sendResetEmail();
            }
        });
        // Only the email field is watched, so editing the code or password fields never clears the
        // error state.
        emailLayout.getEditText().addTextChangedListener(this);
        return view;
    }

    private void hideKeyboard() {
        // getCurrentFocus can return null when no view has focus. The catch swallows that and any
        // other failure, so hiding the keyboard never stops the submit that follows.
        try {
            InputMethodManager imm =
                    (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {

        }
    }

    /**
     * The only check is for an '@' anywhere: "a@" passes and "abc" fails.
     */
    private boolean isValidEmail(String email) {
        return email.contains("@");
    }

    /**
     * Sends the code and password exactly as typed, with no checks. It is reached only from the
     * click handler that showConfirmLayout installs.
     */
    private void resetPassword() {
        hideKeyboard();
            listener.onPasswordSubmit(resetCode.getText().toString(), newPassword.getText().toString());
    }

    private void sendResetEmail() {
        String emailString = emailLayout.getEditText().getText().toString();
        boolean cancel = false;
        View focusView = null;
        // Emptiness is tested first, so an empty field shows the "required" message and not
        // "invalid". For "abc", the second branch runs and shows the invalid-email error.
        if (TextUtils.isEmpty(emailString)) {
            emailLayout.setError(getString(R.string.error_field_required));
            focusView = emailLayout;
            cancel = true;
        } else if (!TextUtils.isEmpty(emailString) && !isValidEmail(emailString)) {
            emailLayout.setError(getString(R.string.error_invalid_email));
            focusView = emailLayout;
            cancel = true;
        }
        // On failure, focus moves to the field with the error and the host is not called. On
        // success, the error is cleared before the host is notified.
        if (cancel) {
            focusView.requestFocus();
        } else {
            hideKeyboard();
            emailLayout.setErrorEnabled(false);
            listener.onEmailSubmit(emailString);
        }
    }

    /**
     * Uses views found in onCreateView, so it must be called after the view exists. The send
     * button gets its click handler only here, so before this call it does nothing.
     */
    public void showConfirmLayout() {
        resetPassLayout.setVisibility(View.GONE);
        confirmPassLayout.setVisibility(View.VISIBLE);
        sendNewButton.setBackgroundResource(AppUtils.buttonSelectorDrawable);
        sendNewButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View view) {
                resetPassword();
            }
        });
    }

    @Override public void onAttach(final Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement ResetPasswordListener throws, so listener
        // is non-null whenever the fragment is attached.
        if (context instanceof ResetPasswordListener) {
            listener = (ResetPasswordListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement BasicInfoListener");
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
    @Override public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Runs after every edit of the email field, hiding any visible error text and removing the
     * email layout's error.
     */
    public void afterTextChanged(Editable s) {
        if (errorText.getVisibility() == View.VISIBLE) {
            errorText.setVisibility(View.GONE);
        }
        emailLayout.setErrorEnabled(false);
    }

    public interface ResetPasswordListener {
        void onPasswordSubmit(String resetCode, String password);
        void onEmailSubmit(String email);
    }
}
