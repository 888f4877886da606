// Stand-in for the Facebook Android SDK (outside sign-in service) used by this SDK's code.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
