package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.api;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;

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
}
