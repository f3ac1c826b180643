package com.kakao.reach.ingame.response.model;

/** Stand-in for the Kakao SDK, which is not rebuilt here: the ingame status. */
public class IngameStatus {
	private final WithGame withGame;

	public IngameStatus(WithGame withGame) { this.withGame = withGame; }

	public WithGame getWithGame() { return withGame; }
}
