package com.zaltatro.android.app.minigame.api;

/**
 * The answer to a multi-player game's score (read by Gson), in the same form as a single
 * player's.
 */
public class MultiPlayerScoreResultEntity extends ScoreResultEntity {
}
