/*
 * Blocks entry to the call log until every permission in AppUtils.requiredPermissions is granted,
 * then opens CallLogListActivity and finishes. Both the button and onResume, after a return from
 * system settings, run requestMissingPermissions. That method either reports that all permissions
 * are granted or starts the system request with code 3000. onRequestPermissionsResult opens the
 * list when everything is granted. Otherwise it shows one dialog: a rationale that can ask again,
 * or, for a permission that can no longer be requested, a link to the app's settings page.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;

import java.util.ArrayList;

public class PremissionReqActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Set only by SettingsListener and consumed once in onResume, so the recheck happens only
     * after the settings page.
     */
    boolean returnedFromSettings = false;
    private Button permissionButton;
    /**
     * Rebuilt on every check, so it lists only what was still denied at that moment.
     */
    private ArrayList<String> missingPermissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate and before the layout inflates, so it applies to
        // the views.
        super.setTheme(AppUtils.defaultTheme);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.permissionreq_lay);

        permissionButton = (Button) findViewById(R.id.allow_permissions);
        permissionButton.setBackgroundResource(AppUtils.latsBeginDrawable);
        permissionButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {

        super.onResume();

        if(returnedFromSettings) {
            // Reset before rechecking. The system permission dialog also pauses and resumes the
            // activity, and without the reset each resume would request again.
            returnedFromSettings = false;
            if(requestMissingPermissions()) {
                openCallLogList();
            }
        }
    }


    public void onClick(View view) {

        // True here means nothing was missing. False means a request is now pending, and its
        // outcome arrives in onRequestPermissionsResult.
        if(view == permissionButton && requestMissingPermissions()) {
            openCallLogList();
        }
    }

    /**
     * Returns true only when every required permission is granted. For example, with three
     * required permissions and one denied, only that one is requested and the method returns
     * false.
     */
    private boolean requestMissingPermissions() {

        missingPermissions = new ArrayList<>();

        for (int i = 0; i < AppUtils.requiredPermissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, AppUtils.requiredPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(AppUtils.requiredPermissions[i]);
            }
        }

        if (!missingPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, missingPermissions.toArray(new String[missingPermissions.size()]), 3000);
            return false;
        }else {

            return true;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (AppUtils.debugEnabled) {
            Log.e(AppUtils.logTag, "onRequestPermissionsResult Is called");
        }

        switch (requestCode) {

            case 3000:
                // An empty array means the request was interrupted. Nothing is done, and the
                // button can start it again.
                if (permissions.length == 0) {
                    if (AppUtils.debugEnabled) {
                        Log.e(AppUtils.logTag, "permissions.length");
                    }
                    return;
                }


                boolean canExit = true;

                if (grantResults.length > 0) {
                    for (int grantResult : grantResults) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            canExit = false;
                        }
                    }
                }

                if (canExit) {
                    openCallLogList();
                } else {

                    // Walks the requested permissions and stops at the first one that needs a
                    // dialog, so at most one dialog appears. A rationale leads to an OK or Cancel
                    // prompt that re-requests or closes. A denial with no rationale leads to the
                    // Settings prompt.
                    for (String permission : permissions) {

                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            if (AppUtils.debugEnabled) {
                                Log.e(AppUtils.logTag, permission);
                            }
                            showPermissionDialog("Some Permissions which are required for this app to work properly are not enabled. Please check!.", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                    // The same listener serves both buttons, so it branches on
                                    // which button was pressed.
                                    switch (i) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            requestMissingPermissions();
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            PremissionReqActivity.this.finish();
                                            break;
                                    }
                                }
                            });
                            break;
                        } else {
                            // No rationale while still denied is treated as "do not ask again", so
                            // only the settings page can grant it now.
                            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                                if (AppUtils.debugEnabled) {
                                    Log.e(AppUtils.logTag , "set to never ask again" + permission);
                                }
                                new AlertDialog.Builder(this)
                                        .setMessage("Some Permissions which are required for this app to work properly are not enabled. Please allow them in Settings.")
                                        .setTitle(getString(R.string.permission_req))
                                        .setPositiveButton("Settings", new SettingsListener(this))
                                        .setNegativeButton("Cancel", new FinishListener(this))
                                        .create()
                                        .show();
                                break;
                            } else {
                                if (AppUtils.debugEnabled) {
                                    Log.e(AppUtils.logTag, permission);
                                }
                            }
                        }
                    }
                }
                return;
        }
    }

    private void openCallLogList() {

        Intent callLogList = new Intent(this, CallLogListActivity.class);
        startActivity(callLogList);
        // Finishing removes this screen, so Back from the call log does not return here.
        finish();
    }

    private void showPermissionDialog(String message, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setTitle(getString(R.string.permission_req))
                .setPositiveButton("OK", onClickListener)
                .setNegativeButton("Cancel",onClickListener)
                .create()
                .show();
    }

    /**
     * Cancel in the settings prompt closes the screen without granting.
     */
    static class FinishListener implements DialogInterface.OnClickListener {
        final PremissionReqActivity activity;

        FinishListener(PremissionReqActivity activity) {
            this.activity = activity;
        }

        public void onClick(DialogInterface dialog, int which) {
            this.activity.finish();
        }
    }

    static class SettingsListener implements DialogInterface.OnClickListener {
        final PremissionReqActivity activity;

        SettingsListener(PremissionReqActivity activity) {
            this.activity = activity;
        }

        public void onClick(DialogInterface dialog, int which) {
            // Opens this app's details page in system settings, in a new task. The flag then makes
            // the next onResume check the permissions again.
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", this.activity.getPackageName(), null));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.activity.startActivity(intent);
            this.activity.returnedFromSettings = true;
        }
    }
}
