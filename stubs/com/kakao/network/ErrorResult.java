package com.kakao.network;

/** Stand-in for the Kakao SDK, which is not rebuilt here: a failed request. */
public class ErrorResult {
	private final int errorCode;
	private final String errorMessage;

	public ErrorResult(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public int getErrorCode() { return errorCode; }
	public String getErrorMessage() { return errorMessage; }

	@Override
	public String toString() { return "ErrorResult{errorCode=" + errorCode + ", errorMessage='" + errorMessage + "'}"; }
}
