/*
 * Shows a horizontal, start-snapping row of other playlists with a close button and a trailing
 * "view all" footer, and reports which items are seen as the row is shown and scrolled. The
 * constructor sizes items from the screen width and inflates the views. Callers then attach a
 * PlaylistProvider through bindSource, fill the row through setPlaylists, and drive onShow,
 * onHide, onPause and onResume. An item tap opens a SpecialDetailFragment from the top fragment,
 * while close and view-all taps go to the IconClickListener, and each tap sends a trace event.
 * Scroll callbacks, setPlaylists and the lifecycle methods all funnel into reportExposure, which
 * recomputes the visible range and passes it to the ExposureTracker.
 */
package com.zaltatro.android.netmusic.bills.special.superior.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.special.superior.adapter.OtherPlaylistAdapter;
import com.zaltatro.android.netmusic.bills.special.superior.action.SpecialTraceReporter;
import com.zaltatro.android.netmusic.bills.special.superior.entity.OtherPlaylist;
import com.zaltatro.android.netmusic.bills.special.superior.ui.header.PlaylistProvider;
import com.zaltatro.android.netmusic.discovery.exposure.ExposureTracker;
import com.zaltatro.common.R;
import com.zaltatro.common.snap.GravitySnapHelper;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.shortvideo.utils.LayoutManagerUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.ktv.android.common.widget.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class OtherSpecialListLayout extends FrameLayout {

    /**
     * Spacing in dp: converted to pixels for the spacing field and again for the gap between items
     * in initRecyclerView.
     */
    private int spacingDp = 15;

    /**
     * Right edge for the on-screen test in updateVisibleRange, filled with the screen width there
     * whenever it is not yet positive.
     */
    int displayWidth;
    /**
     * Starts as the dimension resource and is then reduced in initDimensions by however much the
     * item image was shrunk below its full size.
     */
    private int layoutHeight;
    private int spacing; //列表的左框与左边第一个item的左边的长度；item之间的距离；列表的右框与最右边一个item的右边的长度
    private int screenWidth;
    /**
     * Width of one item image, also used as the height of the view-all button so the footer lines
     * up with the items.
     */
    private int itemWidth;

    /**
     * Adapter positions, with header views subtracted, trimmed to items whose centre is on screen;
     * rewritten on every updateVisibleRange call.
     */
    private int firstVisiblePosition;
    private int lastVisiblePosition;
    private String sourceName;
    private View viewAllButton;
    private View closeButton;
    private int leftOffset;//向右侧偏移的距离
    private Context context;

    /**
     * Starts true, so the first idle state sends a scroll trace event; after that only a new drag
     * re-arms it, giving one event per drag that comes to rest.
     */
    private boolean trackScroll = true;
    private OtherPlaylistAdapter adapter;
    private KGRecyclerView recyclerView;
    private View footerView;

    /**
     * Created disabled in initView; bindSource sets the source path it reports under.
     */
    private ExposureTracker exposureTracker;
    private LinearLayoutManager layoutManager;

    private PlaylistProvider playlistSource;

    private  boolean resumed;
    /**
     * Set by onShow and cleared by onHide, so onResume re-reports exposure only while the row is
     * meant to be visible.
     */
    private boolean pendingExpose;

    public OtherSpecialListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initDimensions();
        initView(context);
    }

    public void setSource(String sourceName) {
        this.sourceName = sourceName;
    }

    /**
     * Builds the tracker path as the provider's path plus "/作者的其他歌单", with "-" and sourceName
     * appended when sourceName is non-empty. For example, path "a/b" and name "Rock" give
     * "a/b/作者的其他歌单-Rock". The source is dereferenced here, so it must not be null.
     */
    public void bindSource(PlaylistProvider source, String sourceName) {
        this.playlistSource = source;
        setSource(sourceName);
        StringBuilder str = new StringBuilder();
        str.append(source.getSourcePath());
        str.append("/作者的其他歌单");
        if (!TextUtils.isEmpty(sourceName)) {
            str.append("-");
            str.append(sourceName);
        }

        exposureTracker.setSourcePath(str.toString());
    }


    /**
     * Fits about 3.2 items in the screen width minus four spacings, capped at the full image size.
     * Example: screen 1080, spacing 45 leaves 900; 900 / 3.2 truncates to 281. With an image size
     * of 300, itemWidth is 281, and the layout height drops by the 19 pixels saved.
     */
    private void initDimensions() {
        layoutHeight = context.getResources().getDimensionPixelOffset(R.dimen
                .kg_special_header_other_special_list_height);
        spacing = DisplayUtils.dpToPx(context, (float) spacingDp);
        screenWidth = DisplayUtils.getScreenWidth(context);
        int availWidth = screenWidth - 4 * spacing;
        int imgSize = context.getResources().getDimensionPixelOffset(com.zaltatro.android.remix.R.dimen.ae4);
        itemWidth = Math.min((int) (availWidth / 3.2f), imgSize);
        int offset = imgSize - itemWidth;
        layoutHeight -= offset;
    }

    /**
     * Sums itemCount widths plus itemCount spacings, then compares that row plus the header width
     * with the screen to find how far right the view-all button should be pushed. Example: 2 items
     * of 281 with spacing 45 give 652; with a header of 200 the total is 852, which is under 1080,
     * so leftOffset is 228.
     */
    private void updateLeftMargin(int itemCount) {
        // Recomputed here as well, so a zero spacing never collapses the width sum.
        if (spacing == 0) {
            spacing = DisplayUtil.dpToPx(context, spacingDp);
        }

        int spacingCount = itemCount + 1;
        spacingCount--;
        int y = spacingCount * spacing;
        if (screenWidth == 0) {
            screenWidth = DisplayUtils.getScreenWidth(getContext());
        }

        int width = itemCount * itemWidth + y;
        int headerWidth = context.getResources().getDimensionPixelOffset(com.zaltatro.android.remix.R.dimen.ae3);
        // In the second case the result is negative, so the margin below is clamped to zero.
        // When neither case matches, leftOffset is zero.
        leftOffset = 0;
        if (width + headerWidth < screenWidth || (width < screenWidth && width + headerWidth > screenWidth)) {
            leftOffset = screenWidth - width - headerWidth;
        }

        if (viewAllButton != null) {
            // The cast requires the button's parent to be a LinearLayout; any other parent type
            // throws ClassCastException.
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) viewAllButton.getLayoutParams();
            llp.leftMargin = Math.max(leftOffset, 0);
            viewAllButton.setLayoutParams(llp);
        }
    }

    /**
     * A null or empty list is ignored and leaves the current items in place. Otherwise the footer
     * margin is updated for the new count and the adapter data is replaced.
     */
    public void setPlaylists(List<OtherPlaylist> playlist, String sourceName) {
        if (playlist != null && playlist.size() != 0) {
            updateLeftMargin(playlist.size());
            if (adapter != null) {
                adapter.setData(playlist);
                adapter.notifyDataSetChanged();
                // Posting defers the exposure report to a later main-thread pass, giving the
                // RecyclerView a chance to lay out the new items before positions are read.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The range is sent first, then scroll state 0 is sent.
                        reportExposure(true, 0, true);
                    }
                });
            }
        }
    }

    public void setOnIconClickListener(IconClickListener listener) {
        iconClickListener = listener;
    }

    /**
     * Stays null until set; each icon click handler checks it before calling.
     */
    private IconClickListener iconClickListener;

    public interface IconClickListener {
        void onCloseClicked();

        void onViewAllClicked();
    }


    private void initRecyclerView() {
        recyclerView = (KGRecyclerView) findViewById(com.zaltatro.android.remix.R.id.jch);
        // Orientation 0 makes the list scroll horizontally.
        layoutManager = new LinearLayoutManager(context, 0, false);

        recyclerView.setLayoutManager(layoutManager);

        adapter = new OtherPlaylistAdapter(context);

        // Relies on initDimensions having already run, which the constructor's call order ensures.
        adapter.setImageSize(itemWidth);

        recyclerView.setAdapter(adapter);
        final int itemSpacing = DisplayUtil.dpToPx(context, spacingDp);
        Rect lastMargin = new Rect();
        lastMargin.left = 0;
        lastMargin.top = 0;
        lastMargin.right = 0;
        lastMargin.bottom = 0;
        SpaceItemDecoration itemSpaceDecoration = new SpaceItemDecoration(itemSpacing,0,0,0);
        itemSpaceDecoration.setFirstItemLeft(0);
        itemSpaceDecoration.setFirstItemRight(0);
        itemSpaceDecoration.setFirstItemLeftHasHeader(0);
        itemSpaceDecoration.setLastItemRightHasFooter(0);
        itemSpaceDecoration.setLastItemOffsets(lastMargin);
        recyclerView.addItemDecoration(itemSpaceDecoration);

        recyclerView.setOnItemClickListener(new KGRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(KGRecyclerView parent, View view, int position, long id) {
                // Click tracking is isolated so that any failure in it cannot stop the playlist
                // from opening.
                try {
                    DataCollector.getInstance().trackItemClick(parent, view, position, id);
                } catch (Throwable t) {
                }

                openPlaylist(parent, view, position, id);
            }

            // Does nothing unless the tapped item exists and a top fragment is present. The title
            // comes from that fragment's "title_key", or else from the bound provider's playlist
            // name. A non-empty title gets "/" appended and tells the top fragment not to append
            // its own title. Example: title "Daily" and sourceName "Rock" store
            // "Daily/作者的其他歌单-Rock" as the custom identifier.
            public void openPlaylist(KGRecyclerView parent, View view, int position, long id) {
                OtherPlaylist playlist = adapter.getItem(position);

                if (playlist != null) {
                    playlist.setListType(1);
                    AbsFrameworkFragment absFrameworkFragment = FragmentLauncher.getTopFragment();
                    if (absFrameworkFragment != null) {
                        Bundle argv = new Bundle();
                        argv.putInt("activity_index_key", 19);
                        argv.putInt("source_type", 3);
                        argv.putInt("playlist_id", playlist.getListId());
                        argv.putString("global_collection_id", playlist.getGlobalId());
                        argv.putString("playlist_name", playlist.getListName());
                        argv.putLong("list_user_id", playlist.getObjectId());
                        argv.putInt("list_type", 2);
                        argv.putLong("play_count", playlist.getListId2());
                        argv.putString("extra_image_url", playlist.getIconUrl());
                        argv.putBoolean("flag_new_instance", true);

                        // The top fragment's arguments are dereferenced, so they must not be null.
                        String title = absFrameworkFragment.getArguments().getString("title_key");
                        if (TextUtils.isEmpty(title)) {
                            // The provider is only read here when the title is empty, and
                            // bindSource must have been called for that case.
                            Playlist topPlaylist = playlistSource.getPlaylist();
                            if (topPlaylist != null) {
                                title = topPlaylist.getListName();
                            }
                        }
                        if (!TextUtils.isEmpty(title)) {
                            title = title + "/";
                            absFrameworkFragment.getArguments().putBoolean("key_identifier_append_title", false);
                        }
                        StringBuilder str = new StringBuilder();
                        if (title != null) {
                            str.append(title);
                        }
                        str.append("作者的其他歌单");
                        if (!TextUtils.isEmpty(sourceName)) {
                            str.append("-");
                            str.append(sourceName);
                        }
                        absFrameworkFragment.getArguments().putString("key_custom_identifier", str.toString());
                        argv.putBoolean("from_discovery", true);
                        absFrameworkFragment.startFragment(SpecialDetailFragment.class, argv);
                        SpecialTraceReporter.reportSpecialEvent(playlistSource, "查看作者的其他歌单", playlist.getGlobalId(),
                                "访问作者的其他歌单");
                    }
                }
            }
        });
        // After a scroll or a fling, the row settles with an item aligned to the start edge.
        GravitySnapHelper helper = new GravitySnapHelper(Gravity.START);
        helper.setSnapEnabled(true);
        helper.setFlingEnabled(true);
        helper.attachToRecyclerView(recyclerView);

        recyclerView.addOnScrollListener(new ScrollListener());
    }

    /**
     * Must run after initRecyclerView, because the footer is added to that list. The footer then
     * scrolls in after the last playlist.
     */
    private void initFooter() {
        footerView = LayoutInflater.from(context).inflate(com.zaltatro.android.remix.R.layout.bbv, null, false);
        recyclerView.addFooterView(footerView);

        viewAllButton = footerView.findViewById(com.zaltatro.android.remix.R.id.jdd);
        viewAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable t) {
                }

                handleClick(v);
            }

            // The listener is told first, and the trace event is then sent whether or not a
            // listener is set.
            void handleClick(View v) {
                if (iconClickListener != null) {
                    iconClickListener.onViewAllClicked();
                }
                SpecialTraceReporter.reportSpecialEvent(playlistSource, "查看作者的其他歌单", "点击查看全部");
            }
        });

        ViewGroup.LayoutParams params = viewAllButton.getLayoutParams();
        params.height = itemWidth;
        viewAllButton.setLayoutParams(params);
    }

    /**
     * Order matters: the list must exist before the footer is attached to it, and the exposure
     * tracker is built last in a disabled state.
     */
    private void initView(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(com.zaltatro.android.remix.R.layout.bbm, this, true);
        closeButton = findViewById(com.zaltatro.android.remix.R.id.jcg);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable t) {
                }

                handleClick(v);
            }

            void handleClick(View v) {
                if (iconClickListener != null) {
                    iconClickListener.onCloseClicked();
                }
                SpecialTraceReporter.reportSpecialEvent(playlistSource, "查看作者的其他歌单", "关闭作者的其他歌单");
            }
        });

        initRecyclerView();

        initFooter();

        ArrayList<Integer> viewAreas = new ArrayList<>();
        viewAreas.add(Integer.valueOf(12));
        exposureTracker = new ExposureTracker(viewAreas);
        exposureTracker.setEnabled(false);
    }

    public int getLayoutHeight() {
        return layoutHeight;
    }

    /**
     * Starts from the layout manager's raw first and last positions minus the header count. It
     * then walks inward from each end, dropping items whose centre (left + width/2, equal to right
     * - width/2) lies outside 0..displayWidth, and stops at the first centred one. Example: with
     * first 0 and last 3, where item 0's centre is at -20, firstVisiblePosition becomes 1.
     */
    private void updateVisibleRange() {
        if (displayWidth <= 0) {
            displayWidth = DisplayUtils.getScreenWidth(KGCommonApplication.getContext());
        }

        int firstPos = LayoutManagerUtils.findFirstVisiblePosition(recyclerView.getLayoutManager());
        int lastPos = LayoutManagerUtils.findLastVisiblePosition(recyclerView.getLayoutManager());
        this.firstVisiblePosition = firstPos - recyclerView.headerAreaCount();
        this.lastVisiblePosition = lastPos - recyclerView.headerAreaCount();

        firstPos = this.firstVisiblePosition;
        lastPos = this.lastVisiblePosition;

        for (int i = firstPos; i < lastPos; i++) {
            // The view is looked up at i + 1, not at the adapter index i; missing views are
            // skipped without changing the range.
            View child = layoutManager.findViewByPosition(i + 1);
            if (child == null) {
                continue;
            }
            int width = child.getMeasuredWidth();
            int left = child.getLeft();
            int right = child.getRight();
            if ((left + width / 2 >= 0) && (right - width / 2 <= displayWidth)) { //在屏幕内
                break;
            } else {
                this.firstVisiblePosition += 1;
            }
        }

        for (int i = lastPos; i > firstPos; i--) {
            View child = layoutManager.findViewByPosition(i + 1);
            if (child == null) {
                continue;
            }
            int width = child.getMeasuredWidth();
            int left = child.getLeft();
            int right = child.getRight();
            if ((left + width / 2 >= 0) && (right - width / 2 <= displayWidth)) { //在屏幕内
                break;
            } else {
                this.lastVisiblePosition -= 1;
            }
        }

        if (DebugLog.enabled) {
            DebugLog.log("SpecialListScrollListener",
                    "onScrollStateChanged: " + " firstVisible: " + firstVisiblePosition + " endVisible: " +
                            lastVisiblePosition);
        }
    }

    /**
     * Every state change reports exposure with that state. Every scrolled callback reports the
     * current range, for which the scroll state argument is not used.
     */
    private class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (trackScroll) {
                    trackScroll = false;
                    SpecialTraceReporter.reportSpecialEvent(playlistSource, "查看作者的其他歌单", "滚动作者的其他歌单");
                }
            } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                trackScroll = true;
            }

            reportExposure(true, newState, false);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            reportExposure(false, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL, false);
        }
    }

    /**
     * Does nothing unless this layout is VISIBLE. When traveRange is set, it sends the range
     * first. The count is last - first + 1, so first 1 and last 3 send 3 items. Then it sends
     * either the scroll state, when stateChanged is set, or the range.
     */
    private void reportExposure(boolean stateChanged, int scrollState, boolean traveRange) {
        if (getVisibility() != View.VISIBLE) return;

        updateVisibleRange();
        LinearLayoutManager linearLayoutManager = recyclerView.getLinearLayoutManager();

        if (traveRange) {
            exposureTracker.sendRecyclerExposure(adapter, firstVisiblePosition, lastVisiblePosition - firstVisiblePosition + 1,
                    linearLayoutManager.getItemCount());
        }
        if (stateChanged) {
            exposureTracker.sendRecyclerScrollState(adapter, scrollState);
        } else {
            exposureTracker.sendRecyclerExposure(adapter, firstVisiblePosition, lastVisiblePosition - firstVisiblePosition + 1,
                    linearLayoutManager.getItemCount());
        }
    }

    public void clearExposure() {
        if (exposureTracker != null) {
            exposureTracker.clear();
        }
    }

    /**
     * Marks exposure as pending so a later onResume repeats the report, then reports right away.
     */
    public void onShow() {
        pendingExpose = true;
        reportExposure(false, 0, true);
    }

    /**
     * Clears the pending flag so that onResume stays silent, and pauses the tracker.
     */
    public void onHide() {
        pendingExpose = false;
        if (exposureTracker != null) {
            exposureTracker.pause();
        }
    }

    public void onPause() {
        resumed = false;
        if (exposureTracker != null) {
            exposureTracker.pause();
        }
    }

    /**
     * Re-reports only if onShow was called without a later onHide.
     */
    public void onResume() {
        resumed = true;
        if (pendingExpose) {
            reportExposure(false, 0, true);
        }
    }

}
