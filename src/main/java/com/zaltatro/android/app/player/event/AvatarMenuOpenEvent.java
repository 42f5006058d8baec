package com.zaltatro.android.app.player.event;

/** The player's more-menu opened the singer photo (avatar) choices. */
public class AvatarMenuOpenEvent {
}
