/*
 * Final unchecked exception, built with a message or with none.
 */
package com.syvolor.paysdk.exception;

public final class SdkException extends RuntimeException {
    public SdkException(String msg) {
        super(msg);
    }

    public SdkException() {
        super();
    }
}
