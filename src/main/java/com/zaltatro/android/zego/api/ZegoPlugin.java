package com.zaltatro.android.zego.api;

/**
 * The voice room of a mini game as the voice plugin offers it: the plugin's loader hands one out,
 * the game page joins the match's room with the microphone and sound on or off, switches them while
 * in the room, pauses and resumes with the page and leaves with the match.
 */
public interface ZegoPlugin {

    /** True when the room was joined. */
    boolean joinRoom(boolean micOpen, boolean soundOpen, String roomId);

    void setCallback(ZegoPluginCallback callback);

    /** True when the room was left. */
    boolean leaveRoom();

    void setMicAndSound(boolean micOpen, boolean soundOpen);

    void pause();

    void resume();
}
