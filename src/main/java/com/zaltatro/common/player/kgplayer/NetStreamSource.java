package com.zaltatro.common.player.kgplayer;

/** A stream data source whose bytes arrive from the network while the song plays. */
public abstract class NetStreamSource extends StreamDataSource {
}
