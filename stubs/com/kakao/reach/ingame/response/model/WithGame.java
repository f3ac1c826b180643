package com.kakao.reach.ingame.response.model;

/** Stand-in for the Kakao SDK, which is not rebuilt here: the game's ingame home. */
public class WithGame {
	private final String homeUrl;

	public WithGame(String homeUrl) { this.homeUrl = homeUrl; }

	public String getHomeUrl() { return homeUrl; }
}
