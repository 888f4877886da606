/*
 * Carries an int error code plus a message string and a detail string, which default to 10 and
 * "failed". Wrapping another CodedException copies its three values, while any other cause keeps
 * the defaults.
 */
package com.syvolor.error;

public final class CodedException extends Exception {
	int errorCode = 10;
	String errorMessage = "failed";
	String errorDetail = "failed";

	public CodedException() {

	}

	/**
	 * Passes nothing to Exception's constructor, so getMessage() returns null; callers read
	 * getErrorMessage() instead.
	 */
	public CodedException(int code, String message) {
		this.errorCode = code;
		this.errorMessage = message;
	}

	public CodedException(int code, String message, String exceptionStr) {
		this.errorCode = code;
		this.errorMessage = message;
		this.errorDetail = exceptionStr;
	}

	public CodedException(Throwable tx) {
		super(tx);
		if (tx instanceof CodedException) {
			this.errorCode = ((CodedException) tx).errorCode;
			this.errorMessage = ((CodedException) tx).errorMessage;
			this.errorDetail = ((CodedException) tx).errorDetail;
		}
	}

	public final int getErrorCode() {
		return this.errorCode;
	}

	public final void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public final String getErrorMessage() {
		return this.errorMessage;
	}

	public final String getErrorDetail() {
		return this.errorDetail;
	}

}
