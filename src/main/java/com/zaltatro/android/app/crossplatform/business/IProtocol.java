package com.zaltatro.android.app.crossplatform.business;

import android.os.Bundle;

import com.zaltatro.android.app.crossplatform.bean.AbsPackage;
import com.zaltatro.android.app.crossplatform.bean.MediaInfo2;

import java.util.List;

/**
 * One business of the cross-platform link ("playlist", "setting", "state", "user" ...): builds the packet that an
 * action sends, and handles a packet received for it, answering through the given {@link IReply}.
 */
public interface IProtocol {
    AbsPackage prepareSend(int cmd, Bundle data, Object extra);

    /** Returns whether the received packet was handled. */
    boolean onReceive(int cmd, String jsonResponse, IReply iReply);

    /** The link as the businesses see it: answers, packets to send, and what the other end reported. */
    interface IReply {
        /** Sends the answer to a received request back over the link. */
        void reply(String business, int action, int requestId, boolean success);

        /** Sends a packet of the given business and action, built by that business from the data. */
        void sendPackage(String business, int action, Bundle data);

        /** Pushes the play queue of the given type (1: the playing list) to the other end. */
        void requestPlayList(int playListType);

        void onBusinessConnected(boolean success, String errorMsg);

        void onBusinessDisconnect();

        void onFinishPlayListSync();

        void onMediaInfoChange();

        void onSeekComplete();

        /** Pauses the local player while the other end takes over playback. */
        void pauseForSync();

        void onPlayStateChanged(int playState);

        void onReceiveHeartBeatReply(boolean isPcEndAlive);

        /** Sends the song now playing and, when asked, the playing list. */
        void syncPlaylist(boolean syncCurMusic, boolean syncPlayingList);

        /** The other end plays another song (2.0): its song, its station if any, and its range. */
        void onMediaPlayChange(PlayMediaInfoNotifyProtocol.RequestPackageV2.Data data);

        /** The other end's playing list (2.0), which becomes this phone's queue. */
        void handlePlayingListFromPc(List<MediaInfo2> playingList);
    }
}
