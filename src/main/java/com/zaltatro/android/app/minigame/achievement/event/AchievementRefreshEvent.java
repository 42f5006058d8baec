package com.zaltatro.android.app.minigame.achievement.event;

/**
 * Posted on the EventBus when something on the player's achievement page changed (a follow), so
 * that the page reloads.
 */
public class AchievementRefreshEvent {
}
