// Stand-in for CountryCodePicker (only an AndroidX build is served): shows one selected country, first the phone's own, changed from a short list.
package com.hbb20;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

public class CountryCodePicker extends TextView {
    /** ISO code, name and dial code of each country offered; the first is the fallback. */
    private static final String[][] COUNTRIES = {
            {"IN", "India", "91"}, {"US", "United States", "1"}, {"GB", "United Kingdom", "44"},
            {"CA", "Canada", "1"}, {"AU", "Australia", "61"}, {"PK", "Pakistan", "92"},
            {"BD", "Bangladesh", "880"}, {"NP", "Nepal", "977"}, {"LK", "Sri Lanka", "94"},
            {"AE", "United Arab Emirates", "971"}, {"SA", "Saudi Arabia", "966"},
            {"SG", "Singapore", "65"}, {"DE", "Germany", "49"}, {"FR", "France", "33"}};

    private String[] selected = COUNTRIES[0];

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The first country is the SIM's, else the network's, else the locale's. A country missing
        // from the fourteen listed here leaves India, the first entry, selected, whereas the
        // library's picker offers every country.
        select(phoneCountry(context));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showList();
            }
        });
    }

    /** The SIM's country, else the network's, else the locale's. */
    private static String phoneCountry(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm == null ? null : tm.getSimCountryIso();
        if ((iso == null || iso.isEmpty()) && tm != null) {
            iso = tm.getNetworkCountryIso();
        }
        return iso == null || iso.isEmpty() ? Locale.getDefault().getCountry() : iso;
    }

    private void select(String iso) {
        for (String[] country : COUNTRIES) {
            if (country[0].equalsIgnoreCase(iso)) {
                selected = country;
            }
        }
        setText(selected[0] + " +" + selected[2]);
    }

    private void showList() {
        String[] names = new String[COUNTRIES.length];
        int checked = 0;
        for (int i = 0; i < COUNTRIES.length; i++) {
            names[i] = COUNTRIES[i][1] + " (+" + COUNTRIES[i][2] + ")";
            if (COUNTRIES[i] == selected) {
                checked = i;
            }
        }
        new AlertDialog.Builder(getContext()).setSingleChoiceItems(names, checked,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        select(COUNTRIES[which][0]);
                        dialog.dismiss();
                    }
                }).show();
    }

    public String getSelectedCountryName() {
        return selected[1];
    }

    public String getSelectedCountryNameCode() {
        return selected[0];
    }

    public String getSelectedCountryCodeWithPlus() {
        return "+" + selected[2];
    }
}
