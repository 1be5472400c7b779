/*
 * Turns a one-time Firebase Realtime Database read into a Task holding a Result. load registers
 * this listener on the query and returns a task that the first data or cancel callback completes.
 * Each callback removes the listener right after completing the task, so later changes do not try
 * to complete it again.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.api;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

/**
 * Helper class to simplify the code to perform the read operation and then
 * convert the result into a Google Task.
 */
class TaskValueListener<T> implements ValueEventListener {

    private Query databaseRef;
    private TaskCompletionSource<Result<T>> taskSource;

    public TaskValueListener(Query databaseRef) {
        taskSource = new TaskCompletionSource<>();
        this.databaseRef = databaseRef;
    }

    public Task<Result<T>> load() {
        databaseRef.addValueEventListener(this);
        return taskSource.getTask();
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        // A missing node yields ERR_DB_DOES_NOT_EXIST; otherwise the raw snapshot value is cast to
        // T without a check, so a type mismatch shows only when the caller uses the value.
        if (snapshot.exists())
            taskSource.setResult(Result.<T>success((T) snapshot.getValue()));
        else
            taskSource.setResult(Result.<T>failure(Result.Code.ERR_DB_DOES_NOT_EXIST));
        databaseRef.removeEventListener(this);
    }

    @Override
    public void onCancelled(DatabaseError error) {
        // Network errors and disconnects both map to ERR_DB_NETWORK_FAILURE, permission denied
        // maps to its own code, and every other code stays ERR_DB_READ_FAILED.
        Result.Code errorCode = Result.Code.ERR_DB_READ_FAILED;
        switch (error.getCode()) {
            case DatabaseError.NETWORK_ERROR: // NetworkError
                errorCode = Result.Code.ERR_DB_NETWORK_FAILURE;
                break;
            case DatabaseError.DISCONNECTED: // Disconnected
                errorCode = Result.Code.ERR_DB_NETWORK_FAILURE;
                break;
            case DatabaseError.PERMISSION_DENIED: // PermissionDenied
                errorCode = Result.Code.ERR_DB_PERMISSION_DENIED;
                break;
        }
        taskSource.setResult(Result.<T>failure(errorCode));
        databaseRef.removeEventListener(this);
    }
}
