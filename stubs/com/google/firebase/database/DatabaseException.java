// Stand-in for Firebase Realtime Database (not served here): a path or value the database cannot take.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
