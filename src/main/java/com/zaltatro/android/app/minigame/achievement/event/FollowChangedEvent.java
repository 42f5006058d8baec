package com.zaltatro.android.app.minigame.achievement.event;

/**
 * Posted on the EventBus after a follow request from the game rank came back, whatever its result,
 * so that screens showing follow states can refresh them.
 */
public class FollowChangedEvent {
}
