/*
 * Shows a card in the player's right page with a row of album content entries, limited to the
 * first three of whatever setData receives. setData keeps the full list and total count, which
 * bind later uses to choose the count label. bind also shows or hides the card based on what the
 * adapter holds and sends a one-time exposure event. Tapping an entry opens its detail page. The
 * more button opens a story page for the song that is currently playing.
 */
package com.zaltatro.android.app.player.rightpage.card;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.zaltatro.android.albumsquare.square.content.AlbumContentDetailMainFragment;
import com.zaltatro.android.albumsquare.square.content.AlbumRelativeMusicStoryFragment;
import com.zaltatro.android.albumsquare.square.entity.AlbumContentEntity;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.player.rightpage.RightPageCards;
import com.zaltatro.android.app.player.rightpage.adapter.AlbumContentAdapter;
import com.zaltatro.android.app.player.rightpage.adapter.RecommendListener;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.util.ArrayList;
import java.util.List;

public class AlbumContentPage extends RelatedBaseHolder implements CardRefreshable<AlbumContentEntity> {

    /**
     * Full list from the last setData call, kept even when only three entries are shown; it is the
     * caller's own list, so clear() empties that list too.
     */
    private List<AlbumContentEntity> albums;
    private AlbumContentAdapter albumAdapter;

    @Override
    public void refresh(Object data, int pos) {
        // data is cast to RecommendHeader, so passing any other type throws ClassCastException.
        bind((RightPageCards.RecommendHeader) data, pos);
    }

    public AlbumContentPage(View view, Context ctx, RecommendListener listener) {
        super(view, ctx, listener);
    }

    @Override
    protected void initViews(final View view) {
        super.initViews(view);

        // Items sit in a single row, and this override turns off horizontal scrolling so the row
        // stays fixed.
        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        // Reuses the adapter if setData already created it through getAdapter, so data set before
        // this point is kept.
        albumAdapter = getAdapter();
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(albumAdapter);

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                    // click tracking must never break the click itself
                }
                StatisticsReporter.onEvent(new StatisticsEvent(context, EasyTraceKeys.CLICK_ALBUM_CONTENT_MORE));
                openRelativeMusicStory();
            }
        });

        recyclerView.setOnItemClickListener(new KGRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(KGRecyclerView parent, View view, int position, long id) {
                try {
                    DataCollector.getInstance().trackItemClick(parent, view, position, id);
                } catch (Throwable e) {
                    // click tracking must never break the click itself
                }
                ArrayList<AlbumContentEntity> datas = albumAdapter.getDatas();
                // Ignores a click for a position the list does not have, e.g. list size 3 and
                // position 3 returns here.
                if (datas == null || datas.size() <= position) {
                    return;
                }

                StatisticsReporter.onEvent(new StatisticsEvent(context, EasyTraceKeys.CLICK_ALBUM_CONTENT_ITEM).setSvar1(datas.get(position).getArticleId()));

                AlbumContentEntity entity = datas.get(position);
                if (entity != null) {
                    // false is stored under the album_comment_show key for the detail page.
                    openAlbumContent(entity, false);
                }
            }
        });
    }

    @Override
    public void bind(RightPageCards.RecommendHeader info, int pos) {
        super.bind(info, pos);
        ArrayList<AlbumContentEntity> datas = albumAdapter.getDatas();
        // The card is visible only when the adapter holds at least one entry, whatever totalCount
        // says.
        setVisibleState(CollectionUtils.isNotEmpty(datas));
        int size = albums != null ? albums.size() : 0;
        // The label uses the larger of totalCount and the full list size: five entries with
        // totalCount 12 show 12, and with totalCount 0 they show 5; when both are 0 the text is
        // left as it was.
        size = totalCount > size ? totalCount : size;
        if (size > 0) {
            countView.setText(formatCount(size));
        }

        reportExposure(datas);
    }

    /**
     * Sends the exposure event at most once while reported is set, and only when the card is
     * showing and has items.
     */
    private void reportExposure(ArrayList<AlbumContentEntity> datas) {
        boolean isShowing = isShowing();
        if (!isShowing || datas == null || datas.size() <= 0 || reported) {
            return;
        }
        // Set before sending so later bind calls on this holder skip the event.
        reported = true;
        StatisticsReporter.onEvent(new StatisticsEvent(context, EasyTraceKeys.SHOW_ALBUM_CONTENT));
    }

    public AlbumContentAdapter getAdapter() {
        // Created lazily so that setData and initViews share one adapter, whichever of them runs
        // first.
        if (albumAdapter == null) {
            albumAdapter = new AlbumContentAdapter(context);
        }
        return albumAdapter;
    }

    @Override
    public void clear() {
        totalCount = 0;
        if (albums != null) {
            albums.clear();
        }
        if (albumAdapter != null) {
            albumAdapter.clearData();
            albumAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setData(List<AlbumContentEntity> data, int totalCount) {
        this.totalCount = totalCount;
        this.albums = data;

        List<AlbumContentEntity> newData = new ArrayList<>();
        // Only lists longer than three are copied; a list of three or fewer, or null, goes to the
        // adapter unchanged. For example, five entries pass entries 0 to 2.
        if (data != null && data.size() > 3) {
            newData.add(data.get(0));
            newData.add(data.get(1));
            newData.add(data.get(2));
            data = newData;
        }
        getAdapter().setData(data);
        albumAdapter.notifyDataSetChanged();
    }

    //打开专辑详情
    public void openAlbumContent(AlbumContentEntity dataBean, boolean isCloseForResult) {
        Bundle data;
        // Returns without opening anything when the network or OS check on the current fragment
        // fails.
        if (!NavigationUtils.checkNetworkAndOsReady(FragmentLauncher.getCurrentFragment()))
            return;
        data = new Bundle();
        data.putSerializable("album_comment_data", dataBean);
        data.putString("key_source", "播放页相关");
        data.putBoolean("album_comment_show", isCloseForResult);

        FragmentLauncher.startFragment(AlbumContentDetailMainFragment.class, data);
    }

    public void openRelativeMusicStory() {
        // Unlike openAlbumContent, a missing network shows a toast before the shared navigation
        // check runs.
        if (!DisplayUtil.isNetworkAvailable(KGCommonApplication.getContext())) {
            ToastUtils.show(KGCommonApplication.getContext(), "未找到可用的网络连接");
            return;
        }
        if (!NavigationUtils.checkNetworkAndOsReady(FragmentLauncher.getCurrentFragment()))
            return;

        KGMusicWrapper kgMusicWrapper = PlaybackServiceUtil.getCurrentMusicWrapper();
        // With no current song nothing opens, because the story page is keyed by the playing
        // song's mix id and display name.
        if (kgMusicWrapper != null) {
            Bundle data = new Bundle();
            data.putLong("key_song_mixid", kgMusicWrapper.getMixId());
            data.putString("key_display_name", kgMusicWrapper.getDisplayName());

            FragmentLauncher.startFragment(AlbumRelativeMusicStoryFragment.class, data);
        }
    }

}
