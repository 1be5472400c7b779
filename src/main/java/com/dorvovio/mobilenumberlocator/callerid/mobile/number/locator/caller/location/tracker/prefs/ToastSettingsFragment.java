/*
 * Builds the settings screen for the caller-info toast. onCreate loads the preference XML, and
 * onStart wires click and change handlers onto the preferences found by key. The classical_toast
 * and advanced_toast checkboxes are kept exclusive, and checking the advanced one on API 23+ first
 * needs the overlay permission. That permission is requested from system settings with request
 * code 1234 and finished in onActivityResult. Two position settings, "toastPosition" (selector 1)
 * and "toastPositionout" (selector 0), are edited through a single-choice dialog whose "Custom"
 * entry opens a slider dialog. The slider dialog saves a numeric percentage string to
 * AppPreferences.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.prefs;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.storage.AppPreferences;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;

public class ToastSettingsFragment
        extends android.support.v7.preference.PreferenceFragmentCompat
{
    /**
     * Set in onCreate and read by every dialog afterwards.
     */
    AppPreferences prefStore;
    Context context;
    private CheckBoxPreference advancedToast;
    /**
     * True only when showPreviewDialog inflated the layout with previewImage; it guards every use
     * of previewImage.
     */
    private boolean usesPreview;
    private CheckBoxPreference classicalToast;
    private ImageView previewImage;
    /**
     * The latest slider value as a string, held between slider moves and the Ok click that saves
     * it.
     */
    private String pendingProgress = null;
    /**
     * Both position fields are re-read from prefStore each time showPositionDialog opens.
     */
    private String positionValue;
    private String positionOutValue;

    public ToastSettingsFragment() {}

    /**
     * Left empty because the preferences are added in onCreate through addPreferencesFromResource.
     */
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {}

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before onStart, because onStart looks up these preferences by key.
        addPreferencesFromResource(R.xml.preferences);
        context = getActivity();
        // context is the host activity, so dialogs and preference reads below are tied to it.
        prefStore = AppPreferences.getInstance(context);
    }

    public void onStart()
    {
        super.onStart();
        Preference positionPref = findPreference("toastPosition");
        positionPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
            public boolean onPreferenceClick(Preference preference)
            {
                    // Selector 1 makes the dialogs read and write the "toastPosition" key.
                    showPositionDialog(1);
                return true;
            }
        });
        Preference positionOutPref = findPreference("toastPositionout");
        positionOutPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
            public boolean onPreferenceClick(Preference preference)
            {
                // Selector 0 makes the dialogs read and write the "toastPositionout" key.
                showPositionDialog(0);
                return true;
            }
        });
        classicalToast = ((CheckBoxPreference)findPreference("classical_toast"));
        advancedToast = ((CheckBoxPreference)findPreference("advanced_toast"));
        classicalToast.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                // Returning false rejects the change, so a tap can never uncheck a box. The only
                // way to switch is to check the other box.
                if (!(Boolean)newValue) {
                    return false;
                }
                classicalToast.setChecked(true);
                advancedToast.setChecked(false);
                return true;
            }
        });
        advancedToast.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                if (!(Boolean)newValue) {
                    return false;
                }
                // Without overlay permission on API 23+, the check is refused and the permission
                // dialog is shown. The box is checked later in onActivityResult if permission was
                // granted.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (!Settings.canDrawOverlays(context)))
                {
                    showOverlayPermissionDialog();
                    return false;
                }
                classicalToast.setChecked(false);
                advancedToast.setChecked(true);
                return true;
            }
        });
    }

    public void showOverlayPermissionDialog()
    {
        // Settings.canDrawOverlays and the overlay settings screen exist only from API 23, so
        // nothing is shown below that.
        if (AppUtils.sdkVersion >= Build.VERSION_CODES.M)
        {
            // setCancelable(false) means the dialog can only be closed with its button.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(false).setPositiveButton("Enable", new DialogInterface.OnClickListener(){
                @TargetApi(Build.VERSION_CODES.M)
                public void onClick(DialogInterface dialog, int which)
                {
                    if (!Settings.canDrawOverlays(context)) {
                        // Opens the system overlay settings page for this package. The request
                        // code 1234 is matched in onActivityResult.
                        startActivityForResult(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + context.getPackageName())), 1234);
                    }
                }
            });
            AlertDialog dialog =  builder.create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener()
            {
                public void onShow(DialogInterface shownDialog)
                {
                    ((AlertDialog)shownDialog).getButton(DialogInterface.BUTTON_POSITIVE);
                }
            });
            dialog.setMessage(getString(R.string.permission_msg));
            dialog.setTitle(getString(R.string.per_title));
            dialog.show();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The result code is ignored and the permission is checked directly. Because of the
        // short-circuit, canDrawOverlays is called only for request code 1234.
        if ((requestCode == 1234) && (Settings.canDrawOverlays(context)))
        {
            // Mirrors the advanced checkbox handler's success path, applied once the permission
            // exists.
            classicalToast.setChecked(false);
            advancedToast.setChecked(true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the Top/Center/Bottom/Custom choice for one position key. It returns without a dialog
     * when that key has no stored value.
     */
    protected void showPositionDialog(final int position)
    {
        int oldPosition = 1;
        if (prefStore != null)
        {
            positionValue = prefStore.getAlignment("toastPosition");
            positionOutValue = prefStore.getAlignment("toastPositionout");
        }
        if (position == 1 && positionValue == null)
            return;
        else
        if(position != 1 && positionOutValue==null)
            return;

        final AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.dialog);
        // The array order sets the indexes: 0 Top, 1 Center, 2 Bottom, 3 Custom. Both the
        // preselection below and the click handler depend on it.
        CharSequence[] items = {"Top", "Center", "Bottom", "Custom"};
        dialog.setTitle("Select Position");
         if(position == 1)
        {
            // Any stored value other than the three names, such as a slider percentage like "40",
            // preselects index 3, "Custom".
            if (positionValue.equals("Top"))
                oldPosition = 0;
            else if (positionValue.equals("Center"))
                oldPosition = 1;
            else if (positionValue.equals("Bottom"))
                oldPosition = 2;
            else
                oldPosition = 3;
        }
        else
        {
            if (positionOutValue.equals("Top"))
                oldPosition = 0;
            else if (positionOutValue.equals("Center"))
                oldPosition = 1;
            else if (positionOutValue.equals("Bottom"))
                oldPosition = 2;
            else
                oldPosition = 3;

        }
        dialog.setSingleChoiceItems(items, oldPosition, new DialogInterface.OnClickListener()
                         {
                             public void onClick(DialogInterface dialog, int pos)
                             {
                                 String choice = items[pos].toString();
                                 String newPosition = null;
                                 // For a named choice, that name is saved at once and the dialog
                                 // closes.
                                 if (choice.equals("Top"))
                                     newPosition = "Top";
                                 else if (choice.equals("Center"))
                                     newPosition = "Center";
                                 else if (choice.equals("Bottom"))
                                     newPosition = "Bottom";
                                 else {
                                     // With advanced_toast on, choosing Custom shows a toast and
                                     // returns before anything is saved or dismissed, so the list
                                     // stays open.
                                     if (android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(context).getBoolean("advanced_toast", false)) {
                                         Toast.makeText(context, "Not Supported in Advance Theme. Caller Info will Be shown as per previous setting", Toast.LENGTH_SHORT).show();
                                         return ;
                                     }

                                     // For Custom, the current stored value is written back
                                     // unchanged. The real percentage is chosen in the preview
                                     // dialog and saved only on its Ok.
                                     if(position == 1)
                                     {
                                         newPosition = prefStore.getAlignment("toastPosition");
                                     }
                                     else if(position == 0)
                                     {
                                         newPosition = prefStore.getAlignment("toastPositionout");
                                     }
                                     dialog.dismiss();

                                     showPreviewDialog(position);
                                 }
                                 if(position == 1)
                                 {
                                     prefStore.setString("toastPosition", newPosition);
                                 }
                                 else if(position == 0)
                                 {
                                     prefStore.setString("toastPositionout", newPosition);
                                 }
                                 dialog.dismiss();
                             }
                         });


        AlertDialog alert = dialog.create();
        alert.show();
    }



    /**
     * Shows a slider from 0 to 95 for a custom position, with a live percentage label. On 480x800
     * screens it also moves a preview image. Ok saves the value as a string under the selected
     * key, and Cancel saves nothing.
     */
    protected void showPreviewDialog(final int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = null;
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        // The layout with a position preview image is used only on 480x800 screens
        if (screenHeight == 800 && screenWidth == 480) {
            layout = inflater.inflate(R.layout.progress_dialog, null);
            usesPreview = true;
            previewImage = (ImageView) layout.findViewById(R.id.toastpreviewcallerpos);
        } else {
            layout = inflater.inflate(R.layout.progress_dialogonly, null);
            usesPreview = false;
        }
        SeekBar slider = (SeekBar) layout.findViewById(R.id.slider_callerpos);

        final TextView percentText = (TextView) layout.findViewById(R.id.percenttext);
        String storedValue = null;
        int storedProgress = 0;
        if (position == 1)
            storedValue = prefStore.getAlignment("toastPosition");
        else if (position == 0)
            storedValue = prefStore.getAlignment("toastPositionout");

        // A stored value that is not a number, such as "Top", fails to parse and starts the slider
        // at 0.
        if (storedValue != null) {
            storedProgress = 0;
            try {
                storedProgress = Integer.parseInt(storedValue);
            } catch (Exception e) {
                storedProgress = 0;
            }
        }

        // The maximum of 95 keeps every stored custom position between 0 and 95.
        slider.setMax(95);
        slider.setProgress(storedProgress);
        // The change listener is attached after setProgress, so pendingProgress must be seeded
        // here. Without this, Ok before any move would save a stale value.
        pendingProgress = Integer.toString(storedProgress);
        percentText.setText(storedProgress + "%");
        if (usesPreview) {
            ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(previewImage.getLayoutParams());
            // Top margin is (5 + progress) * 255 / 100 + 36 with integer division. Progress 40
            // gives 45*255 = 11475, /100 = 114, +36 = 150 px. Progress 0 gives 48 and 95 gives
            // 291.
            margin.setMargins(120, (((5 + storedProgress) * 255) / 100) + 36, 1, 1);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(margin);
            previewImage.setLayoutParams(layoutParams);
        }
        //Listener for slider
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Updates the pending value and label on every change. The preview is moved with
                // the same margin formula as the initial placement.
                pendingProgress = Integer.toString(progress);
                percentText.setText(pendingProgress + "%");
                if (usesPreview) {
                    ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(previewImage.getLayoutParams());
                    margin.setMargins(120, (((5 + progress) * 255) / 100) + 36, 1, 1);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(margin);
                    previewImage.setLayoutParams(layoutParams);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.dialog);
        builder.setView(layout);
        builder.setTitle("Select Position");
        // Saves the slider value current when Ok is pressed, such as "40", under the key chosen by
        // position.
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (position == 1) {
                    prefStore.setString("toastPosition", pendingProgress);
                } else if (position == 0) {
                    prefStore.setString("toastPositionout", pendingProgress);
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create();
        builder.show();
    }

}
