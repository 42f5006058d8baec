package com.zaltatro.common.player.base;

/** The player events as a remote client receives them. */
public interface IPlayerCallback extends PlayStateListener {
}
