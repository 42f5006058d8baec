package com.zaltatro.android.netmusic.radio.adapter;

import com.zaltatro.android.common.entity.Channel;

/**
 * What the channel list's rows mark themselves by: the channel that the list has selected, or the
 * one that plays, as the host that holds the list knows them.
 */
public interface ChannelStateProvider {

    /** Rows mark the selected channel. */
    boolean isCurrentMode();

    /** Rows mark the playing channel and its play state. */
    boolean isPlayMode();

    /** Whether the host has a channel to mark at all. */
    boolean hasSelection();

    Channel getCurrentChannel();

    Channel getPlayingChannel();
}
