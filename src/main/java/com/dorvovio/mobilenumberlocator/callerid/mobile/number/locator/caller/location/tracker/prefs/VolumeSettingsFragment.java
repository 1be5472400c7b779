/*
 * Shows a preference screen whose "volume_settings" entry opens a dialog with a seek bar from 0 to
 * 15, and stores the chosen level as a string through AppPreferences. The context passed to the
 * constructor (the host activity when the framework re-creates the fragment) is used to fetch the
 * AppPreferences instance and to inflate and build the dialog.
 * The preference list is loaded in onCreate and the click handler is attached in onStart.
 * volumeValue is shared by the seek-bar listener and the Ok button, so what gets stored is the
 * last value the bar reported.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.prefs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.storage.AppPreferences;

public class VolumeSettingsFragment extends PreferenceFragmentCompat {

    public final String volumeKey = "volume_settings";
    String volumeValue = null;
    Context context;

    AppPreferences prefStore;

    /**
     * The framework re-creates the fragment (after rotation or a process restore) through this
     * constructor; onCreate then takes the context and prefStore from the host activity.
     */
    public VolumeSettingsFragment() {}

    /**
     * prefStore is fetched here, so every read and write in the dialog goes through the
     * constructor's context.
     */
    public VolumeSettingsFragment(Context context) {
        this.context = context;
        this.prefStore = AppPreferences.getInstance(this.context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (context == null) {
            context = getActivity();
            prefStore = AppPreferences.getInstance(context);
        }
        // Preferences are loaded here, which leaves onCreatePreferences empty.
        addPreferencesFromResource(R.xml.ttspreferences);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(ContextCompat.getColor(getContext(),
                R.color.background_material_light));
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {


    }

    @Override
    public void onStart() {
        super.onStart();

        // Depends on R.xml.ttspreferences defining a preference with volumeKey. Running in onStart
        // sets the listener again each time the fragment starts, and each call replaces the
        // previous listener.
        Preference volumePref = findPreference(volumeKey);
        volumePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showVolumeDialog();
                // Returning true marks the click as handled.
                return true;
            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }


    protected void showVolumeDialog() {


        // Any exception while building the dialog is swallowed, and no dialog appears.
        try {
            // Preparing views
            LayoutInflater inflater = LayoutInflater.from(context);
            final View dialogView = inflater.inflate(R.layout.progress_dialogonly2, null);
            final SeekBar volumeBar = (SeekBar) dialogView.findViewById(R.id.slider_callerpos);
            TextView volumeText = (TextView) dialogView.findViewById(R.id.percenttext);


            // The stored level is read back with the same key that Ok writes. A missing or
            // non-numeric value falls back to 0, so "7" gives 7 and "abc" gives 0.
            String storedVolume = prefStore.getTimeFormat(volumeKey);
            int storedLevel = 0;
            if (storedVolume != null) {
                try {
                    storedLevel = Integer.parseInt(storedVolume);
                } catch (Exception e) {

                }
            }
            // The bar's range is set to 0–15 before the stored level is applied.
            volumeBar.setMax(15);
            volumeBar.setProgress(storedLevel);
            volumeText.setText("" + storedLevel);
            // Starting from the current level means pressing Ok without moving the bar stores the
            // same value again.
            volumeValue = Integer.toString(storedLevel);

            volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    // Each move updates both the pending value and the label, so they always match
                    // the bar.
                    volumeValue = Integer.toString(progress);
                    volumeText.setText("" + volumeValue);
                }
            });

            AlertDialog.Builder alertDialogBuilder =
                    new AlertDialog.Builder(context, R.style.dialog);
            alertDialogBuilder.setView(dialogView);


            alertDialogBuilder.setTitle("Set The Volume");
            alertDialogBuilder
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // Only Ok persists volumeValue. The Cancel handler is empty, so the
                            // change is discarded.
                            prefStore.setString(volumeKey, "" + volumeValue);

                        }
                    });

            alertDialogBuilder
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
            alertDialogBuilder.create();
            alertDialogBuilder.show();


        } catch (Exception e) {
        }
    }
}
