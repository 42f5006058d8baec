package com.zaltatro.framework.service;

/** Helpers of the player that PlayerManager holds. */
public class PlayerHelper {
}
