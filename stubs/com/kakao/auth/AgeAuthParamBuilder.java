package com.kakao.auth;

/** Stand-in for the Kakao SDK, which is not rebuilt here: keeps the age-check parameters it is given. */
public class AgeAuthParamBuilder {
	public AuthService.AgeAuthLevel authLevel;
	public AuthService.AgeLimit ageLimit;
	public boolean isWesternAge;
	public boolean skipTerm;
	public String authFrom;

	public void setAuthLevel(AuthService.AgeAuthLevel level) { authLevel = level; }
	public void setAgeLimit(AuthService.AgeLimit limit) { ageLimit = limit; }
	public void setIsWesternAge(boolean westernAge) { isWesternAge = westernAge; }
	public void setSkipTerm(boolean skip) { skipTerm = skip; }
	public void setAuthFrom(String from) { authFrom = from; }
}
