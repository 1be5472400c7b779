package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.api;

/**
 * Generic request result class which encapsulates the error-code on failure
 * or the result value on success.
 */
public class Result<T> {

    /**
     * SUCCESS code indicates everything OK.
     * ERR_OFFLINE indicates no network connection.
     * ERR_AUTH_* indicates an error related to FirebaseAuth.
     * ERR_DB_* indicates an error related to FirebaseDatabase.
     * ERR_STG_* indicates an error related to FirebaseStorage.
     */
    public enum Code {
        //-- network --------------------------------------------------------//
        SUCCESS,
        ERR_OFFLINE,

        //-- Firebase Auth --------------------------------------------------//
        ERR_AUTH_DUPLICATE_USER,
        ERR_AUTH_INVALID_EMAIL,
        ERR_AUTH_WEAK_PASSWORD,
        ERR_AUTH_NO_USER,
        ERR_AUTH_WRONG_PASSWORD,
        ERR_AUTH_DISABLED,
        ERR_AUTH_INVALID_TOKEN,
        ERR_AUTH_NOT_LOGGED_IN,
        ERR_AUTH_ALREADY_LOGGED_IN,
        ERR_AUTH_INVALID_CODE,
        ERR_AUTH_REAUTHENTICATE,
        ERR_AUTH_UNKNOWN,

        //-- Firebase Database ----------------------------------------------//
        ERR_DB_PERMISSION_DENIED,
        ERR_DB_DOES_NOT_EXIST,
        ERR_DB_NETWORK_FAILURE,
        ERR_DB_READ_FAILED,
        ERR_DB_WRITE_FAILED,
        ERR_DB_DELETE_FAILED,

        //-- Firebase Storage -----------------------------------------------//
        ERR_STG_LOCAL_NOT_FOUND,
        ERR_STG_REMOTE_NOT_FOUND,
        ERR_STG_NOT_AUTHENTICATED,
        ERR_STG_PERMISSION_DENIED,
        ERR_STG_QUOTA_EXCEEDED,
        ERR_STG_UNKNOWN,
    }

    public static <T> Result<T> failure(Code errorCode) {
        return new Result<T>(errorCode);
    }

    public static <T> Result<T> failureWithMessage(Code errorCode, String errorMessage) {
        return new Result<T>(errorCode, errorMessage);
    }

    public static <T> Result<T> success(T value) {
        return new Result<T>(value);
    }

    private Code code;
    private T value;
    private String message;

    private Result(Code errorCode) {
        code = errorCode;
        value = null;
    }

    private Result(Code errorCode, String errorMessage) {
        code = errorCode;
        value = null;
        message = errorMessage;
    }

    private Result(T value) {
        code = Code.SUCCESS;
        this.value = value;
    }

    public boolean isSuccess() {
        return code == Code.SUCCESS;
    }

    public Code getCode() {
        return code;
    }

    public T getValue() {
        return value;
    }

}
