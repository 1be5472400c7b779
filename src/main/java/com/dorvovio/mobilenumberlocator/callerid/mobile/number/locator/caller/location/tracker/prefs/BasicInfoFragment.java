/*
 * Collects a user's name, phone, optional email and city, checks them on submit and passes the
 * result to the hosting activity through BasicInfoListener. The host must implement that listener,
 * because onAttach casts the context and throws if it does not. The host also supplies a saved
 * name and email, which onViewCreated copies into empty fields once onCreateView has bound the
 * layouts. Typing in the name, phone or city field hides the error banner and clears field errors,
 * so a failed submit's messages disappear on the next edit. Skip stores whatever email has been
 * entered under a preference key, then calls onSkip.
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
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.storage.AppPreferences;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;

public class BasicInfoFragment extends Fragment implements TextWatcher {

    /**
     * Host activity, cast in onAttach and set to null in onDetach, so every use assumes the
     * fragment is attached.
     */
    private BasicInfoListener listener;
    private Button submitButton;
  private TextInputLayout nameLayout, emailLayout, phoneLayout, cityLayout;
    private AutoCompleteTextView cityInput;
    private TextView errorText;

    public BasicInfoFragment() {
    }

    /**
     * Copies the saved name and email from the host only into fields that are still empty, so text
     * the user typed or the system restored is kept. A non-empty saved email also disables the
     * email field, which locks it to that value. An empty saved email leaves the field editable.
     */
    private void fillSavedValues() {
        String userName = listener.getSavedName();
        String userEmail = listener.getSavedEmail();
        if (!TextUtils.isEmpty(userName)) {
            if (TextUtils.isEmpty(nameLayout.getEditText().getText().toString())) {
                nameLayout.getEditText().setText(userName);
            }
        }
        if (!TextUtils.isEmpty(userEmail)) {
            if (TextUtils.isEmpty(emailLayout.getEditText().getText().toString())) {
                emailLayout.getEditText().setText(userEmail);
                emailLayout.getEditText().setEnabled(false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views are looked up here and kept in fields; fillSavedValues, submitBasicInfo and
        // afterTextChanged rely on them, so they must run after this method.
        View view = inflater.inflate(R.layout.fragment_basic_info, container, false);
        nameLayout = (TextInputLayout) view.findViewById(R.id.userName);
        phoneLayout = (TextInputLayout) view.findViewById(R.id.userPhone);
        emailLayout = (TextInputLayout) view.findViewById(R.id.userEmail);
        cityLayout = (TextInputLayout) view.findViewById(R.id.userCitytext);
        errorText = (TextView) view.findViewById(R.id.error_txt);
        cityInput = (AutoCompleteTextView) view.findViewById(R.id.userCity);
        // Must come after cityInput is bound, since the adapter is attached to that view.
        setupCityAdapter();
        final TextView skipText = (TextView) view.findViewById(R.id.skip_basic);
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // The save is wrapped so that a failure cannot stop onSkip from being called; the
                // stored email may be an empty string.
                try {
                    AppPreferences.getInstance(getActivity()).setString("user_email_save", emailLayout.getEditText().getText().toString());
                } catch (Exception e) {
                }
                listener.onSkip();
            }
        });


        submitButton = (Button) view.findViewById(R.id.submitButton);
        submitButton.setBackgroundResource(AppUtils.buttonSelectorDrawable);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitBasicInfo();
            }
        });
        // The fragment itself watches three fields; the email field is not watched, so editing
        // only the email leaves any shown errors in place.
        nameLayout.getEditText().addTextChangedListener(this);
        phoneLayout.getEditText().addTextChangedListener(this);
        cityInput.addTextChangedListener(this);

        return view;
    }

    /**
     * Hides the soft keyboard for whichever view holds focus. If no view has focus, the call on a
     * null view throws, the catch absorbs it and the keyboard stays as it is.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            View focusView = getActivity().getCurrentFocus();
            inputManager.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        } catch (Exception e) {
        }
    }

    /**
     * Offers city names from a string-array resource as suggestions while typing; the adapter only
     * suggests and does not limit what can be entered.
     */
    private void setupCityAdapter() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_dropdown_item_1line, getResources().getStringArray(R.array.indiancity_names));
        cityInput.setAdapter(adapter);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the layouts are bound and saved values can be filled in.
        fillSavedValues();

    }


    /**
     * Checks fields in a fixed order and stops at the first failure: empty name, then empty phone,
     * then a phone that fails isValidPhone. Email is never checked here. City is optional: an
     * empty city, or one of four characters or fewer, is sent as null instead of blocking the
     * submit, so "Pune" (4) becomes null and "Delhi" (5) is kept.
     */
    private void submitBasicInfo() {
        String userName = nameLayout.getEditText().getText().toString();
        String userPhone = phoneLayout.getEditText().getText().toString();
        String userCity = cityInput.getText().toString();
        View focusView = null;
        boolean cancel = false;
        String userEmail = emailLayout.getEditText().getText().toString();
        if (TextUtils.isEmpty(userName)) {
            nameLayout.setError(getString(R.string.error_field_required));
            focusView = nameLayout;
            cancel = true;
        } else if (TextUtils.isEmpty(userPhone)) {
            phoneLayout.setError(getString(R.string.error_field_required));
            focusView = phoneLayout;
            cancel = true;
        } else if (!TextUtils.isEmpty(userPhone) && !isValidPhone(userPhone)) {
            phoneLayout.setError(getString(R.string.error_invalid_phone));
            focusView = phoneLayout;
            cancel = true;
        } else if (!TextUtils.isEmpty(userCity) && !isValidCity(userCity) || TextUtils.isEmpty(userCity)){
            userCity = null;
        }

        // focusView is always set whenever cancel is true, so requestFocus moves the cursor to the
        // field that failed.
        if (cancel) {
            focusView.requestFocus();
            return;
        }
        // Clears error display on every layout before handing the data to the host.
        emailLayout.setErrorEnabled(false);
        nameLayout.setErrorEnabled(false);
        phoneLayout.setErrorEnabled(false);
        cityLayout.setErrorEnabled(false);
        hideKeyboard();

        // The phone number is sent with the Indian country code
        listener.saveBasicInfo(userName, userEmail, "+91"+userPhone, userCity);
    }

    /**
     * Requires more than nine characters before applying the platform phone pattern: "987654321"
     * (9) fails at once, while "9876543210" (10) goes on to the pattern check. The country prefix
     * is added only after this check passes.
     */
    private boolean isValidPhone(String phone) {
        if (phone != null && phone.length() > 9)
            return Patterns.PHONE.matcher(phone).matches();
        else
            return false;
    }

    /**
     * Only the length is checked: five or more characters pass, and the text is not compared
     * against the suggestion list.
     */
    private boolean isValidCity(String city) {
        if (city != null && city.length() > 4)
            return true;
        else
            return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throwing here makes a host without the listener fail at attach time rather than on the
        // first callback.
        if (context instanceof BasicInfoListener) {
            listener = (BasicInfoListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement BasicInfoListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence source, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable theText) {
        // Any edit in a watched field hides the error banner and turns off error display on all
        // four layouts, including email and city.
        if (errorText.getVisibility() == View.VISIBLE)
            errorText.setVisibility(View.GONE);
        emailLayout.setErrorEnabled(false);
        nameLayout.setErrorEnabled(false);
        phoneLayout.setErrorEnabled(false);
        cityLayout.setErrorEnabled(false);
    }

    public interface BasicInfoListener {
        void saveBasicInfo(String userName, String userEmail, String userPhone, String userCity);

        String getSavedName();

        String getSavedEmail();

        void onSkip();
    }
}
