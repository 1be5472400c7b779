/*
 * Builds a settings screen from a preference XML and wires its entries to actions. Log off and
 * deactivate go to the hosting SettingsListener, share opens a plain-text share chooser, and rate
 * opens a star-rating dialog. onStart enables or disables the account entries from network state
 * and CloudManager's login state, and re-attaches the click listeners on every start. Actions that
 * need the network check it again at click time and show a toast when offline. onCreatePreferences
 * must run before onStart because it fetches cloudManager.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.prefs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.AppCompatRatingBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.cloud.CloudManager;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.storage.AppPreferences;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;

public class SettingsFragment extends PreferenceFragmentCompat {

    private SettingsListener listener;
    private CloudManager cloudManager;
    private AppPreferences prefs;


    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        addPreferencesFromResource(R.xml.terms_conditons);
        // cloudManager is fetched here and read in onStart, which runs later in the lifecycle.
        cloudManager = CloudManager.getInstance();
    }

    /**
     * Builds a plain-text ACTION_SEND intent whose body ends with the store link for this package
     * name, and wraps it in a chooser so the user picks the target app.
     */
    private void shareApp() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        String subject = "Install This Application.";
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        String shareText = "Indian Caller Info is a very good application to known information about unknown callers. I recommend you to use this app:" + "   https://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        getActivity().startActivity(Intent.createChooser(sendIntent, "Tell Your Friends"));
    }

    @Override
    public void onStart() {
        super.onStart();
        prefs = AppPreferences.getInstance(getActivity());
        // With a network, both account entries follow the login state. Offline, only log off is
        // disabled, and deactivate keeps whatever enabled state it already had, such as its XML
        // default on the first start.
        if (AppUtils.isInternetAvailable(getActivity())) {
            if (cloudManager.isLoggedIn()) {

                findPreference("deactivate").setEnabled(true);
                findPreference("log_off_opt").setEnabled(true);
            } else {

                findPreference("deactivate").setEnabled(false);
                findPreference("log_off_opt").setEnabled(false);
            }
        } else {
            findPreference("log_off_opt").setEnabled(false);
        }
        // The click handler checks the network again because the connection may change after
        // onStart; returning true marks the click as handled.
        findPreference("log_off_opt").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (AppUtils.isInternetAvailable(getActivity())) {
                    listener.onLogOff();
                } else {
                    Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });
        // Deactivation is passed to the host only when online; offline clicks show a toast and do
        // nothing else.
        findPreference("deactivate").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (AppUtils.isInternetAvailable(getActivity())) {
                    listener.onDeactivate();
                } else {
                    Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });


        findPreference("share_app_key").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                shareApp();

                return true;
            }
        });
        // Rating needs the network because a high rating opens the store page in a browser or
        // store app.
        findPreference("rate_us").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (AppUtils.isInternetAvailable(getActivity())) {
                    showRateDialog();
                } else {
                    Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });
    }

    /**
     * Inflates a rating bar into an AlertDialog whose Done button acts on the number of stars
     * chosen. A rating of 2.0 or below shows a centered thank-you toast, while 2.5 or higher opens
     * the store listing for this package. The themed builder is used unless preHoneycombMode is
     * set, and any exception while building it falls back to the default theme.
     */
    protected void showRateDialog() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.rate_us_dialog, null);
        final AppCompatRatingBar ratingBar = (AppCompatRatingBar) dialogView.findViewById(R.id.ratingBar);
        AlertDialog.Builder builder;
        try {
            if (AppUtils.preHoneycombMode) {
                builder = new AlertDialog.Builder(getActivity());
            } else {
                builder = new AlertDialog.Builder(getActivity(), AppUtils.dialogTheme);
            }
        } catch (Exception e) {
            builder = new AlertDialog.Builder(getActivity());
        }
        builder.setView(dialogView);
        builder.setTitle(R.string.rate_apps);
        builder.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Low ratings get a thank-you toast instead of the store page
                if (ratingBar.getRating() <= 2.0f) {
                    // The toast's message view is looked up so its text can be centered as well;
                    // the null check covers toast layouts that lack that id.
                    Toast toast = Toast.makeText(com.facebook.FacebookSdk.getApplicationContext(), getString(R.string.thanks_msg), Toast.LENGTH_LONG);
                    TextView toastMessageView = (TextView) toast.getView().findViewById(android.R.id.message);
                    if (toastMessageView != null) {
                        toastMessageView.setGravity(Gravity.CENTER);
                    }
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName()));
                    startActivity(intent);
                }
            }
        });
        builder.create();
        builder.show();
    }


    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws when the host lacks SettingsListener, so the click handlers can call listener
        // without a null check while attached.
        if (context instanceof SettingsListener) {
            listener = (SettingsListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement DeleteClickListener");
        }
    }


    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface SettingsListener {
        void onDeactivate();

        void onLogOff();
    }
}
