package com.kakao.auth;

/** Stand-in for the Kakao SDK, which is not rebuilt here: API error codes. */
public enum ErrorCode {
	CLIENT_ERROR_CODE(-777);

	private final int code;

	ErrorCode(int code) { this.code = code; }

	public static ErrorCode valueOf(int code) {
		for (ErrorCode errorCode : values()) {
			if (errorCode.code == code) return errorCode;
		}
		return null;
	}
}
