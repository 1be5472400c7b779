/*
 * Appends user feedback messages to the feedback node of the Firebase Realtime Database; init must
 * run before submitFeedback, because it sets the node reference.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.api;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;

import java.util.HashMap;
import java.util.Map;

class FeedbackRepository {
    private DatabaseReference feedbackRef;
    private DatabaseReference rootRef;
    private FirebaseAuth auth;

    FeedbackRepository(FirebaseAuth firebaseAuth, DatabaseReference rootRef) {
        auth = firebaseAuth;
        this.rootRef = rootRef;
    }

    void init() {
        feedbackRef = rootRef.child("feedback");
    }

    Task<Result<Void>> submitFeedback(String feedback) {
        Map<String, Object> entry = new HashMap<>();
        entry.put("message", feedback);
        entry.put("time", System.currentTimeMillis());
        // push() adds a child with a generated key, so each call stores a separate entry holding
        // the message and the device clock time in milliseconds.
        return feedbackRef.push().setValue(entry)
                .continueWith(new Continuation<Void, Result<Void>>() {
                    @Override
                    public Result<Void> then(Task<Void> task) {
                        if (task.isSuccessful())
                            return Result.success(null);
                        // Every failure cause reports ERR_DB_WRITE_FAILED, and the underlying
                        // exception is not passed on.
                        return Result.failure(Result.Code.ERR_DB_WRITE_FAILED);
                    }
                });
    }
}
