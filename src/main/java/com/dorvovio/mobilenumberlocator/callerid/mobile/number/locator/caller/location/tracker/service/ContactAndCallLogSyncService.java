/*
 * Runs a contact backup or restore as an Android started service, picked by the start intent's
 * action. A backup reads a vCard for every phone row, zips the result, encrypts it through
 * AesFileCrypto and hands the file to RemoteAPI.uploadBackup. A restore asks RemoteAPI to download
 * into the backup folder, then decrypts that file and unzips it into the restore folder. Worker
 * threads report progress by posting stage codes to messageHandler, which updates the notification
 * and sends a local broadcast for each code. The state field lets only one operation run at a
 * time, and the worker threads share several fields.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.api.RemoteAPI;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.api.Result;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.cloud.CloudManager;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.storage.AppPreferences;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AesFileCrypto;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.AppUtils;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils.ErrorMessageMapper;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views.BackUpNRestoreActivity;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.views.CallerIdApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class ContactAndCallLogSyncService extends Service {
    /**
     * Queried once in startBackup to check that phone rows exist, then queried again on the worker
     * thread in generateVcfFile; readContactVcard reads the lookup column of whatever row this
     * cursor is on.
     */
    Cursor contactCursor;
    NotificationManagerCompat notificationManager;
    NotificationCompat.Builder notificationBuilder;
    RemoteAPI remoteApi;
    /**
     * Holds the vCard text of the current row, set by readContactVcard and written, then cleared,
     * by the generateVcfFile loop.
     */
    String vcardText;
    /**
     * Filled from ErrorMessageMapper when an upload fails, and shown as the notification text for
     * both failure stages.
     */
    private String errorMessage;
    public Context appContext;
    /**
     * Guards against overlapping work: onStartCommand, startBackup and startRestore only act from
     * IDLE, and each completion listener sets it back to IDLE.
     */
    State state;
    /**
     * Bytes divided by 1024 with integer division, so 1,536,000 bytes give 1500 and 1,023 bytes
     * give 0; it is stored as file_size and compared with 500 for analytics.
     */
    private long fileSizeKb;
    private Notification notification;
    private AppPreferences prefs;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the service, the main
     * thread, so handleStage and broadcastStage always run there even though worker threads post
     * the codes. Each case updates the notification first and then broadcasts a stage action
     * string. COUNT_DATA sends no broadcast. Only the two finish cases call stopSelf, so after a
     * failure the service keeps running and can take another request.
     */
    private Handler messageHandler =new Handler() {
        @Override
        public void handleMessage(Message inMsg) {
            super.handleMessage(inMsg);
            switch (inMsg.what) {
                case RestoreStage.GEN_DATA /*90001*/:
                    ContactAndCallLogSyncService.this.handleStage(RestoreStage.GEN_DATA);
                    ContactAndCallLogSyncService.this.broadcastStage("MyBackUpServiceDownData");
                    return;
                case RestoreStage.DECRYPT /*90002*/:
                    ContactAndCallLogSyncService.this.handleStage(RestoreStage.DECRYPT);
                    ContactAndCallLogSyncService.this.broadcastStage("MyBackUpServicedecyData");
                    return;
                case RestoreStage.DECOMPRESS /*90003*/:
                    ContactAndCallLogSyncService.this.handleStage(RestoreStage.DECOMPRESS);
                    ContactAndCallLogSyncService.this.broadcastStage("MyBackUpServicedcomData");
                    return;
                case RestoreStage.UPDATE_DB /*90004*/:
                    ContactAndCallLogSyncService.this.handleStage(RestoreStage.UPDATE_DB);
                    ContactAndCallLogSyncService.this.broadcastStage("MyBackUpServicerestore_done");
                    ContactAndCallLogSyncService.this.stopSelf();
                    return;
                case RestoreStage.FAILED /*90007*/:
                    ContactAndCallLogSyncService.this.handleStage(RestoreStage.FAILED);
                    ContactAndCallLogSyncService.this.broadcastStage("MyBackUpServicerestore_fail");
                    return;
                case BackupStage.GEN_DATA /*20001*/:
                    ContactAndCallLogSyncService.this.handleStage(BackupStage.GEN_DATA);
                    ContactAndCallLogSyncService.this.broadcastStage("MyBackUpServicegenData");
                    return;
                case BackupStage.COM_DATA /*20002*/:
                    ContactAndCallLogSyncService.this.handleStage(BackupStage.COM_DATA);
                    ContactAndCallLogSyncService.this.broadcastStage("MyBackUpServicecomData");
                    return;
                case BackupStage.ENC_DATA /*20003*/:
                    ContactAndCallLogSyncService.this.handleStage(BackupStage.ENC_DATA);
                    ContactAndCallLogSyncService.this.broadcastStage("MyBackUpServiceencData");
                    return;
                case BackupStage.UPLOAD /*20004*/:
                    ContactAndCallLogSyncService.this.handleStage(BackupStage.UPLOAD);
                    ContactAndCallLogSyncService.this.broadcastStage("MyBackUpServiceuploadData");
                    return;
                case BackupStage.COUNT_DATA /*20006*/:
                    ContactAndCallLogSyncService.this.handleStage(BackupStage.COUNT_DATA);
                    return;
                case BackupStage.BACKUP_FINISH /*20005*/:
                    ContactAndCallLogSyncService.this.handleStage(BackupStage.BACKUP_FINISH);
                    ContactAndCallLogSyncService.this.broadcastStage("MyBackUpServiceback_done");
                    ContactAndCallLogSyncService.this.stopSelf();
                    return;
                case BackupStage.BACKUP_FAILED /*20007*/:
                    ContactAndCallLogSyncService.this.handleStage(BackupStage.BACKUP_FAILED);
                    ContactAndCallLogSyncService.this.broadcastStage("MyBackUpServiceback_fail");
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Set from the cursor count in generateVcfFile; a count of 0 makes the backup report failure,
     * and the value is saved as backup_con_number.
     */
    private int contactCount = 0;
    /**
     * Taken from the start intent; notifications are created and updated only when it is true.
     */
    private boolean forceStart = false;
    /**
     * Holds the outcome last written by an upload or restore completion; broadcastStage adds it as
     * an extra only when it is false.
     */
    private boolean success = true;

    /**
     * Restore stage codes in the 9000x range, kept apart from the 2000x backup codes so that one
     * handler switch can tell every stage apart.
     */
    static final class RestoreStage {
        static final int DECOMPRESS = 90003;
        static final int DECRYPT = 90002;
        static final int FAILED = 90007;
        static final int GEN_DATA = 90001;
        static final int UPDATE_DB = 90004;

        RestoreStage() {
        }
    }

    /**
     * Backup stage codes; BACKUP_FINISH and BACKUP_FAILED end a backup, and the others drive
     * progress text.
     */
    static final class BackupStage {
        static final int BACKUP_FAILED = 20007;
        static final int BACKUP_FINISH = 20005;
        static final int COM_DATA = 20002;
        static final int COUNT_DATA = 20006;
        static final int ENC_DATA = 20003;
        static final int GEN_DATA = 20001;
        static final int UPLOAD = 20004;

        BackupStage() {
        }
    }

    /**
     * An instance keeps its state across several onStartCommand calls, because Android reuses a
     * running service.
     */
    enum State {
        IDLE,
        BACKUP_IN_PROGRESS,
        RESTORE_IN_PROGRESS
    }

    /**
     * Binding is refused; the service is used only through startService intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here once per instance; later start requests find whatever the last operation left.
        state = State.IDLE;
        remoteApi = CloudManager.getInstance().getRemoteAPI();
        ErrorMessageMapper.getInstance();
    }

    /**
     * Ignores the request while a backup or restore is running. Otherwise it reads forceStart,
     * makes sure both working folders exist and starts the operation the action names.
     * START_NOT_STICKY means Android does not recreate the service after killing it, so an
     * interrupted operation is not resumed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        appContext = getApplicationContext();
        if (state != State.BACKUP_IN_PROGRESS && state != State.RESTORE_IN_PROGRESS) {
            if (intent != null) {
                forceStart = intent.getBooleanExtra("forceStart", false);
            }
            if (AppUtils.debugEnabled) {
                Log.e(AppUtils.logTag, "BackUp Service Starts");
            }
            prefs = AppPreferences.getInstance(getApplicationContext());
            // The later FileOutputStream calls on these paths fail if the parent folders are
            // missing, so both folders are created before any work starts.
            File file = new File(AppUtils.externalStoragePath, AppUtils.callerInfoPath + AppUtils.conBackUpPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(AppUtils.externalStoragePath, AppUtils.callerInfoPath + AppUtils.conRestorePath);
            if (!file.exists()) {
                file.mkdirs();
            }
            if (intent != null) {
                String action =intent.getAction();
                // Only "backup_req" and "restore_req" start work; any other action returns without
                // doing anything.
                if(action.equals("backup_req")) {
                    startBackup();
                    CallerIdApplication.getInstance().trackEvent("Backup", "Upload", "Start");
                    // Stage messages queue on this same main thread and run only after
                    // onStartCommand returns, so the builder created here exists before
                    // handleStage first uses it.
                    if (forceStart) {
                        showNotification("backup_req");
                    }
                }else if(action.equals("restore_req")){
                    startRestore();
                    CallerIdApplication.getInstance().trackEvent("Backup", "Restore", "Start");
                    if (forceStart) {
                        showNotification("restore_req");
                    }
                }
            }
            return START_NOT_STICKY;
        }
        if (AppUtils.debugEnabled) {
            Log.e(AppUtils.logTag, "BackUp Service Returns");
        }
        return START_NOT_STICKY;
    }

    /**
     * Works only from IDLE. If the cursor is null or has no rows, it goes back to IDLE and sets
     * processState without posting any stage, so no broadcast or notification follows. Otherwise
     * it chains vCard generation, upload and completion through the Tasks API.
     */
    private void startBackup() {
        if (state == State.IDLE) {
            state = State.BACKUP_IN_PROGRESS;
            contactCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
            if (contactCursor == null) {
                if (AppUtils.debugEnabled) {
                    Log.i(AppUtils.logTag, "Error No Cursor");
                }
                state = State.IDLE;
                // The same value 500 is written when a backup or restore finishes, so the activity
                // sees an ended operation in all three cases.
                BackUpNRestoreActivity.processState = 500;
            } else if (contactCursor != null && contactCursor.getCount() == 0) {
                if (AppUtils.debugEnabled) {
                    Log.i(AppUtils.logTag, "No Contacts Avaliable");
                }
                state = State.IDLE;
                BackUpNRestoreActivity.processState = 500;
            } else {
                // A continuation added without an executor runs on the main thread, so the upload
                // call starts there once the worker thread sets its result.
                generateVcfFile().continueWithTask(new com.google.android.gms.tasks.Continuation<File, Task<Result<Void>>>() {
                     @Override
                     public Task<Result<Void>> then(Task<File> task) {
                          if (AppUtils.debugEnabled) {
                               Log.i(AppUtils.logTag, "Starting upload..");
                          }
                          messageHandler.sendEmptyMessage(BackupStage.UPLOAD);
                          File file = task.getResult();
                          // A null file means there were no rows or the archive step threw. It
                          // becomes ERR_STG_UNKNOWN so the completion listener takes its failure
                          // branch.
                          if (file == null) {
                               return Tasks.forResult(Result.failure(Result.Code.ERR_STG_UNKNOWN));
                          }
                          fileSizeKb = file.length();

                          fileSizeKb = fileSizeKb / 1024;
                          return remoteApi.uploadBackup(file, null);
                     }
                    }).addOnCompleteListener(new OnCompleteListener<Result<Void>>() {
                        @Override
                        public void onComplete(Task<Result<Void>> task) {
                            Result<Void> result = task.getResult();
                            if (AppUtils.debugEnabled) {
                                Log.i(AppUtils.logTag, "Upload Task Completed");
                            }
                            // remote upload is switched off (RemoteAPI.uploadBackup): then the local archive is the backup
                            success = result.isSuccess() || result.getCode() == Result.Code.ERR_AUTH_NOT_LOGGED_IN;
                            // The state goes back to IDLE before the result message is posted, so
                            // a new request is accepted even while the notification is still
                            // updating.
                            state = State.IDLE;
                            if (success) {
                                messageHandler.sendEmptyMessage(BackupStage.BACKUP_FINISH);
                                if (AppUtils.debugEnabled) {
                                    Log.i(AppUtils.logTag, "Upload succeeded");
                                }
                            } else {
                                if (AppUtils.debugEnabled) {
                                }
                                // errorMessage must be set before BACKUP_FAILED is posted, because
                                // handleStage reads it when that message runs.
                                errorMessage = appContext.getResources().getString(ErrorMessageMapper.getErrorMessage(result.getCode()));
                                messageHandler.sendEmptyMessage(BackupStage.BACKUP_FAILED);
                            }
                        }
                    });
            }
        }
    }


    /**
     * getBackupFile(true) posts the first restore stage, deletes the copy in the restore folder
     * and returns the backup-folder path. The download writes to that path, and restoreFromFile
     * later reads the same path.
     */
    private void startRestore() {
        if (state == State.IDLE) {
            state = State.RESTORE_IN_PROGRESS;
            remoteApi.downloadBackup(getBackupFile(true)).continueWithTask(new com.google.android.gms.tasks.Continuation<Result<Void>, Task<Boolean>>() {
                @Override
                public Task<Boolean> then(Task<Result<Void>> downloadTask) {
                    // the account's backup is in the cloud but did not come: the local file may be older
                    if (!downloadTask.getResult().isSuccess() && remoteApi.isLoggedIn() && downloadTask.getResult().getCode() != Result.Code.ERR_STG_REMOTE_NOT_FOUND) {
                        return Tasks.forResult(false);
                    }
                    // Reached when the download succeeded, when no account is logged in, or when
                    // the remote copy is not found; in the last two cases whatever file is already
                    // in the backup folder is restored.
                    return ContactAndCallLogSyncService.this.restoreFromFile(ContactAndCallLogSyncService.this.getBackupFile(false));
                }
            }).addOnCompleteListener(new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(Task<Boolean> restoreTask) {
                    // A false result, including the early return above, posts FAILED; errorMessage
                    // is not set on this path, so the notification shows whatever the field
                    // already holds.
                    state = State.IDLE;
                    Log.i(AppUtils.logTag, "Download Task Completed");
                    success = restoreTask.getResult();
                    if (success) {
                        messageHandler.sendEmptyMessage(RestoreStage.UPDATE_DB);
                    } else {
                        messageHandler.sendEmptyMessage(RestoreStage.FAILED);
                    }
                }
            });
        } else {
            // A restore request that arrives while this instance is busy only produces a log line;
            // nothing is broadcast.
            Log.e(AppUtils.logTag, "Service is busy: " + state);
        }
    }


    /**
     * Runs on a new thread and completes a TaskCompletionSource. The result is the encrypted
     * archive, or null when there are no rows or any step throws. Phone.CONTENT_URI returns one
     * row per phone number, so a contact with two numbers gets its vCard written twice and counts
     * twice in contactCount.
     */
    Task<File> generateVcfFile() {
        final com.google.android.gms.tasks.TaskCompletionSource<File> task = new com.google.android.gms.tasks.TaskCompletionSource();
        new Thread(new Runnable() {
            @Override
            public void run() {
        try {
          messageHandler.sendEmptyMessage(BackupStage.GEN_DATA);
          if (AppUtils.debugEnabled) {
              Log.i(AppUtils.logTag, " In Vcard Function ->>>>> VCF Creation Started: ");
          }
          // Opened with append false, so each backup truncates the vCard file left by the previous
          // run.
          FileOutputStream vCardFileStream = new FileOutputStream(AppUtils.externalStoragePath + AppUtils.callerInfoPath + AppUtils.conBackUpPath + AppUtils.conInfoDataName, false);
          contactCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
          if (contactCursor != null && contactCursor.getCount() > 0) {
              contactCount = contactCursor.getCount();
              contactCursor.moveToFirst();
              // Each pass reads the vCard for the current row, then moves the cursor, then writes;
              // the write and the clearing of vcardText finish the step for the row just read.
              for (int i = 0; i < contactCursor.getCount(); i++) {
                  readContactVcard();
                  if (AppUtils.debugEnabled) {
                      Log.i(AppUtils.logTag, "Contact " + (i + 1) + "VcF String is" + vcardText);
                  }
                  contactCursor.moveToNext();
                  // String.getBytes uses the platform default charset, which is UTF-8 on Android.
                  vCardFileStream.write(vcardText.getBytes());
                  vcardText = "";
              }
              contactCursor.close();
              if (AppUtils.debugEnabled) {
                  Log.i(AppUtils.logTag, "VCF Gen is Done");
              }
          } else if (AppUtils.debugEnabled) {
              Log.i(AppUtils.logTag, "No Contacts in Your Phone");
          }
          vCardFileStream.close();
          // The archive is built even when no rows were read, but a contactCount of 0 still makes
          // the task result null.
          File file = createBackupArchive();
          if (file == null || contactCount <= 0) {
              task.setResult(null);
          } else {
              task.setResult(file);
          }

        } catch (Exception ex) {
            if (AppUtils.debugEnabled) {
                ex.printStackTrace();
            }
            // Any exception, including one from the encryption step, completes the task with null
            // instead of failing it, so the continuation always sees a result.
            task.setResult(null);
        }

      }
      }).start();
      return task.getTask();
    }

    /**
     * Opens the vCard of the contact behind the current cursor row through
     * Contacts.CONTENT_VCARD_URI and its lookup key, then stores the text in vcardText. It reads
     * the declared length in a single read call.
     */
    private void readContactVcard() throws IOException {

        AssetFileDescriptor fd = getContentResolver().openAssetFileDescriptor(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI,
                contactCursor.getString(contactCursor.getColumnIndex("lookup"))), "r");
        // When no descriptor comes back, vcardText keeps its previous value, which the caller has
        // cleared to an empty string after each row.
        if (fd == null) {
            return;
        }
        try {
            FileInputStream is = fd.createInputStream();
            // getDeclaredLength returns AssetFileDescriptor.UNKNOWN_LENGTH (-1) when the length is
            // not known; new byte[-1] throws NegativeArraySizeException, which sends control to
            // the fallback below.
            byte[] buf = new byte[(int) fd.getDeclaredLength()];
            is.read(buf);
            vcardText = new String(buf);
            if (is != null) {
                is.close();
            }
            fd.close();
        }catch(Exception ex){
          // Fall back to reading the raw descriptor when the declared length is unusable
          if (fd != null) {
              // The fallback reads the raw descriptor until the end of the stream instead of
              // trusting a length.
              InputStream inStream = new FileInputStream(fd.getFileDescriptor());
              byte[] buf = readAllBytes(inStream);
              vcardText = new String(buf);
              if (inStream != null) {
                  inStream.close();
              }
              fd.close();
          }
        }

    }

    /**
     * Copies the stream in chunks of up to 2048 bytes until read returns -1; 5000 bytes arrive as
     * 2048, 2048 and 904. The caller closes the stream.
     */
    public byte[] readAllBytes(InputStream inputStream) throws IOException {
        final int bufLen = 1024 * 2;
        byte[] buf = new byte[bufLen];
        int readLen;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        while ((readLen = inputStream.read(buf, 0, bufLen)) != -1)
            outputStream.write(buf, 0, readLen);

        return outputStream.toByteArray();
    }

    /**
     * Reuses one builder for the life of the service and always notifies with the same id, so
     * every later call to notify replaces this notification instead of adding another.
     */
    public void showNotification(String status) {
        if (AppUtils.debugEnabled) {
            Log.i(AppUtils.logTag, "Notication called again");
        }
        notificationManager = NotificationManagerCompat.from(getApplicationContext());
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
        }
        // Any status other than "backup_req" gets the restore wording.
        if (status.equals("backup_req")) {
            notificationBuilder.setContentText(getApplicationContext().getString(R.string.creating_contacts));
            notificationBuilder.setContentTitle(getString(R.string.backup_contacts));
            notificationBuilder.setTicker(getText(R.string.creating_contacts));
        } else {
            notificationBuilder.setContentText(getApplicationContext().getString(R.string.restoring_contacts));
            notificationBuilder.setContentTitle(getString(R.string.restore_contacts));
            notificationBuilder.setTicker(getText(R.string.diwnloading_contacts));
        }
        notificationBuilder.setSmallIcon(R.drawable.backup_restore_white);
        // Auto-cancel, not ongoing, and only alert once: progress updates change the text without
        // sounding again, and a tap dismisses the notification.
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setOngoing(false);
        notificationBuilder.setOnlyAlertOnce(true);
        notification = notificationBuilder.build();
        notificationManager.notify(R.string.app_name, notification);
    }

    /**
     * The finish stages always record results in preferences and reset processState. Every other
     * stage changes only the notification, and only when forceStart is set; without forceStart no
     * notification was ever built.
     */
    private void handleStage(int stage) {
        if (stage == BackupStage.BACKUP_FINISH) {
            if (AppUtils.debugEnabled) {
                Log.i(AppUtils.logTag, "BackUP_FINISH");
            }
            // Values are stored as strings; backup_date and restore_date are epoch milliseconds
            // from System.currentTimeMillis.
            prefs.setBoolean("con_backup", true);
            prefs.setString("backup_con_number", contactCount+"");
            prefs.setString("file_size", fileSizeKb+"");
            prefs.setString("backup_date", System.currentTimeMillis()+"");
            // The pushUniqueContacts flag limits these analytics events to the first successful
            // backup on the device. The size bucket splits at 500 KB, so 499 is SMALL and 500 is
            // LARGE.
            if(!prefs.getBoolean("pushUniqueContacts",false)) {
                CallerIdApplication.getInstance().trackEvent("Backup", "Upload", "Contacts");
                prefs.setBoolean("pushUniqueContacts", true);

                CallerIdApplication.getInstance().trackEvent("Backup", "Upload", "Success");
                if(fileSizeKb <500)
                    CallerIdApplication.getInstance().trackEvent("Backup", "Upload", "FileSize_SMALL");
                else
                    CallerIdApplication.getInstance().trackEvent("Backup", "Upload", "FileSize_LARGE");

            }

            BackUpNRestoreActivity.processState = 500;

            // Relies on the builder and manager that showNotification created when forceStart was
            // true at the start of the operation.
            if (forceStart) {
                notificationBuilder.setContentText(getString(R.string.backup_sucess));
                notificationManager.notify(R.string.app_name, notificationBuilder.build());
            }

        } else if (stage == RestoreStage.UPDATE_DB) {
            if (AppUtils.debugEnabled) {
                Log.i(AppUtils.logTag, "Restore_FINISH");
            }
            prefs.setString("restore_date", System.currentTimeMillis()+"");


            CallerIdApplication.getInstance().trackEvent("Backup", "Restore", "Success");

            BackUpNRestoreActivity.processState = 500;

            if (forceStart) {
                notificationBuilder.setContentText(getString(R.string.restore_success));
                notificationManager.notify(R.string.app_name, notificationBuilder.build());
            }
        } else if (forceStart) {
            if (stage != RestoreStage.FAILED) {
                // The nested switches together map each progress code to its text. A code that
                // matches no case leaves the text as it was, but the notification is still posted
                // again below.
                switch (stage) {
                    case BackupStage.GEN_DATA /*20001*/:
                        if (AppUtils.debugEnabled) {
                            Log.i(AppUtils.logTag, "GEN_DATA ");
                        }
                        notificationBuilder.setContentText(getString(R.string.gen_backupdata));
                        break;
                    case BackupStage.COM_DATA /*20002*/:
                        if (AppUtils.debugEnabled) {
                            Log.i(AppUtils.logTag, "COM_DATA ");
                        }
                        notificationBuilder.setContentText(getString(R.string.com_backupdata));
                        break;
                    case BackupStage.ENC_DATA /*20003*/:
                        if (AppUtils.debugEnabled) {
                            Log.i(AppUtils.logTag, "ENC_DATA ");
                        }
                        notificationBuilder.setContentText(appContext.getResources().getString(R.string.enc_backupdata));
                        break;
                    case BackupStage.UPLOAD /*20004*/:
                        if (AppUtils.debugEnabled) {
                            Log.i(AppUtils.logTag, "UPLOAD ");
                        }
                        notificationBuilder.setContentText(appContext.getResources().getString(R.string.upl_backupdata));
                        break;
                    default:
                        switch (stage) {
                            case BackupStage.COUNT_DATA /*20006*/:
                                if (AppUtils.debugEnabled) {
                                    Log.i(AppUtils.logTag, "COUNT_DATA ");
                                }
                                notificationBuilder.setContentText(appContext.getResources().getString(R.string.com_backupdata));
                                break;
                            case BackupStage.BACKUP_FAILED /*20007*/:
                                if (AppUtils.debugEnabled) {
                                    Log.i(AppUtils.logTag, "BAck UP FAiled ");
                                }
                                // The backup failure sets a new title as well as the error text,
                                // so the title stays changed on the reused builder.
                                notificationBuilder.setContentTitle(appContext.getResources().getString(R.string.down_failed));
                                notificationBuilder.setContentText(errorMessage);
                                break;
                            default:
                                switch (stage) {
                                    case RestoreStage.GEN_DATA /*90001*/:
                                        if (AppUtils.debugEnabled) {
                                            Log.i(AppUtils.logTag, "DOWNLOAD ");
                                        }
                                        notificationBuilder.setContentText(appContext.getResources().getString(R.string.download_backupdata));
                                        break;
                                    case RestoreStage.DECRYPT /*90002*/:
                                        if (AppUtils.debugEnabled) {
                                            Log.i(AppUtils.logTag, "DECYTR ");
                                        }
                                        notificationBuilder.setContentText(appContext.getResources().getString(R.string.denc_backupdata));
                                        break;
                                    case RestoreStage.DECOMPRESS /*90003*/:
                                        if (AppUtils.debugEnabled) {
                                            Log.i(AppUtils.logTag, "DECOMPRESS ");
                                        }
                                        notificationBuilder.setContentText(appContext.getResources().getString(R.string.dcom_backupdata));
                                        break;
                                }
                                break;
                        }
                }
            } else {
                if (AppUtils.debugEnabled) {
                    Log.i(AppUtils.logTag, "REstore Failed ");
                }
                notificationBuilder.setContentTitle(appContext.getResources().getString(R.string.restore_falied));
                notificationBuilder.setContentText(errorMessage);
            }
            // Posted under the same id as showNotification, so it updates the existing
            // notification in place.
            notificationManager.notify(R.string.app_name, notificationBuilder.build());
        }
    }

    /**
     * The action set here replaces the one given to the Intent constructor, so receivers match on
     * the stage string. The "success" extra is added only when it is false, so a receiver that
     * reads it with a default of true sees success in every other case.
     */
    private void broadcastStage(String message) {
        Intent intent = new Intent("MyBackUpService");
        intent.setAction(message);
        if (!success) {
            intent.putExtra("success", success);
        }
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs on the generateVcfFile thread. It zips the vCard file under the conInfoAltKey name,
     * deletes the vCard, encrypts the zip with AesFileCrypto, deletes the zip and returns the path
     * named by conBackUpKey. It posts the compress and encrypt stages as it goes.
     */
    public File createBackupArchive() throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        messageHandler.sendEmptyMessage(BackupStage.COM_DATA);
        if (AppUtils.debugEnabled) {
            Log.i(AppUtils.logTag, " In Zip Function ->>>>> Started Compression: ");
        }
        String fileName = AppUtils.externalStoragePath + AppUtils.callerInfoPath + AppUtils.conBackUpPath + AppUtils.conInfoDataName;
        String toDir = AppUtils.externalStoragePath + AppUtils.callerInfoPath + AppUtils.conBackUpPath + AppUtils.conInfoAltKey;
        ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(toDir)));
        byte[] data = new byte[2048];
        FileInputStream fileIn = new FileInputStream(fileName);
        BufferedInputStream origin = new BufferedInputStream(fileIn, 2048);
        // The single zip entry is named by the text after the last "/", so only the file name is
        // stored and restoreFromFile extracts it straight into the restore folder.
        zipOutputStream.putNextEntry(new ZipEntry(fileName.substring( fileName.lastIndexOf( "/" )+1 ) ));
        while (true) {
            int count = origin.read(data, 0, 2048);
            if (count == -1) {
                break;
            }
            zipOutputStream.write(data, 0, count);
        }
        origin.close();
        // Closing the zip stream writes the archive's central directory, which must happen before
        // the zip file is read for encryption.
        zipOutputStream.close();
        fileIn.close();
        // The plain vCard file is removed once it has been zipped.
        File vcfFile = new File(fileName);
        if (vcfFile.exists()) {
            vcfFile.delete();
        }
        FileInputStream input = new FileInputStream(toDir);
        if (AppUtils.debugEnabled) {
            Log.i(AppUtils.logTag, " In Zip Function ->>>>> Compression Done : ");
        }
        messageHandler.sendEmptyMessage(BackupStage.ENC_DATA);
        if (AppUtils.debugEnabled) {
            Log.i(AppUtils.logTag, " In Encryption Function ->>>>> Encryption Started ");
        }

        // Writes the encrypted archive to the backup key file
        AesFileCrypto.encryptStreamToFile("YOUR_BACKUP_ENCRYPTION_KEY", input);

        if (AppUtils.debugEnabled) {
            Log.i(AppUtils.logTag, " In Encryption Function ->>>>> Encryption Done");
        }
        // The result is built from the path alone, without an exists() check, so the upload step
        // receives this path as it stands.
        File finalFile = new File(AppUtils.externalStoragePath, AppUtils.callerInfoPath + AppUtils.conBackUpPath + AppUtils.conBackUpKey);
        // Once the zip has been encrypted it is removed, so only the encrypted file stays in the
        // backup folder.
        File toberemoved = new File(toDir);
        if (toberemoved.exists()) {
            toberemoved.delete();
        }
        return finalFile;
    }

    /**
     * Always returns the path in the backup folder. With true it also posts the first restore
     * stage and deletes any copy with the same name in the restore folder, so each restore starts
     * from a fresh download.
     */
    private File getBackupFile(boolean isFirstrun) {
        File backupFile;
        if (isFirstrun) {
            messageHandler.sendEmptyMessage(RestoreStage.GEN_DATA);
            // Remove a stale copy left in the restore folder
            backupFile = new File(AppUtils.externalStoragePath + AppUtils.callerInfoPath + AppUtils.conRestorePath + AppUtils.conBackUpKey);
            if (backupFile.exists()) {
                backupFile.delete();
            }
        }
        return new File(AppUtils.externalStoragePath + AppUtils.callerInfoPath + AppUtils.conBackUpPath + AppUtils.conBackUpKey);
    }

    /**
     * Runs on a new thread. It decrypts the whole backup into memory, writes it as a zip in the
     * restore folder and extracts each entry there, then removes the temporary files. Any
     * exception completes the task with false instead of failing it.
     */
    Task<Boolean> restoreFromFile(final File backupFile) {
        final com.google.android.gms.tasks.TaskCompletionSource<Boolean> task = new com.google.android.gms.tasks.TaskCompletionSource();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    messageHandler.sendEmptyMessage(RestoreStage.DECRYPT);
                    if (AppUtils.debugEnabled) {
                        Log.i(AppUtils.logTag, "Decryting the File ----->>>> START");
                    }
                    File finalFile = new File(AppUtils.externalStoragePath, AppUtils.callerInfoPath + AppUtils.conRestorePath + AppUtils.conInfoAltKey);

                    // The whole decrypted archive is held in one byte array before it is written
                    // out, so memory use grows with the size of the backup.
                    byte[] decryptedData  = AesFileCrypto.decryptFile("YOUR_BACKUP_ENCRYPTION_KEY", backupFile);
                     BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(finalFile)); // Open the output file

                       output.write(decryptedData);
                    output.flush();
                    output.close();

                    if (AppUtils.debugEnabled) {
                        Log.i(AppUtils.logTag, "Decryting the File ----->>>> DONE");
                    }
                    messageHandler.sendEmptyMessage(RestoreStage.DECOMPRESS);
                    String fileName = AppUtils.externalStoragePath + AppUtils.callerInfoPath + AppUtils.conRestorePath + AppUtils.conInfoAltKey;
                    if (AppUtils.debugEnabled) {
                        Log.i(AppUtils.logTag, "Unzipping the File ----->>>> START");
                    }
                    ZipInputStream zin = new ZipInputStream(new FileInputStream(fileName));
                    while (true) {
                        ZipEntry ze = zin.getNextEntry();
                        if (ze == null) {
                            break;
                        }
                        if (AppUtils.debugEnabled) {
                            Log.i(AppUtils.logTag, "Unzipping " + ze.getName());
                        }
                        File extDir = new File(AppUtils.externalStoragePath, AppUtils.callerInfoPath + AppUtils.conRestorePath);
                        if (!extDir.exists()) {
                            extDir.mkdirs();
                        }
                        // Canonical paths resolve "..", so an entry named "../x" lands outside the
                        // folder and fails the prefix test. Adding the separator also rejects a
                        // sibling folder whose name starts with the same text, such as "restoreX"
                        // next to "restore". Either case throws and the restore reports false.
                        File outFile = new File(extDir, ze.getName());
                        String extDirPath = extDir.getCanonicalPath();
                        if (!outFile.getCanonicalPath().startsWith(extDirPath + File.separator)) {
                            zin.close();
                            throw new IOException("Zip entry outside restore folder: " + ze.getName());
                        }
                        FileOutputStream fout = new FileOutputStream(outFile);
                        BufferedOutputStream bufout = new BufferedOutputStream(fout);
                        byte[] buffer = new byte[1024];
                        while (true) {
                            int read = zin.read(buffer);
                            if (read == -1) {
                                break;
                            }
                            bufout.write(buffer, 0, read);
                        }
                        // Each entry's stream is closed before the next getNextEntry, and the
                        // output file is closed so the extracted bytes are flushed.
                        zin.closeEntry();
                        bufout.close();
                        fout.close();
                    }
                    zin.close();
                    // The result is set before cleanup, and cleanup has its own catch, so a failed
                    // delete cannot turn a completed restore into a failure.
                    task.setResult(true);

                    try {
                        // Removes the decrypted zip and any copy in the restore folder named like
                        // the backup; the extracted entries stay in the restore folder.
                        File toberemoved = new File(AppUtils.externalStoragePath + AppUtils.callerInfoPath + AppUtils.conRestorePath + AppUtils.conBackUpKey);
                        if (toberemoved.exists()) {
                            toberemoved.delete();
                        }
                        toberemoved = new File(AppUtils.externalStoragePath, AppUtils.callerInfoPath + AppUtils.conRestorePath + AppUtils.conInfoAltKey);
                        if (toberemoved.exists()) {
                            toberemoved.delete();
                        }
                    } catch (Exception ex) {
                        if (AppUtils.debugEnabled) {
                            ex.printStackTrace();
                        }
                    }
                    if (AppUtils.debugEnabled) {
                        Log.i(AppUtils.logTag, "Unzipping the File ----->>>> DOne");
                    }
                } catch (Exception e) {
                    if (AppUtils.debugEnabled) {
                        Log.i(AppUtils.logTag, "Filaed", e);
                        e.printStackTrace();
                    }
                    // Decryption, zip or path-check errors all end here and are reported as a
                    // failed restore.
                    task.setResult(false);
                }
            }
        }).start();
        return task.getTask();
    }


}
