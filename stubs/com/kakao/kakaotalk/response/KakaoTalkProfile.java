package com.kakao.kakaotalk.response;

/** Stand-in for the Kakao SDK, which is not rebuilt here: a KakaoTalk profile. */
public class KakaoTalkProfile {
	private final String nickName;
	private final String profileImageUrl;
	private final String thumbnailUrl;

	public KakaoTalkProfile(String nickName, String profileImageUrl, String thumbnailUrl) {
		this.nickName = nickName;
		this.profileImageUrl = profileImageUrl;
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getNickName() { return nickName; }
	public String getProfileImageUrl() { return profileImageUrl; }
	public String getThumbnailUrl() { return thumbnailUrl; }
}
