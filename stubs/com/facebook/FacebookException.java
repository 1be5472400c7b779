// Stand-in for Facebook Login (not served here): the error a login attempt ends with.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
