/*
 * Contracts for the audiobook recommendation page. The presenter hands out load states and takes
 * the load, paging, refresh, channel, network and lifecycle calls. The view shows channels,
 * partitions, an AI-read radio, a radio list, tags and tracks, and switches its empty state.
 */
package com.zaltatro.android.audiobook.contract;

import com.zaltatro.android.audiobook.entity.AudioBookAIReadRadioModel;
import com.zaltatro.android.audiobook.entity.AudiobookRecPartionsModel;
import com.zaltatro.android.audiobook.entity.KGLongAudio;
import com.zaltatro.android.audiobook.entity.ProgramLoadState;
import com.zaltatro.android.audiobook.entity.ProgramTagsModel;
import com.zaltatro.android.audiobook.recommend2.RecCallbacks;
import com.zaltatro.android.common.entity.SongItem2;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;

import java.util.List;

public class AudiobookRecContract {

    /**
     * Five getters return a ProgramLoadState each, and hasData, isEnabled and isVisible let a
     * caller check state before acting.
     */
    public interface RecPresenter {
        ProgramLoadState getCurrentItem();

        ProgramLoadState getFooter();

        ProgramLoadState getHeader();

        ProgramLoadState getItem();

        ProgramLoadState getSelected();

        boolean hasData();

        boolean isEnabled();

        boolean isVisible();

        void loadInitial();

        void onChannelChanged(SongItem2 songItem2, String str);

        void onClick();

        void onDestroy();

        void onEmpty();

        void onLoadMore();

        void onNetworkChanged();

        void onPause();

        void onRefresh();

        void onReset();

        void onResume();

        void onScrollEnd();

        void setRefreshing(boolean z);
    }

    /**
     * Also takes the result calls of RecCallbacks.RecResultListener, besides RetryView's retry and
     * load-state calls.
     */
    public interface RecView extends ViewContract.RetryView, RecCallbacks.RecResultListener {
        void hidePartitions(AudiobookRecPartionsModel audiobookRecPartionsModel);

        void setEmptyState(boolean z);

        void showChannels(List<SongItem2> list);

        void showPartitions(AudiobookRecPartionsModel audiobookRecPartionsModel);

        void showRadio(AudioBookAIReadRadioModel audioBookAIReadRadioModel);

        void showRadioList(List<RadioItem> list);

        void showTags(ProgramTagsModel programTagsModel);

        void showTitle();

        void showTracks(List<KGLongAudio> list, SongItem2 songItem2);
    }
}
