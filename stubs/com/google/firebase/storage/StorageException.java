// Stand-in for Firebase Storage (not served here): why a storage operation failed.
package com.google.firebase.storage;

import com.google.firebase.FirebaseException;

/**
 * Only five of the real class's error codes are defined here.
 */
public class StorageException extends FirebaseException {
    public static final int ERROR_UNKNOWN = -13000;
    public static final int ERROR_OBJECT_NOT_FOUND = -13010;
    public static final int ERROR_QUOTA_EXCEEDED = -13013;
    public static final int ERROR_NOT_AUTHENTICATED = -13020;
    public static final int ERROR_NOT_AUTHORIZED = -13021;

    private final int errorCode;

    StorageException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public static StorageException fromException(Throwable e) {
        if (e instanceof StorageException) {
            return (StorageException) e;
        }
        return new StorageException(ERROR_UNKNOWN, "An unknown error occurred, please check the HTTP result code and inner exception for server response.", e);
    }

    public int getErrorCode() {
        return errorCode;
    }
}
