/*
 * Exception carrying an integer code, a message and a data string, built fluently. create applies
 * the default code 601, and each setter returns the same instance so calls can chain. The message
 * lives in its own field and is not passed to Exception's constructor, so getErrorMessage holds it
 * while the inherited getMessage does not. stackTraceToString is a standalone helper that renders
 * any Throwable's printed stack trace as text.
 */
package com.base.analytics.error;

import com.base.analytics.common.ErrorInfo;

import java.io.PrintWriter;
import java.io.StringWriter;

public class SdkException extends Exception implements ErrorInfo {
    private static final int DEFAULT_CODE = 601;

    private String errorMessage;
    private String data;
    private int code;

    public static int getDefaultCode() {
        return DEFAULT_CODE;
    }

    public static SdkException create(String errorMessage, String data) {
        return new SdkException().setCode(DEFAULT_CODE).setErrorMessage(errorMessage).setData(data);
    }

    public SdkException setCode(int code) {
        this.code = code;
        return this;
    }

    public SdkException setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
        return this;
    }

    public int getCode() {
        return code;
    }

    public SdkException setData(String data) {
        this.data = data;
        return this;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getData() {
        return data;
    }

    public static String stackTraceToString(Throwable e) {
        String errorMessage;
        // A null argument yields the fixed text "null throwable" instead of throwing.
        if (e == null) {
            errorMessage = "null throwable";
        } else {
            StringWriter w = new StringWriter();
            e.printStackTrace(new PrintWriter(w));
            errorMessage = w.toString();
        }
        return errorMessage;
    }

}
