package com.zaltatro.android.kuqun.player;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.filemanager.entity.KGFile;

/**
 * The song part of the kuqun radio player: plays one song or file for a kuqun and reports it
 * through the given callback.
 */
public interface KuqunMusicPlayer {
    void playMusic(KGMusic music, KuqunPlayerCallback callback);

    void playFile(KGFile file, KuqunPlayerCallback callback);

    void stopPlay();

    void setPlaying(boolean playing);

    void setFirstPlay(boolean first);

    boolean isPlayingMusic();
}
