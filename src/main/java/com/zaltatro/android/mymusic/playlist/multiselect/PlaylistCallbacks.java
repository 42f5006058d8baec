/*
 * Declares three callback contracts for a playlist page, PlaylistHost, PlaylistActions and
 * ItemActions, with no behaviour of their own. PlaylistMultiEditor in this package drives
 * ItemActions: it reports taps, deletions, data changes and the end of multi-select through it.
 */
package com.zaltatro.android.mymusic.playlist.multiselect;

import android.content.Context;
import android.content.Intent;

import com.zaltatro.android.audiobook.asset.main.ChannelListAdapter2;
import com.zaltatro.android.audiobook.entity.KGLongAudio;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.SongItem2;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;

import java.util.List;

public interface PlaylistCallbacks {

    interface PlaylistHost {
        ChannelListAdapter2 getAssetFragment();

        DelegateFragment getFragment();

        void waitForFragmentFirstStart();

        void showSongs(boolean append, List<SongItem2> songs);

        void appendAudios(List<KGLongAudio> list, SongItem2 albumAudio);

        void showSongList(List<SongItem2> songs);

        void showChannelList(List<Channel> channels);

        void updateChannels(boolean isUpdate, List<Channel> channels);
    }

    interface PlaylistActions {
        boolean canSelectChannel(Channel channel);

        void onListLoaded(List<SongItem2> songs);

        void showTab(int tabIndex);

        void onChannelsLoaded(List<Channel> channels);

        void refresh();

        void loadInitial();

        void onChannelSelected(Channel channel);

        void showChannels(List<Channel> channels);

        boolean hasMoreChannels();

        /** Loads the saved channels and hands them to the host. */
        void loadChannels();

        /** Stops the loads under way. */
        void release();

        void handleIntent(Context context, Intent intent);

        void playEntity(SongItem2 item, String message);
    }

    /**
     * PlaylistMultiEditor calls these as follows: playAt or onPlayEntity on a tap outside edit
     * mode, deleteItems after the delete dialog is confirmed, onDataChanged on bus events and on
     * login, logout or history broadcasts, and exitMultiEditMode as the last step of leaving edit
     * mode.
     */
    interface ItemActions {
        void onDataChanged();

        void playAt(int position);

        void onPlayEntity(SongItem2 song);

        void deleteItems(List<RadioItem> items);

        /**
         * The editor left multi-select mode: the host puts its page back as it was; a host with
         * nothing to put back leaves it.
         */
        default void exitMultiEditMode() {
        }
    }
}
