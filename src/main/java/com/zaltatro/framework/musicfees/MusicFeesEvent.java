package com.zaltatro.framework.musicfees;

/**
 * Posted on the EventBus when the fee check let the downloads waiting for Wi-Fi through: the
 * downloading page tells the user they start once Wi-Fi connects.
 */
public class MusicFeesEvent {
}
