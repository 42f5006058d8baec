/*
 * Groups the interfaces for album pages: int-based item actions, an album info view, a detail view
 * with fee and highlight calls, a track list view, a song list view and a title setter. Three of
 * them extend RetryView and so also need its load-state calls. removeById(String) is the only
 * method with a body.
 */
package com.zaltatro.android.audiobook.contract;

import com.zaltatro.android.audiobook.entity.AlbumAudioResponse;
import com.zaltatro.android.audiobook.entity.AlbumPlayInfo;
import com.zaltatro.android.audiobook.entity.KGLongAudio;
import com.zaltatro.android.audiobook.entity.ProgramAlbumFeeModel;
import com.zaltatro.android.audiobook.entity.ProgramItemInfo;
import com.zaltatro.android.audiobook.entity.ProgramTagsModel;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.mymusic.model.AlbumDetailInfo;

import java.util.List;
import java.util.Set;

public class AlbumContract {

    public interface AlbumActions {
        void onCollapse(int i);

        void onDelete(int i);

        void onExpand(int i);

        void onItemClick(int i);

        void onItemRangeChanged(int i, int i2, int i3);

        void onItemUpdated(int i, String str);

        void onMove(int i, int i2);

        void onRefresh();

        void onRemove(int i);

        void onReset();

        void onSelect(int i);

        void play();
    }

    /**
     * Besides its own methods, an implementer needs onRetry from RetryView and onResume2,
     * showContent and showLoading from LifecycleView.
     */
    public interface AlbumDetailInfoView extends ViewContract.RetryView {
        /** Called off the main thread before a result is handed over: waits until the page has started once. */
        void waitForFragmentFirstStart();

        void hideAlbumInfo(AlbumDetailInfo albumDetailInfo);

        void removeById(long j);

        /** The same for an id given as text (a comment's id); text that holds no number removes nothing. */
        default void removeById(String id) {
            // -1 is passed as the fallback, so whenever the parse falls back, or the id is
            // negative, nothing is removed; "42" reaches removeById(long) as 42.
            long value = com.zaltatro.common.utils.StringUtils.parseLong(id, -1L);
            if (value >= 0) {
                removeById(value);
            }
        }

        void setFavorite(boolean z);

        void setLoading(boolean z);

        void setPlayCount(int i);

        void setSelectedIds(boolean z, Set<Long> set);

        void showAlbumHeader(AlbumDetailInfo albumDetailInfo);

        void showAlbumInfo(AlbumDetailInfo albumDetailInfo);

        void showAlbumItem(AlbumAudioResponse albumAudioResponse);

        void showTags(ProgramTagsModel programTagsModel);
    }

    /**
     * Also needs StatusCallback's setStatusFlags and showStatus, on top of RetryView's retry and
     * load-state calls.
     */
    public interface AlbumDetailView extends ViewContract.RetryView, ViewContract.StatusCallback {
        int getItemCount();

        String getName2();

        void hideFeeItem(AlbumAudioResponse albumAudioResponse);

        void highlightItem(AlbumAudioResponse albumAudioResponse);

        void onBack();

        void onDone();

        void onHideLoading();

        void onRangeChanged(int i, int i2);

        void onRefreshed();

        void onTabSelected(int i);

        void onToggle(boolean z, int i, int i2);

        void removeItem(AlbumAudioResponse albumAudioResponse);

        void showFee(ProgramAlbumFeeModel programAlbumFeeModel);

        void showFeeItem(AlbumAudioResponse albumAudioResponse);
    }

    public interface AlbumListView extends ViewContract.RetryView {
        String getTitle();

        void onLoadMore();

        void reload();

        void showTracks(List<ProgramItemInfo> list);

        void updateTracks(List<ProgramItemInfo> list);
    }

    /**
     * The only album view here that doesn't extend RetryView; its one inherited method is
     * onItemSelected from ItemCallback.
     */
    public interface SongListView extends ViewContract.ItemCallback {
        boolean isEmpty();

        boolean isFavorite();

        boolean isLoading();

        boolean isPlaying();

        void onItemRange(int i, int i2, int i3);

        void onScrollTo(int i, int i2);

        void onSongsAdded(List<KGSong> list);

        void onTracksAppended(List<KGLongAudio> list, String str, long j);

        void onTracksLoaded(List<KGLongAudio> list);

        void selectPosition(int i);

        void showDetail(AlbumPlayInfo albumPlayInfo);

        void showEmpty();

        void showSongs(List<KGSong> list, boolean z);

        void updateDetail(AlbumPlayInfo albumPlayInfo);

        void updateRange(int i, int i2);
    }

    public interface TitleView {
        void setTitle(String str);
    }
}
