/*
 * Lets the user back up or restore contacts by starting ContactAndCallLogSyncService, and shows
 * the service's progress from local broadcasts. The static processState works as a busy flag: 500
 * means idle, 600 is set when a job starts, and done or fail broadcasts, or openRestoredContacts,
 * set it back to 500. onBackPressed also checks for 700. Backup details (date, size, count) come
 * from AppPreferences. When any of them is missing, the next onResume fetches them from the cloud
 * API, saves them and redraws them. Broadcasts are received only between onStart and onStop, so
 * steps sent while the screen is stopped are not shown.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.GllobalItem;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.api.BackupInfo;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.api.Result;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.cloud.CloudManager;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.service.ContactAndCallLogSyncService;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.storage.AppPreferences;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.TimeFormatUtils;

import java.io.File;

public class BackUpNRestoreActivity extends AppCompatActivity {

    private Button backupButton, restoreButton;
    private ProgressBar progressBar;
    private TextView progressText, fileSizeText, uploadedCountText, lastDateText;
    private AppPreferences prefs;
    private BroadcastReceiver receiver;
    private IntentFilter syncFilter;
    private AdView adView;
    /**
     * Shared by every instance and kept while the process lives, so a job started from one
     * instance still blocks buttons after the activity is recreated.
     */
    public static int processState = 500;
    /**
     * refreshBackupInfo sets this when a stored backup value is empty, and onResume reads it to
     * decide whether to ask the server.
     */
    private boolean checkPending = false;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before the layout is inflated so the views pick it up.
        super.setTheme(AppUtils.collapseBarTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backup_restore_layout);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // The action bar is non-null here because the toolbar was installed on the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        prefs = AppPreferences.getInstance(getApplicationContext());

        adView = (AdView) findViewById(R.id.adView);

        // The ad is requested only when online; otherwise its space is collapsed with GONE.
        if (GllobalItem.isOnline(this))
        {
            adView.setVisibility(View.VISIBLE);

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        else
        {
            adView.setVisibility(View.GONE);
        }

        backupButton = (Button) findViewById(R.id.backup_btn);
        restoreButton = (Button) findViewById(R.id.restore_btn);


        progressBar = (ProgressBar) findViewById(R.id.progressbar_data);
        progressText = (TextView) findViewById(R.id.progresstext_backup);

        fileSizeText = (TextView) findViewById(R.id.file_size);
        uploadedCountText = (TextView) findViewById(R.id.number_uploaded);
        lastDateText = (TextView) findViewById(R.id.last_date_sync);


        // Only builds the receiver; it is registered in onStart once syncFilter exists.
        createReceiver();

        backupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new job may start only from the idle state, so a second tap while the service
                // runs just shows a toast.
                if(processState == 500) {
                    String alertMessage = BackUpNRestoreActivity.this.getString(R.string.confirm_backup);

                    // Queries phone data rows only to count them, so backup is refused when the
                    // device has no contacts; the cursor is closed on both the empty and the
                    // non-empty path.
                    Cursor cur = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);


                    // A null cursor is treated the same as zero contacts.
                    if (cur == null) {
                        if (AppUtils.debugEnabled) {
                            Log.i(AppUtils.logTag, "Error No Cursor");
                        }
                        Toast.makeText(getApplicationContext(), "No Contacts to are saved on device", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (cur != null && cur.getCount() == 0) {
                        cur.close();
                        if (AppUtils.debugEnabled) {
                            Log.i(AppUtils.logTag, "No Contacts Avaliable");
                        }
                        Toast.makeText(getApplicationContext(), "No Contacts to are saved on device", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    cur.close();
                    showConfirmDialog(alertMessage, new AboutUs.ConfirmAction() {
                        @Override
                        public void onConfirm() {
                            // The busy state is set before the service starts, so a quick second
                            // tap during start-up is already rejected.
                            processState = 600;
                            progressBar.setVisibility(View.VISIBLE);
                            progressText.setVisibility(View.VISIBLE);
                            Intent i = new Intent(BackUpNRestoreActivity.this, ContactAndCallLogSyncService.class);
                            // The service tells a backup from a restore by the intent action; the
                            // restore button sends the same extra with "restore_req".
                            i.setAction("backup_req");
                            i.putExtra("forceStart", true);
                            BackUpNRestoreActivity.this.startService(i);
                        }
                    });
                }
                else {
                    Toast.makeText(getApplicationContext(),"Already in Process",Toast.LENGTH_SHORT).show();
                }



            }
        });


        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Unlike backup, restore has no contact count check and only asks for
                // confirmation.
                if(processState == 500) {

                    String alertMessage = BackUpNRestoreActivity.this.getString(R.string.confirm_restore);

                    BackUpNRestoreActivity.this.showConfirmDialog(alertMessage, new AboutUs.ConfirmAction() {
                        @Override
                        public void onConfirm() {
                            processState = 600;

                            progressText.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.VISIBLE);
                            Intent i = new Intent(BackUpNRestoreActivity.this, ContactAndCallLogSyncService.class);
                            i.setAction("restore_req");
                            i.putExtra("forceStart", true);
                            BackUpNRestoreActivity.this.startService(i);
                        }
                    });

                }
                else {
                    Toast.makeText(getApplicationContext(),"Already in process",Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Each added action is the prefix "MyBackUpService" plus a step name, and each has a
        // matching case in the receiver. The bare action given to the constructor has no case
        // there, so it changes nothing.
        syncFilter = new IntentFilter("MyBackUpService");

        syncFilter.addAction("MyBackUpServicegenData");
        syncFilter.addAction("MyBackUpServicecomData");
        syncFilter.addAction("MyBackUpServiceencData");
        syncFilter.addAction("MyBackUpServiceuploadData");
        syncFilter.addAction("MyBackUpServiceback_done");
        syncFilter.addAction("MyBackUpServiceback_fail");

        syncFilter.addAction("MyBackUpServicedcomData");
        syncFilter.addAction("MyBackUpServicedecyData");
        syncFilter.addAction("MyBackUpServiceDownData");
        syncFilter.addAction("MyBackUpServicerestore_done");
        syncFilter.addAction("MyBackUpServicerestore_fail");

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop; the receiver is live only while the activity is
        // visible.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, syncFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        if (adView != null) {
            adView.resume();
        }
        super.onResume();


        // Runs before the pending check so checkPending reflects the preferences as they are on
        // this resume.
        refreshBackupInfo();

        // Progress views stay visible while processState is not idle, which keeps a running job's
        // progress on screen after returning to the activity.
        if (processState == 500) {
            progressText.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }
        // checkBackupOnServer is asynchronous, so the flag is cleared before its result arrives.
        // Each later onResume recomputes the flag through refreshBackupInfo anyway.
        if (checkPending) {
            checkBackupOnServer();
            checkPending = false;
        }
    }

    private void checkBackupOnServer() {
        // Binding the listener to this activity makes the Tasks API drop the callback when the
        // activity stops, so no views are touched after that.
        CloudManager.getInstance().getRemoteAPI().getBackupInfo().addOnCompleteListener(BackUpNRestoreActivity.this, new OnCompleteListener<Result<BackupInfo>>() {
            @Override
            public void onComplete(Task<Result<BackupInfo>> task) {
                Result<BackupInfo> result = task.getResult();
                if (result.isSuccess()) {
                    BackupInfo backupInfo = result.getValue();
                    if (AppUtils.debugEnabled) {
                        Log.i(AppUtils.logTag, "CallLog Backup is already done on server ");
                    }
                    // Integer division truncates to whole kilobytes, e.g. 5000 bytes gives 4 KB
                    // and 1000 bytes gives 0.
                    long fileKbs = backupInfo.getSizeBytes()/1024L;
                    try {
                        if (prefs == null) {
                            prefs = AppPreferences.getInstance(getApplicationContext());
                        }
                    } catch (Exception e) {
                        if (AppUtils.debugEnabled) {
                            e.printStackTrace();
                        }
                    }

                    if (prefs != null) {
                        // The values are stored as strings because refreshBackupInfo reads them
                        // with getString; backup_date holds epoch milliseconds that
                        // TimeFormatUtils.formatFullDate turns into text.
                        prefs.setBoolean("con_backup", true);
                        prefs.setString("backup_con_number", ""+backupInfo.getNumItems());
                        prefs.setString("backup_date", ""+backupInfo.getCreationTimeMillis());
                        prefs.setString("file_size", ""+fileKbs);
                        // Redraws the three info views from the values just saved.
                        refreshBackupInfo();
                    }
                } else {

                    if (AppUtils.debugEnabled) {
                        Log.e(AppUtils.logTag, "CallLog Error in Backup check on server");
                    }
                }
            }
        });
    }

    /**
     * Each of the three stored values is checked the same way: if it is present it is shown, and
     * if it is empty the view is hidden or replaced and checkPending is raised. The flag is reset
     * first, so it ends up true only if at least one value is missing.
     */
    private void refreshBackupInfo() {
        checkPending = false;

        String bkupLastDate = null;

        bkupLastDate = prefs.getString("backup_date", "");
        if (bkupLastDate != null && ! bkupLastDate.equals("")) {
            lastDateText.setText(getString(R.string.last_sync) + " " + TimeFormatUtils.formatFullDate(bkupLastDate));
            lastDateText.setVisibility(View.VISIBLE);
        } else {
            lastDateText.setVisibility(View.INVISIBLE);
            checkPending = true;
        }

        String bkupSize = "";
        bkupSize = prefs.getString("file_size", "");

        if (bkupSize != null && ! bkupSize.equals("")) {
            fileSizeText.setText(getString(R.string.file_size) + " " + bkupSize + "KB");
            fileSizeText.setVisibility(View.VISIBLE);
        } else {
            fileSizeText.setVisibility(View.INVISIBLE);
            checkPending = true;
        }

        String uplCount = "";
        uplCount = prefs.getString("backup_con_number", "");

        if (uplCount != null && ! uplCount.equals("")) {
            uploadedCountText.setText(uplCount + " " +getString(R.string.contacts));
            uploadedCountText.setVisibility(View.VISIBLE);
        } else {
            // Unlike the date and size views, the count view stays visible and shows a placeholder
            // text instead.
            uploadedCountText.setText("No backup avaliable");
            checkPending = true;
        }
    }

    @Override
    public void onBackPressed() {

        // While processState is 700, back only shows a toast. Otherwise it does not finish this
        // activity; it starts CallLogListActivity.
        if (processState == 700) {
            Toast.makeText(this,"Restoring",Toast.LENGTH_SHORT).show();
        }
        else {
            Intent intent = new Intent(this, CallLogListActivity.class);
            startActivity(intent);
        }

    }

    /**
     * Maps each service step action to a progress label. Backup done or fail, and restore fail,
     * set the state back to idle and hide the progress views. Restore done leaves the reset to
     * openRestoredContacts.
     */
    private void createReceiver() {

        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if (action != null) {
                    switch (action) {
                        case "MyBackUpServicegenData" :
                            progressBar.setVisibility(View.VISIBLE);
                            progressText.setVisibility(View.VISIBLE);
                            progressText.setText("Generating data");

                            break;

                        case "MyBackUpServicecomData" :
                            progressBar.setVisibility(View.VISIBLE);
                            progressText.setVisibility(View.VISIBLE);
                            progressText.setText("Compressing");

                            break;

                        case "MyBackUpServiceencData" :
                            progressBar.setVisibility(View.VISIBLE);
                            progressText.setVisibility(View.VISIBLE);
                            progressText.setText("Encrypting");

                            break;

                        case "MyBackUpServiceuploadData" :
                            progressBar.setVisibility(View.VISIBLE);
                            progressText.setVisibility(View.VISIBLE);
                            progressText.setText("Uploading");

                            break;

                        case "MyBackUpServiceback_done" :
                            processState = 500; //end
                            progressText.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);


                            // Redraws the info views from preferences after a successful backup.
                            refreshBackupInfo();
                            break;

                        case "MyBackUpServiceback_fail" :
                            processState = 500;
                            progressText.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            // The backup failure toast uses the down_failed string resource.
                            String backupFailed = BackUpNRestoreActivity.this.getString(R.string.down_failed);
                            Toast.makeText(getApplicationContext(),backupFailed,Toast.LENGTH_LONG).show();
                            break;

                        case "MyBackUpServiceDownData" :
                            progressBar.setVisibility(View.VISIBLE);
                            progressText.setVisibility(View.VISIBLE);
                            progressText.setText("Downloading");
                            break;

                        case "MyBackUpServicedecyData" :
                            progressBar.setVisibility(View.VISIBLE);
                            progressText.setVisibility(View.VISIBLE);
                            progressText.setText("Decrypting");
                            break;

                        case "MyBackUpServicedcomData" :
                            progressBar.setVisibility(View.VISIBLE);
                            progressText.setVisibility(View.VISIBLE);
                            progressText.setText("Decompressing");
                            break;

                        case "MyBackUpServicerestore_done" :

                            progressBar.setVisibility(View.GONE);
                            progressText.setVisibility(View.GONE);
                            progressText.setText("Restoring");
                            // Hands over to the contacts viewer; that method also sets
                            // processState back to 500.
                            openRestoredContacts();
                            break;

                        case "MyBackUpServicerestore_fail" :
                            processState = 500;
                            progressBar.setVisibility(View.GONE);
                            progressText.setVisibility(View.GONE);
                            String restoreFailed = BackUpNRestoreActivity.this.getString(R.string.restore_falied);
                            Toast.makeText(getApplicationContext(),restoreFailed,Toast.LENGTH_LONG).show();
                            break;
                    }
                }
            }
        };
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The counter is decremented only on the toolbar up button, not in onBackPressed.
                AppUtils.decrementAdsCounter();
                Intent intent = new Intent(this, CallLogListActivity.class);
                startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Runs the action only on the positive button. Cancel just dismisses, so processState stays at
     * its value and nothing is started.
     */
    void showConfirmDialog(String msg, final AboutUs.ConfirmAction action) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // The dialog is created first and then given its message and buttons directly, not through
        // the builder.
        final AlertDialog dialog = builder.create();
        dialog.setMessage(msg);

        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.btn_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (action != null) {
                            action.onConfirm();
                        }
                    }
                });

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }

        });

        dialog.show();
    }

    public void openRestoredContacts() {
        // Records the restore time as epoch milliseconds in a string, the same format used for
        // backup_date.
        prefs.setString("restore_date", ""+System.currentTimeMillis());

        // The path joins the AppUtils pieces with no separators added here, so each piece must
        // carry its own slashes.
        String vcfFilePath = AppUtils.externalStoragePath + AppUtils.callerInfoPath + AppUtils.conRestorePath + AppUtils.conInfoDataName;

        // The authority is the package name plus ".provider" and must match the FileProvider
        // declared for the app. The file path must also fall under that provider's configured
        // paths, or getUriForFile throws.
        Uri contentUri = FileProvider.getUriForFile(this,getPackageName() + ".provider",new File(vcfFilePath));

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(contentUri, "text/x-vcard");
        // Lets the receiving app read the content URI without holding storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);

        progressBar.setVisibility(View.GONE);
        // Set back to idle only after the viewer has been launched.
        processState = 500;
    }

    @Override
    protected void onPause() {
        // Ad pause and resume follow the activity's pause and resume, and the ad is destroyed in
        // onDestroy.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /** Called before the activity is destroyed. */
    @Override
    protected void onDestroy() {

        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();

    }
}
