package com.zaltatro.framework.service;

/** The player state that PlayerManager keeps while the queue is reloaded. */
public class PlayerStateCache {
}
