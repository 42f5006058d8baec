package com.zaltatro.android.app.player.shortvideo.protocol;

/** The short-video banner request of the player page; its listener hears the answer. */
public class ShortVideoProtocol {

    public interface ProtocolListener {
    }
}
