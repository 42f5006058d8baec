package com.zaltatro.framework.musicfees.entity;

/**
 * The fee state that a screen already holds for what it plays (a list's fee top bar, say), handed
 * to the fee task that MusicFeesLauncher starts so that the task starts from it.
 */
public class FeeEntity {
}
