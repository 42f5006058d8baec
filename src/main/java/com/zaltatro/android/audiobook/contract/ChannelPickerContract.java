/*
 * Contracts for a channel picker. The presenter pages channels, reports whether a Channel is
 * selected and takes clicks, tab changes, reloads and activity results. The view shows SongItem2
 * channels and the selected Channel list.
 */
package com.zaltatro.android.audiobook.contract;

import android.content.Context;
import android.content.Intent;

import com.zaltatro.android.audiobook.asset.main.ChannelListAdapter;
import com.zaltatro.android.audiobook.entity.ProgramLoadState;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.SongItem2;

import java.util.List;

public interface ChannelPickerContract {

    public interface ChannelPickerPresenter {
        ProgramLoadState getFirstPage();

        ProgramLoadState getNextPage();

        boolean isChannelSelected(Channel channel);

        void onActivityResult(Context context, Intent intent);

        void onDestroy();

        void onChannelClick(Channel channel);

        void onDetach();

        void onRefresh();

        void onReload();

        void onTabSelected(int i);
    }

    public interface ChannelPickerView extends ViewContract.RetryView {
        /**
         * These two getters hand the presenter the view's adapter and fragment directly.
         */
        ChannelListAdapter getController();

        DelegateFragment getFragment();

        void showChannels(List<SongItem2> list);

        void showSelectedChannels(List<Channel> list);
    }
}
