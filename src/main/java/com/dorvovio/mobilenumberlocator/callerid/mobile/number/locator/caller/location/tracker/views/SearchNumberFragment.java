package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Selection;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.hbb20.CountryCodePicker;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.ContactSerachResultActivity;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.GllobalItem;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.database.StateCodeDatabase;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.listener.ActionListener;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;

import java.util.ArrayList;

/**
 * Gets the phone number and intiates the search operation.
 */

public class SearchNumberFragment extends Fragment {
    public static final boolean DEBUG = AppUtils.debugEnabled;
    public static final String TAG = AppUtils.logTag;
    View rootView;
    private ImageButton searchButton;
    private ImageButton voiceButton;
    private EditText phoneEditText;
    private String selectedCountryName;
    private CountryCodePicker countryCodePicker;
    private StateCodeDatabase dbHelper;
    private ActionListener appBarListener;
    private MapView mapView;
    private static boolean hidden;
    private Toast toast;
    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            searchNumber();
            AppUtils.decrementAdsCounter();
            //hide virtual keyboard to allow the user to view the search result
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    };
    private View.OnClickListener voiceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(
                    RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
            try {
                startActivityForResult(intent, 1);
                phoneEditText.setText("");
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(getActivity(),
                        getString(R.string.speech_not_support),
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.search_number, container, false);
        mapView = (MapView) rootView.findViewById(R.id.mapView);
        GllobalItem.admobInterstitialAds(getActivity());
        try {
            MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
            if (AppUtils.debugEnabled)
                e.printStackTrace();
        }
        mapView.onCreate(savedInstanceState);
        countryCodePicker = (CountryCodePicker) rootView.findViewById(R.id.countrySel);
        dbHelper = new StateCodeDatabase(getActivity());
        if (!dbHelper.isOpened()) {
            dbHelper.getWritableDb();
        }
        initViews();
        if (DEBUG)
            Log.v(TAG, "On Creat prepareDataBase() and initView()called ");
        toast = Toast.makeText(getActivity(), "Hello", Toast.LENGTH_SHORT);
        return rootView;
    }

    /**
     * Passes the low memory callback on to the map view.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!dbHelper.isOpened()) {
            dbHelper.getWritableDb();
        }
        if (mapView != null) {
            mapView.onResume();

        }
        if (!hidden && getActivity() != null)
            try {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(null);
            } catch (Exception e) {
                if (AppUtils.debugEnabled)
                    e.printStackTrace();
            }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ActionListener) {
            appBarListener = (ActionListener) context;
        } else {
            throw new RuntimeException(context.toString() +
                    " must implement AppBarInterface");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SearchNumberFragment.hidden = hidden;
    }

    private void initViews() {
        searchButton = (ImageButton) rootView.findViewById(R.id.searchbtn);
        voiceButton = (ImageButton) rootView.findViewById(R.id.voicebtn);
        phoneEditText = (EditText) rootView.findViewById(R.id.editphone);
        searchButton.setOnClickListener(searchClickListener);
        voiceButton.setOnClickListener(voiceClickListener);
        phoneEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchNumber();
                    //hide virtual keyboard to allow the user to view the search result
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case 1:
                if (resultCode == Activity.RESULT_OK && data != null) {

                    ArrayList<String> text = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                    if (text != null)
                        phoneEditText.setText(text.get(0).toString().replaceAll(" ", ""));
                }
            default:
                break;
        }
    }

    protected String validatePhoneNumber() {
        String number = "" + phoneEditText.getText().toString();
        number = number.trim().replaceFirst("^0(?!$)", "");
        if (number != null) {
            if (number.startsWith("+91")) {
                number = number.substring(3);
            } else if (number.startsWith("+") || number.startsWith("00")) {
                number = number.trim().replaceFirst("^0+(?!$)", "");
            } else {
                number = number.trim().replaceFirst("^0+(?!$)", "");
            }
        }

        selectedCountryName = countryCodePicker.getSelectedCountryNameCode();


        if (selectedCountryName != null && selectedCountryName.equals("US")) {
            return number;
        } else {
            phoneEditText.setText(number);
            if (number.length() < 4) {
                showToast(getResources().getString(R.string.validinput));
                return null;
            }
            if (isDigitsOnly(number) == true) {
                return number;
            } else {
                showToast(getResources().getString(R.string.validinput1));
                return null;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        toast.cancel();
        if (dbHelper != null && dbHelper.isOpened()) {
            dbHelper.close();
        }
        if (mapView != null)
            mapView.onPause();
        appBarListener = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (dbHelper != null && dbHelper.isOpened()) {
            dbHelper.close();
        }
        if (mapView != null)
            mapView.onDestroy();
        appBarListener = null;

    }

    /**
     * Checks validity of the entered phone number and searches for that number.
     */
    protected void searchNumber() {
        String[] phoneInfo = this.lookupNumberInfo(this.validatePhoneNumber());
        Editable editable = phoneEditText.getEditableText();
        if (editable != null)
            Selection.setSelection(editable, editable.length());
        if (phoneInfo != null) {
            if (phoneInfo[0] != null && !phoneInfo[0].equals("Unknown")) {
                startActivity(new Intent(getActivity(), ContactSerachResultActivity.class).putExtra("phonenumber", this.validatePhoneNumber()).putExtra("countrySel", countryCodePicker.getSelectedCountryCodeWithPlus()).putExtra("countryname", countryCodePicker.getSelectedCountryNameCode()));
            } else {
                showToast(getString(R.string.private_number));
            }
            if (GllobalItem.mInterstitialAd.isLoaded()) {
                GllobalItem.mInterstitialAd.show();
            }
        }

    }

    private void showToast(String message) {
        toast.cancel();
        toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /*
     * Looks up the number in the local MSC and STD code tables.
     * Returns type, circle or state, operator, district and city,
     * or null when the number is not valid.
     */
    protected String[] lookupNumberInfo(String phoneNumber) {
        String unknown = getResources().getString(R.string.unknown);
        String[] phoneInfo = {unknown, unknown, unknown, unknown, unknown};
        String selCountryName = countryCodePicker.getSelectedCountryNameCode();
        if (phoneNumber == null) {
            return null;
        }
        if (selCountryName != null && selCountryName.equals("US")) {
            if (phoneNumber.length() >= 3) {
                Cursor cursorUsa = dbHelper.queryWithTwoArgs("msccodes", "circle= ?  AND  series = ? ", selCountryName, phoneNumber.substring(0, 3));
                if (cursorUsa != null && cursorUsa.moveToFirst()) {
                    String telCircle = cursorUsa.getString(cursorUsa
                            .getColumnIndexOrThrow("telecomcircle"));
                    String operatorName = cursorUsa.getString(cursorUsa
                            .getColumnIndexOrThrow("operators"));
                    phoneInfo[0] = "United States Of America";
                    phoneInfo[1] = telCircle;
                    phoneInfo[4] = operatorName;
                    cursorUsa.close();
                } else {
                    showToast(getString(R.string.num_invalid));
                    return null;
                }
            }
            return phoneInfo;
        } else if (phoneNumber != null
                && phoneNumber.length() > 3) {
            if (phoneNumber.startsWith("140")) {
                if (phoneNumber.length() > 5) {
                    Cursor tcCursor = dbHelper.queryWithArg(
                            "msccodes", "series = ? ", phoneNumber.substring(0, 6));
                    if (tcCursor != null && tcCursor.moveToFirst()) {
                        String telCircle = tcCursor.getString(tcCursor
                                .getColumnIndexOrThrow(
                                        "telecomcircle"));
                        String operatorName = tcCursor.getString(tcCursor
                                .getColumnIndexOrThrow(
                                        "operators"));
                        phoneInfo[0] = "TeleCaller";
                        phoneInfo[1] = telCircle;
                        phoneInfo[2] = operatorName;
                        tcCursor.close();
                        return phoneInfo;

                    }
                }
                Toast.makeText(getActivity(), getString(R.string.tele_call), Toast.LENGTH_SHORT).show();
                phoneInfo[0] = "TeleCaller";
                return phoneInfo;
            } else {
                Cursor cursor = dbHelper.queryWithArg(
                        "msccodes", "series = ? ", phoneNumber.substring(0, 4));
                Cursor twoDigitStdCursor = dbHelper.queryWithArg(
                        "stdcode", "code = ? ", phoneNumber.substring(0, 2));
                Cursor threeDigitStdCursor = dbHelper.queryWithArg(
                        "stdcode", "code = ? ", phoneNumber.substring(0, 3));
                Cursor fourDigitStdCursor = dbHelper.queryWithArg(
                        "stdcode", "code = ? ", phoneNumber.substring(0, 4));

                String city = null, state = null, district = null;
                if (cursor != null && cursor.moveToFirst()) {
                    String telCircle = cursor.getString(cursor
                            .getColumnIndexOrThrow(
                                    "telecomcircle"));
                    String operatorName = cursor.getString(cursor
                            .getColumnIndexOrThrow(
                                    "operators"));
                    if (cursor.getCount() > 1) {
                        if (phoneNumber.length() > 4) {
                            Cursor fiveDigitSeriesCursor = dbHelper.queryWithArg(
                                    "msccodes", "series = ? ", phoneNumber.substring(0, 5));
                            if (fiveDigitSeriesCursor != null && fiveDigitSeriesCursor.moveToFirst()) {
                                telCircle = fiveDigitSeriesCursor.getString(fiveDigitSeriesCursor
                                        .getColumnIndexOrThrow(
                                                "telecomcircle"));
                                operatorName = fiveDigitSeriesCursor.getString(fiveDigitSeriesCursor
                                        .getColumnIndexOrThrow(
                                                "operators"));
                                if (telCircle != null) {
                                    phoneInfo[0] = "Mobile";
                                    phoneInfo[1] = telCircle;
                                    phoneInfo[2] = operatorName;
                                }
                                if (fiveDigitSeriesCursor != null)
                                    fiveDigitSeriesCursor.close();
                                if (twoDigitStdCursor != null)
                                    twoDigitStdCursor.close();
                                if (threeDigitStdCursor != null)
                                    threeDigitStdCursor.close();
                                if (fourDigitStdCursor != null)
                                    fourDigitStdCursor.close();
                                return phoneInfo;
                            }
                        }
                        showToast(getString(R.string.five_digit_invalid));
                        return null;
                    } else if (cursor.getCount() == 1 && telCircle != null) {
                        if (telCircle != null) {
                            phoneInfo[0] = "Mobile";
                            phoneInfo[1] = telCircle;
                            phoneInfo[2] = operatorName;
                        }
                        if (cursor != null)
                            cursor.close();
                        if (twoDigitStdCursor != null)
                            twoDigitStdCursor.close();
                        if (threeDigitStdCursor != null)
                            threeDigitStdCursor.close();
                        if (fourDigitStdCursor != null)
                            fourDigitStdCursor.close();
                        return phoneInfo;
                    }
                }
                // digit following the STD code, used to guess the landline operator
                char nextDigit = '\u0001';
                if (twoDigitStdCursor != null && twoDigitStdCursor.moveToFirst()) {
                    if (DEBUG) {
                        Log.e(TAG,
                                "Cursor Has no entry for Mobile now in STD2 "
                                        + phoneNumber);
                    }
                    city = twoDigitStdCursor.getString(twoDigitStdCursor
                            .getColumnIndexOrThrow("city"));
                    nextDigit = phoneNumber.charAt(2);
                    district = twoDigitStdCursor.getString(twoDigitStdCursor
                            .getColumnIndexOrThrow("district"));
                    state = twoDigitStdCursor.getString(twoDigitStdCursor
                            .getColumnIndexOrThrow("state"));
                }
                if (threeDigitStdCursor != null && threeDigitStdCursor.moveToFirst()) {
                    if (DEBUG) {
                        Log.e(TAG,
                                "Cursor Has no entry for Mobile now in STD3 "
                                        + phoneNumber);
                    }
                    city = threeDigitStdCursor.getString(threeDigitStdCursor
                            .getColumnIndexOrThrow("city"));
                    nextDigit = phoneNumber.charAt(3);
                    district = threeDigitStdCursor.getString(threeDigitStdCursor
                            .getColumnIndexOrThrow("district"));
                    state = threeDigitStdCursor.getString(threeDigitStdCursor
                            .getColumnIndexOrThrow("state"));
                }
                if (fourDigitStdCursor != null && fourDigitStdCursor.moveToFirst()) {
                    if (DEBUG) {
                        Log.e(TAG,
                                "Cursor Has no entry for Mobile now in STD4 "
                                        + phoneNumber);
                    }
                    city = fourDigitStdCursor.getString(fourDigitStdCursor
                            .getColumnIndexOrThrow("city"));
                    nextDigit = phoneNumber.length() > 4 ? phoneNumber.charAt(4) : '1';
                    district = fourDigitStdCursor.getString(fourDigitStdCursor
                            .getColumnIndexOrThrow("district"));
                    state = fourDigitStdCursor.getString(fourDigitStdCursor
                            .getColumnIndexOrThrow("state"));
                }
                if (city != null) {
                    phoneInfo[0] = "LandLine";
                    phoneInfo[1] = state;
                    phoneInfo[2] = getOperatorName(nextDigit);
                    phoneInfo[3] = district;
                    phoneInfo[4] = city;
                }
                if (cursor != null)
                    cursor.close();
                if (twoDigitStdCursor != null)
                    twoDigitStdCursor.close();
                if (threeDigitStdCursor != null)
                    threeDigitStdCursor.close();
                if (fourDigitStdCursor != null)
                    fourDigitStdCursor.close();
            }
        }
        return phoneInfo;
    }

    public static boolean isDigitsOnly(String str) {
        final char[] chars = str.toCharArray();

        for (char c : chars) {
            if (!Character.isDigit(c)) {
                return false;
            }
        }

        return true;
    }


    private String getOperatorName(char nextDigit) {
        String oprName = "Unknown";
        switch (nextDigit) {
            case '1':
            case '4':
                oprName = "Bharti Airtel";
                break;
            case '2':
                oprName = "BSNL or MTNL";
                break;
            case '3':
                oprName = "Reliance Communications";
                break;
            case '6':
                oprName = "Tata Indicom";
            default:
                break;
        }
        return oprName;
    }

}
