package com.zaltatro.fanxing.shortvideo.choosestar.entity;

/** Posted when the choose-star player closes, so the entry refreshes its avatar. */
public class RefreshChooseStarEnterAvatarEvent {
}
