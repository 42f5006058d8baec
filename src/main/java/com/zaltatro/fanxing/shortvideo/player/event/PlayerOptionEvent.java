package com.zaltatro.fanxing.shortvideo.player.event;

/** Posted when the user picks an option in the player's network dialog. */
public class PlayerOptionEvent {
}
