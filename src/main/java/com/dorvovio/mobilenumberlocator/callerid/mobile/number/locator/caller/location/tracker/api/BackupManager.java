package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.api;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageException;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;

class BackupManager {

    private DatabaseReference database;
    private FirebaseAuth auth;
    private StorageReference storageRef;

    public BackupManager(FirebaseAuth auth, DatabaseReference database) {
        this.auth = auth;
        this.database = database;
    }

    public void initStorage() {
        FirebaseStorage.getInstance().a(4000L);
        FirebaseStorage.getInstance().b(4000L);
        storageRef = FirebaseStorage.getInstance().getReference();
    }

    public Task<Result<BackupInfo>> downloadBackup() {
        return storageRef.child("backup/contacts")
                .child(auth.getCurrentUser().a())
                .child("backup.zip")
                .b()
                .a(new Continuation<StorageMetadata, Result<BackupInfo>>() {
                    @Override
                    public Result<BackupInfo> then(Task<StorageMetadata> task) {
                        try {
                            return Result.<BackupInfo>success(new BackupInfo(task.getResult()));
                        } catch (Exception e) {
                            StorageException exception = StorageException.fromException(task.getException());
                            Result.Code resultCode;
                            switch (exception.a()) {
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

}
