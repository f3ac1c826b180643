/*
 * Holds the profile values passed to its constructor unchecked, keeping the same properties map;
 * the Kakao SDK's class reads them from the server's reply.
 */
package com.kakao.usermgmt.response.model;

import java.util.Map;

/** Stand-in for the Kakao SDK, which is not rebuilt here: the signed-in user's profile. */
public class UserProfile {
	private final long id;
	private final String uuid;
	private final long serviceUserId;
	private final int remainingInviteCount;
	private final int remainingGroupMsgCount;
	private final String nickname;
	private final String profileImagePath;
	private final String thumbnailImagePath;
	private final Map<String, String> properties;

	public UserProfile(long id, String uuid, long serviceUserId, int remainingInviteCount, int remainingGroupMsgCount,
			String nickname, String profileImagePath, String thumbnailImagePath, Map<String, String> properties) {
		this.id = id;
		this.uuid = uuid;
		this.serviceUserId = serviceUserId;
		this.remainingInviteCount = remainingInviteCount;
		this.remainingGroupMsgCount = remainingGroupMsgCount;
		this.nickname = nickname;
		this.profileImagePath = profileImagePath;
		this.thumbnailImagePath = thumbnailImagePath;
		this.properties = properties;
	}

	public long getId() { return id; }
	public String getUUID() { return uuid; }
	public long getServiceUserId() { return serviceUserId; }
	public int getRemainingInviteCount() { return remainingInviteCount; }
	public int getRemainingGroupMsgCount() { return remainingGroupMsgCount; }
	public String getNickname() { return nickname; }
	public String getProfileImagePath() { return profileImagePath; }
	public String getThumbnailImagePath() { return thumbnailImagePath; }
	public Map<String, String> getProperties() { return properties; }
}
