// Stand-in for Firebase Realtime Database (not served here): why a read or write failed.
package com.google.firebase.database;

/**
 * Only four of the real class's error codes are defined here.
 */
public class DatabaseError {
    public static final int PERMISSION_DENIED = -3;
    public static final int DISCONNECTED = -4;
    public static final int USER_CODE_EXCEPTION = -11;
    public static final int NETWORK_ERROR = -24;

    private final int code;
    private final String message;

    private DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static DatabaseError fromException(Throwable e) {
        return new DatabaseError(USER_CODE_EXCEPTION, "User code called from the Firebase Database runloop threw an exception:\n"
                + (e == null ? "" : e.getMessage()));
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
