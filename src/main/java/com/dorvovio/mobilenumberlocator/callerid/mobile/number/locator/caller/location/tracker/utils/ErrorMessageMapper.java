/*
 * getErrorMessage is a static switch from Result.Code to a string resource id. Several codes share
 * one message, and null or any code not listed falls back to error_request_failed. The singleton
 * holds no state, and getErrorMessage does not use it.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils;

import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.R;
import com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.api.Result;

/**
 * Maps a Result.Code to the string resource shown to the user.
 */
public class ErrorMessageMapper {

    private static ErrorMessageMapper instance;

    private ErrorMessageMapper() {
    }

    public static synchronized ErrorMessageMapper getInstance() {
        if (instance == null) {
            instance = new ErrorMessageMapper();
        }
        return instance;
    }

    /**
     * Returns a resource id, not text; Settings, for example, passes it straight to
     * Toast.makeText, which resolves it.
     */
    public static int getErrorMessage(Result.Code code) {
        if (code == null) {
            return R.string.error_request_failed;
        }
        switch (code) {
            case SUCCESS:
                return R.string.done;
            // Offline and database network failures both show the no-data-connection message.
            case ERR_OFFLINE:
            case ERR_DB_NETWORK_FAILURE:
                return R.string.alert_no_data_connection;
            case ERR_AUTH_INVALID_EMAIL:
                return R.string.error_invalid_email;
            case ERR_AUTH_NO_USER:
                return R.string.error_no_account;
            case ERR_AUTH_DUPLICATE_USER:
                return R.string.error_email_in_use;
            case ERR_AUTH_WEAK_PASSWORD:
                return R.string.error_invalid_password;
            case ERR_AUTH_WRONG_PASSWORD:
                return R.string.error_wrong_password;
            // A missing remote object or a failed read both report a failed download.
            case ERR_DB_DOES_NOT_EXIST:
            case ERR_DB_READ_FAILED:
            case ERR_STG_REMOTE_NOT_FOUND:
                return R.string.down_failed;
            default:
                return R.string.error_request_failed;
        }
    }
}
