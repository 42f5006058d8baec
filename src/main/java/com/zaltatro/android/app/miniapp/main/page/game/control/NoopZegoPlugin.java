/*
 * Do-nothing ZegoPlugin, installed when there is no room ID or the SDK fails to load. joinRoom
 * returns false, so GameMicManager keeps roomJoined false and can try again.
 */
package com.zaltatro.android.app.miniapp.main.page.game.control;

import com.zaltatro.android.zego.api.ZegoPlugin;
import com.zaltatro.android.zego.api.ZegoPluginCallback;

/**
 * 描述：Zego 插件的空实现
 */
public class NoopZegoPlugin implements ZegoPlugin {
    @Override
    public boolean joinRoom(boolean micOpen, boolean soundOpen, String roomId) {
        return false;
    }

    @Override
    public void setCallback(ZegoPluginCallback callback) {
    }

    @Override
    public boolean leaveRoom() {
        return false;
    }

    @Override
    public void setMicAndSound(boolean micOpen, boolean soundOpen) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }
}
