// Stand-in for the native live player's base class (the fxplayer native library is not
// available): it holds the listener that the player reports to.
package com.zaltatro.common.player.fxplayer.player;

public abstract class FxPlayer {
    protected OnFxPlayerListener listener;

    public void setFxPlayerListener(OnFxPlayerListener listener) {
        this.listener = listener;
    }

    public interface OnFxPlayerListener {
        void onEvent(FxPlayer mp, int what, int extra);

        void onError(FxPlayer mp, int what, int extra);

        void onInfo(FxPlayer mp, int what, int extra);

        void onData(FxPlayer mp, int what, int extra, byte[] data);
    }
}
