/*
 * Holds constructor values unchecked; the Kakao SDK's class reads them from the server's reply.
 */
package com.kakao.usermgmt.response;

/** Stand-in for the Kakao SDK, which is not rebuilt here: the user's age-check fields. */
public class AgeAuthResponse {
	public enum AgeAuthLimitStatus { BYPASS_AGE_LIMIT, DONT_BYPASS_AGE_LIMIT }

	private final long userId;
	private final String authenticatedAt;
	private final String ci;
	private final String authLevelCode;
	private final AgeAuthLimitStatus ageAuthLimitStatus;

	public AgeAuthResponse(long userId, String authenticatedAt, String ci, String authLevelCode,
			AgeAuthLimitStatus ageAuthLimitStatus) {
		this.userId = userId;
		this.authenticatedAt = authenticatedAt;
		this.ci = ci;
		this.authLevelCode = authLevelCode;
		this.ageAuthLimitStatus = ageAuthLimitStatus;
	}

	public long getUserId() { return userId; }
	public String getAuthenticatedAt() { return authenticatedAt; }
	public String getCI() { return ci; }
	public String getAuthLevelCode() { return authLevelCode; }
	public AgeAuthLimitStatus getAgeAuthLimitStatus() { return ageAuthLimitStatus; }
}
