package com.kakao.util.exception;

/** Stand-in for the Kakao SDK, which is not rebuilt here: why a session failed to open. */
public class KakaoException extends RuntimeException {
	public enum ErrorType { CANCELED_OPERATION }

	private final ErrorType errorType;

	public KakaoException(ErrorType errorType, String message) {
		super(message);
		this.errorType = errorType;
	}

	public ErrorType getErrorType() { return errorType; }
}
