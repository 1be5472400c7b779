/*
 * Reads the metadata of, and downloads, the single backup archive kept for the signed-in user in
 * Firebase Storage at backup/contacts/<uid>/backup.zip. initStorage must run first, since it sets
 * the storage root that both operations start from. Each operation wraps the Firebase task in a
 * continuation that turns success into a Result value and maps storage error codes onto
 * Result.Code, so callers get a Result rather than a thrown storage exception. auth must have a
 * current user when either operation is called, and RemoteAPI checks isLoggedIn before delegating.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.api;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageException;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;

import java.io.File;

class BackupManager {

    private DatabaseReference database;
    private FirebaseAuth auth;
    private StorageReference storageRef;

    public BackupManager(FirebaseAuth auth, DatabaseReference database) {
        this.auth = auth;
        this.database = database;
    }

    public void initStorage() {
        // Caps the download and upload retry time at 4000 ms on the shared FirebaseStorage
        // instance, so a failing transfer gives up after about four seconds.
        FirebaseStorage.getInstance().setMaxDownloadRetryTimeMillis(4000L);
        FirebaseStorage.getInstance().setMaxUploadRetryTimeMillis(4000L);
        storageRef = FirebaseStorage.getInstance().getReference();
    }

    public Task<Result<BackupInfo>> getBackupInfo() {
        // getCurrentUser() is dereferenced directly, so calling this with no signed-in user throws
        // before any task is created.
        return storageRef.child("backup/contacts")
                .child(auth.getCurrentUser().getUid())
                .child("backup.zip")
                .getMetadata()
                .continueWith(new Continuation<StorageMetadata, Result<BackupInfo>>() {
                    @Override
                    public Result<BackupInfo> then(Task<StorageMetadata> task) {
                        try {
                            // getResult() throws when the metadata fetch failed, which sends
                            // control to the catch block, where the task's exception is mapped.
                            return Result.<BackupInfo>success(new BackupInfo(task.getResult()));
                        } catch (Exception e) {
                            // Four storage error codes map to specific Result codes; for example,
                            // ERROR_OBJECT_NOT_FOUND, when no file exists at the path, becomes
                            // ERR_STG_REMOTE_NOT_FOUND, and any other code becomes
                            // ERR_STG_UNKNOWN.
                            StorageException exception = StorageException.fromException(task.getException());
                            Result.Code resultCode;
                            switch (exception.getErrorCode()) {
                                case StorageException.ERROR_QUOTA_EXCEEDED:
                                    resultCode = Result.Code.ERR_STG_QUOTA_EXCEEDED;
                                    break;
                                case StorageException.ERROR_OBJECT_NOT_FOUND:
                                    resultCode = Result.Code.ERR_STG_REMOTE_NOT_FOUND;
                                    break;
                                case StorageException.ERROR_NOT_AUTHENTICATED:
                                    resultCode = Result.Code.ERR_STG_NOT_AUTHENTICATED;
                                    break;
                                case StorageException.ERROR_NOT_AUTHORIZED:
                                    resultCode = Result.Code.ERR_STG_PERMISSION_DENIED;
                                    break;
                                default:
                                    resultCode = Result.Code.ERR_STG_UNKNOWN;
                            }
                            return Result.<BackupInfo>failure(resultCode);
                        }
                    }
                });
    }

    /**
     * Writes the remote archive into destination, using the same error mapping as getBackupInfo;
     * success carries a null value.
     */
    public Task<Result<Void>> downloadBackup(File destination) {
        return storageRef.child("backup/contacts")
                .child(auth.getCurrentUser().getUid())
                .child("backup.zip")
                .getFile(destination)
                .continueWith(new Continuation<FileDownloadTask.TaskSnapshot, Result<Void>>() {
                    @Override
                    public Result<Void> then(Task<FileDownloadTask.TaskSnapshot> task) {
                        // Checks isSuccessful instead of catching, so the exception is read only
                        // for failed downloads.
                        if (task.isSuccessful())
                            return Result.success(null);
                        switch (StorageException.fromException(task.getException()).getErrorCode()) {
                            case StorageException.ERROR_QUOTA_EXCEEDED:
                                return Result.failure(Result.Code.ERR_STG_QUOTA_EXCEEDED);
                            case StorageException.ERROR_OBJECT_NOT_FOUND:
                                return Result.failure(Result.Code.ERR_STG_REMOTE_NOT_FOUND);
                            case StorageException.ERROR_NOT_AUTHENTICATED:
                                return Result.failure(Result.Code.ERR_STG_NOT_AUTHENTICATED);
                            case StorageException.ERROR_NOT_AUTHORIZED:
                                return Result.failure(Result.Code.ERR_STG_PERMISSION_DENIED);
                            default:
                                return Result.failure(Result.Code.ERR_STG_UNKNOWN);
                        }
                    }
                });
    }

}
