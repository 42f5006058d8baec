package com.zaltatro.android.app.eq.fragment.multiroom;

import android.graphics.Bitmap;

import com.zaltatro.android.app.eq.fragment.EqFragmentListener;
import com.zaltatro.android.app.eq.fragment.EqFragmentView;
import com.zaltatro.common.musicfees2.MusicFeesListener;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.util.List;

public interface MultiRoomContract2 {

    /**
     * View contract for the multi-room page (the owner's side), driven by ContractPresenter.
     */
    interface ContractView extends EqFragmentView<ContractPresenter> {
        /** The fee listener that the songs the party plays are played with. */
        MusicFeesListener getMusicFeesDelegate2();

        long getPageKey();

        void setCoverBitmap(Bitmap bitmap, boolean refresh);

        void setPartyName(String name);

        /** The number of members in the party. */
        void setCountText(int count);

        void onPlaylistLoaded(List<KGMusicWrapper> wrappers);

        /** The position the seek bar points at, in ms. */
        void updateCurrentTime(long currentTime);

        /** The dialog that tells the party has ended. */
        void showDisbandDialog(String title, String message);

        /**
         * A message from the party; exit tells the page to close after it.
         */
        void onMessage(String message, boolean exit);

        void updatePlayButton(boolean isPlaying);

        /** Puts the progress bar and both times back to the start. */
        void resetPlayBar();

        void setMembers(List<EffectHelper.EffectItem> items, boolean refresh);

        /** Shows the owner of the party. */
        void showCoverImage(EffectHelper.EffectItem item);

        /** 1 while the play queue is empty, 2 once it has songs. */
        void onPlaybackStateChanged(int state);

        /** Shows the song now playing. */
        void onSongChanged();

        /**
         * Position and duration use the same unit; percent is the buffered amount.
         */
        void updatePlayBar(long position, long percent, long duration);
    }

    /**
     * User actions from the multi-room page.
     */
    interface ContractPresenter extends EqFragmentListener {

        /** Loads the party's share cover; bindFarer travels on to the cover shown. */
        void updateShareInfo(String shareInfo, boolean bindFarer);

        void setVolume(int percent);

        void refreshVolume();

        void setFlashOpen(boolean open);

        void setFlashStyle(int index);

        void setDjOpen(boolean open);

        void setDjStyle(int index);

        /** Sends the effects to the party members. */
        void applyEffects();

        void playPrevious();

        void togglePlayback();

        void playNext();

        /** Previews a seek to this percent of the song; commitSeek applies it. */
        void seekToPercent(int percent);

        void commitSeek();

        /** Leaves the party. */
        void stopSession();

        void onPlayChanged();

        void onPause();

        void checkQueue();

        void startProgressTimer();

        void onPlaybackStateChanged();

        EffectHelper.EffectItem getOwner();

        void finishParty();
    }
}
