package com.zaltatro.framework.service;

/** The record of the playback that runs now, kept by PlayerManager. */
public class PlaybackRecord {
}
