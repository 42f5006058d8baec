/*
 * Shows a horizontal list of AlbumSong items with loading and empty states, opens
 * SpecialDetailFragment for an item, and reports which items have been on screen. bindFragment
 * must run first: it inflates the layout, creates the adapter and layout manager and adds the
 * scroll listener, and the other methods use these without null checks. setData and reset replace
 * the adapter's content, clear reportedIds and post a RecommendEvent of type 1. Each time
 * scrolling stops, or reportExposure is called, the on-screen items whose ids are not yet in
 * reportedIds are sent in one statistics event.
 */
package com.zaltatro.android.app.player.recommend;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.entity.AlbumSong;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.CommonLoadingView;
import com.zaltatro.common.widget.recyclerview.KGLinearLayoutManager;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class HotPlayListView extends FrameLayout {

    /**
     * Set by showLoading and cleared by setData and reset; while it is true, openSpecialDetail
     * does nothing.
     */
    private boolean loading = false;
    /**
     * Set only through setMultiLoading; it also blocks openSpecialDetail.
     */
    private boolean multiLoading = false;
    AbsFrameworkFragment fragment;
    private HotPlayListAdapter adapter;
    private TextView emptyView;
    private KGRecyclerView recyclerView;
    KGLinearLayoutManager layoutManager;
    private CommonLoadingView loadingView;
    private int screenWidth;
    private ArrayList<AlbumSong> songList;
    /**
     * Ids already sent for the current data, so each id is reported once; setData and reset clear
     * it.
     */
    private Set<String> reportedIds = new HashSet<>();

    public HotPlayListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HotPlayListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bindFragment(AbsFrameworkFragment fragment) {
        this.fragment = fragment;
        this.screenWidth = DisplayUtils.getScreenWidth(getContext());
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.yl, null);
        this.emptyView = (TextView) rootView.findViewById(R.id.g_6);
        this.loadingView = (CommonLoadingView) rootView.findViewById(R.id.fvn);
        this.loadingView.setSkinEnable(false);
        loadingView.setLoadingColors(getResources().getColor(R.color.a6w),
                Color.WHITE, getResources().getColor(R.color.a6v),
                getResources().getDrawable(R.drawable.lw));

        adapter = new HotPlayListAdapter(this);
        recyclerView = (com.zaltatro.common.widget.recyclerview.KGRecyclerView) rootView.findViewById(com.zaltatro.common.R.id.recycler_view);
        layoutManager = new KGLinearLayoutManager(recyclerView.getContext());
        layoutManager.setOrientation(0);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Exposure is checked only when scrolling settles, not on every scroll step.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reportExposedSongs();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        addView(rootView);
    }

    // Reports the items that are at least half visible and have not been reported yet
    private void reportExposedSongs() {
        Rect rcClip = new Rect();
        // Nothing is reported if no part of this view is on screen, or if its top plus half its
        // height lies below the screen bottom. For example, with a 1920 px screen, a top of 1800
        // and a height of 300 give 1950, so the method returns.
        boolean isVisible = getGlobalVisibleRect(rcClip);
        if (!isVisible)
            return;
        if (rcClip.top + getMeasuredHeight() / 2 > DisplayUtils.getScreenHeight(KGCommonApplication.getContext())) {
            return;
        }

        // With no items both positions are -1 (RecyclerView.NO_POSITION), so end <= start below
        // and nothing is reported.
        int startIndex = layoutManager.findFirstVisibleItemPosition();
        int endIndex = layoutManager.findLastVisibleItemPosition();
        int start = startIndex;
        int end = endIndex;

        // Moves start forward past items whose center lies outside 0..screenWidth, stopping at the
        // first centered one; views not laid out are skipped without moving start. For example,
        // first visible 3 with its center at -20 gives start 4.
        for (int i = startIndex; i < endIndex; i++) {
            View view = layoutManager.findViewByPosition(i);
            if (view == null) {
                continue;
            }
            int viewWidth = view.getMeasuredWidth();
            int viewRight = view.getRight();
            int viewLeft = view.getLeft();

            int centerX = viewWidth / 2 + viewLeft;
            if (centerX >= 0 && (viewRight - viewWidth / 2) <= screenWidth) {
                break;
            }
            start++;
        }

        // Applies the same test from the other end: end moves back past off-center items, so last
        // visible 7 centered beyond screenWidth gives end 6.
        for (int i = endIndex; i > startIndex; i--) {
            View view = layoutManager.findViewByPosition(i);
            if (view == null) {
                continue;
            }
            int viewWidth = view.getMeasuredWidth();
            int viewLeft = view.getLeft();
            int viewRight = view.getRight();

            int centerX = viewWidth / 2 + viewLeft;
            if (centerX >= 0 && (viewRight - viewWidth / 2) <= screenWidth) {
                break;
            }
            end--;
        }
        // Reporting needs at least two positions left between start and end.
        if (end <= start)
            return;

        StringBuilder stringBuilder = new StringBuilder();
        for (int i = start; i <= end; i++) {
            // Layout position i reads adapter item i - 1, and that index is what gets reported;
            // for example, positions 4..6 send items 3..5.
            int index = i - 1;
            AlbumSong album = adapter.getItem(index);
            if (album != null) {
                String displayOrId = album.getDisplayOrId();
                if (!reportedIds.contains(displayOrId)) {
                    reportedIds.add(displayOrId);
                    // Builds id:index pairs separated by commas, such as "a1:3,b2:4"; the trailing
                    // comma is removed before sending.
                    stringBuilder.append(displayOrId);
                    stringBuilder.append(":");
                    stringBuilder.append(index);
                    stringBuilder.append(",");
                }
            }
        }
        if (!TextUtils.isEmpty(stringBuilder)) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            // Every value of the event is fixed except svar1, which carries the pairs; nothing is
            // sent when every item on screen was already reported.
            EasyTraceEvent event = new EasyTraceEvent(12086, "歌单", "曝光", "播放页-包含此歌曲热门歌单");
            EasyTraceTask easyTraceTask = new EasyTraceTask(event);
            easyTraceTask.setFo("/播放页");
            easyTraceTask.setSvar1(stringBuilder.toString());
            StatisticsReporter.report(easyTraceTask);
        }
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loading = true;
    }

    /**
     * Hides the empty view, the list and the loading view, empties the adapter and forgets
     * reported ids, so the next data is reported afresh.
     */
    public void reset() {
        postStateEvent();
        this.loading = false;
        this.emptyView.setVisibility(GONE);
        adapter.clearData();
        adapter.notifyDataSetChanged();
        reportedIds.clear();
        recyclerView.setVisibility(GONE);
        loadingView.setVisibility(GONE);
    }

    public void postStateEvent() {
        EventBus.getDefault().post(new RecommendEvent(1));
    }

    /** Whether the list shows no playlist (none set yet, or cleared by reset). */
    public boolean isEmpty() {
        return adapter.getItemCount() <= 0;
    }

    /** Whether the list shows playlists, which reset clears before another song's list comes. */
    public boolean hasContent() {
        return !isEmpty();
    }

    public boolean isEmptyViewHidden() {
        return emptyView.getVisibility() != View.VISIBLE;
    }

    /**
     * A null or empty list hides the list and shows the empty view, otherwise the reverse. The
     * adapter receives the list as given, null included, and scrolling returns to the first item.
     */
    public void setData(ArrayList<AlbumSong> songList) {
        postStateEvent();
        loading = false;
        loadingView.setVisibility(GONE);
        reportedIds.clear();
        adapter.setData(songList);
        adapter.notifyDataSetChanged();
        recyclerView.smoothScrollToPosition(0);
        boolean hasData = songList != null && songList.size() > 0;
        recyclerView.setVisibility(hasData ? VISIBLE : GONE);
        emptyView.setVisibility(hasData ? GONE : VISIBLE);
        this.songList = songList;
    }

    public void openSpecialDetail(AlbumSong song) {
        // Does nothing while loading or multiLoading is set, when there is no network, or for a
        // null song.
        if (loading || multiLoading)
            return;
        if (!DisplayUtils.checkNetworkAvailable(getContext()))
            return;
        if (song == null)
            return;
        Bundle args = new Bundle();

        // The bundle is filled from AlbumSong fields: the song name becomes the title and playlist
        // name, and the song id becomes specialid. The add time becomes list_user_id, the file
        // size (cast to int) the play count, the privilege the collect count, and the display name
        // global_collection_id.
        args.putInt("activity_index_key", 19);
        args.putString("title_key", song.getSongName());
        args.putInt("list_id", song.getSourceType());
        args.putString("playlist_name", song.getSongName());
        args.putInt("source_type", 3);
        args.putString("source_net_detail", "player");
        args.putLong("list_user_id", song.getAddTime());
        args.putInt("specialid", song.getSongId());
        args.putInt("list_type", 2);
        args.putInt("play_count", (int) song.getFileSize());
        args.putInt("collect_count", song.getPrivilege());

        args.putString("global_collection_id", song.getDisplayName());
        args.putBoolean("flag_new_instance", true);

        // Writes into the host fragment's own arguments, which must be non-null, and needs
        // bindFragment to have set fragment.
        fragment.getArguments().putString("key_custom_identifier", "关联推荐/包含这首歌的热门歌单");
        fragment.startFragment(SpecialDetailFragment.class, args);
    }

    public void setMultiLoading(boolean multiLoading) {
        this.multiLoading = multiLoading;
    }

    public boolean isMultiLoading() {
        return multiLoading;
    }

    public void reportExposure() {
        reportExposedSongs();
    }
}
