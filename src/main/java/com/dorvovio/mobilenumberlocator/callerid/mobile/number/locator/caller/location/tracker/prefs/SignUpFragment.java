/*
 * Collects sign-up details from five text inputs, validates them when the sign-up button is
 * pressed, and passes the accepted values to the hosting activity through SignupListener. The
 * click handler calls listener.onSignUp directly, so onAttach must already have found a host that
 * implements SignupListener. The fragment is the TextWatcher of every field, so any edit hides the
 * shared error text and clears every field error. Validation stops at the first failing field,
 * shows its error and moves focus to it.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.prefs;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;

public class SignUpFragment extends Fragment implements TextWatcher {

    private TextInputLayout emailLayout;
    private TextInputLayout passwordLayout;
    private TextInputLayout nameLayout;
    private TextInputLayout phoneLayout;
    private TextInputLayout cityLayout;
    private TextView errorText;
    private Button signUpButton;
    /**
     * Set in onAttach and cleared in onDetach, so it is null outside that window.
     */
    private SignupListener listener;
    /**
     * The city value sent on sign-up is read from this view, while the text watcher is attached to
     * cityLayout.getEditText().
     */
    private AutoCompleteTextView cityView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.basicinfo_email_layout, container, false);
        emailLayout = (TextInputLayout) view.findViewById(R.id.email);
        passwordLayout = (TextInputLayout) view.findViewById(R.id.password);
        signUpButton = (Button) view.findViewById(R.id.email_sign_up_button);
        nameLayout = (TextInputLayout) view.findViewById(R.id.userName);
        phoneLayout = (TextInputLayout) view.findViewById(R.id.userPhone);
        cityLayout = (TextInputLayout) view.findViewById(R.id.userCity);
        errorText = (TextView) view.findViewById(R.id.error_txt);
        signUpButton.setBackgroundResource(AppUtils.buttonSelectorDrawable);

        cityView = (AutoCompleteTextView) view.findViewById(R.id.userCityview);

        // Must run after cityView is assigned just above, or setAdapter would be called on null.
        setupCityAdapter();

        // One watcher instance serves all five fields, so editing any field runs afterTextChanged
        // and clears the errors of all of them.
        emailLayout.getEditText().addTextChangedListener(this);
        passwordLayout.getEditText().addTextChangedListener(this);
        nameLayout.getEditText().addTextChangedListener(this);
        phoneLayout.getEditText().addTextChangedListener(this);
        cityLayout.getEditText().addTextChangedListener(this);

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String email = emailLayout.getEditText().getText().toString();
                String password = passwordLayout.getEditText().getText().toString();
                String name = nameLayout.getEditText().getText().toString();
                String phone = phoneLayout.getEditText().getText().toString();
                String city = cityView.getText().toString();

                boolean cancel = false;
                View focusView = null;

                // The password is checked first: an empty one is required, and a short one fails.
                // For example, "abc" (3 chars) fails, while "abcdefg" (7 chars) passes.
                if (!TextUtils.isEmpty(password) && !isValidPassword(password)) {
                    passwordLayout.setError(getString(R.string.error_invalid_password));
                    focusView = passwordLayout;
                    cancel = true;
                } else if (TextUtils.isEmpty(password)) {
                    passwordLayout.setError(getString(R.string.error_field_required));
                    focusView = passwordLayout;
                    cancel = true;
                } else if (TextUtils.isEmpty(email)) {
                    emailLayout.setError(getString(R.string.error_field_required));
                    focusView = emailLayout;
                    cancel = true;
                } else if (!isValidEmail(email)) {
                    emailLayout.setError(getString(R.string.error_invalid_email));
                    focusView = emailLayout;
                    cancel = true;
                } else if (TextUtils.isEmpty(name)) {
                    nameLayout.setError(getString(R.string.error_field_required));
                    focusView = nameLayout;
                    cancel = true;
                } else if (TextUtils.isEmpty(phone)) {
                    phoneLayout.setError(getString(R.string.error_field_required));
                    focusView = phoneLayout;
                    cancel = true;
                } else if (!TextUtils.isEmpty(phone) && !isValidPhone(phone)) {
                    phoneLayout.setError(getString(R.string.error_invalid_phone));
                    focusView = phoneLayout;
                    cancel = true;
                } else {

                    // The city never cancels sign-up. Empty text or text of 4 characters or fewer
                    // is sent as null instead. For example, "Pune" becomes null and "Delhi" is
                    // kept.
                    if (TextUtils.isEmpty(city))
                        city = null;
                    else if (!TextUtils.isEmpty(city)) {
                        if (!isValidCity(city)) {

                            city = null;
                        }

                    }

                }

                // Every branch that sets cancel also sets focusView, so requestFocus is never
                // called on null here.
                if (cancel) {
                    // There was an error some  required fields are empty or wrong,
                    // focus the first form field with an error.
                    focusView.requestFocus();
                } else {
                    // Everything is okay for registration
                    emailLayout.setErrorEnabled(false);
                    passwordLayout.setErrorEnabled(false);
                    nameLayout.setErrorEnabled(false);
                    phoneLayout.setErrorEnabled(false);
                    cityLayout.setErrorEnabled(false);
                    // Hide The Keyboard Programtically
                    hideKeyboard();
                    // "+91" is prepended to the digits as typed. For example, "9876543210" is sent
                    // as "+919876543210".
                    listener.onSignUp(email, password, name, "+91"+phone, city);
                }
            }
        });

        return view;
    }

    /**
     * Any exception is swallowed, for example when getCurrentFocus() returns null because no view
     * has focus, and the keyboard then simply stays open.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {

        }
    }

    /**
     * Accepts only text longer than 4 characters. Null is rejected.
     */
    private boolean isValidCity(String city) {
        if (city != null && city.length() > 4)
            return true;
        else
            return false;
    }

    /**
     * Fills the city drop-down suggestions from the R.array.indiancity_names string array, one
     * item per line.
     */
    private void setupCityAdapter() {
        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_dropdown_item_1line, getResources().getStringArray(R.array.indiancity_names));
        // Set The Adapter
        cityView.setAdapter(adapter);
    }

    private boolean isValidEmail(String email) {
        return email.contains("@");
    }

    /**
     * The length must be strictly greater than 6, so the shortest accepted password has 7
     * characters.
     */
    private boolean isValidPassword(String password) {
        return password.length() > 6;
    }

    /**
     * The length test runs before the regex, so short input such as "12345" returns false without
     * being matched.
     */
    private boolean isValidPhone(String phone) {
        if (phone != null && phone.length() > 9)
            return android.util.Patterns.PHONE.matcher(phone).matches();
        else
            return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Failing here surfaces a host without SignupListener at attach time rather than at the
        // first click.
        if (context instanceof SignupListener) {
            listener = (SignupListener) context;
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

    @Override
    public void afterTextChanged(Editable s) {
        // Clears all field errors, not only the edited field's, so a single keystroke removes
        // every message shown.
        if (errorText.getVisibility() == View.VISIBLE)
            errorText.setVisibility(View.GONE);

        emailLayout.setErrorEnabled(false);
        passwordLayout.setErrorEnabled(false);
        nameLayout.setErrorEnabled(false);
        phoneLayout.setErrorEnabled(false);
        cityLayout.setErrorEnabled(false);
    }

    /**
     * This method and onTextChanged are empty because the TextWatcher interface requires them and
     * only afterTextChanged is used.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public interface SignupListener {
        /**
         * city may be null when it was empty or too short, and phNumber already carries the "+91"
         * prefix.
         */
        void onSignUp(String email, String password, String name, String phNumber, String city);
    }

}
