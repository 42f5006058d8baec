/*
 * Shows a user's collected videos in a grid, six at a time. Videos not yet shown wait in mvList
 * and move into the adapter when the user taps the more button or deletes a shown video. bindData
 * splits incoming data between the adapter and that pending list, then picks the grid, loading,
 * failed or empty view. The click handlers set up in the constructor play, download, share or
 * delete videos. Together, the adapter list and mvList hold the whole set, so each path that
 * changes one also updates the other.
 */
package com.zaltatro.android.app.minelist.video;

import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zaltatro.android.app.minelist.video.model.FavoriteVideoData;
import com.zaltatro.android.app.navigation.minetab.TabIndicatorState;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.mv.MvBatchDownloader;
import com.zaltatro.android.mv.download.MvDownloadController;
import com.zaltatro.android.mv.download.MvUtils;
import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.ListMoreDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.widget.SkinCommonIconText;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FavoriteVideoViewHolder extends KGRecyclerView.ViewHolder {
    private VideoListAdapter adapter;
    private GridView gridView;
    private SkinCommonIconText moreButton;
    private TextView emptyText;
    private TextView loadingText;
    private View bottomDivider;
    /**
     * Videos waiting to be shown. After a split this is a subList view of an earlier list, not a
     * separate copy.
     */
    private List<MV> mvList = new ArrayList<>();
    private Drawable moreIcon;
    private DelegateFragment fragment;
    /**
     * The account bound last time. bindData compares it with the current account so one account's
     * videos never stay on screen for another.
     */
    private long userId;
    /**
     * Created on the first download menu tap and reused after that.
     */
    private MvDownloadController mvDownloader;

    @Override
    public void refresh(Object o, int i, Object o1) {
        bindData((FavoriteVideoData) o, i, o1);
    }

    FavoriteVideoViewHolder(View convertView, DelegateFragment delegateFragment) {
        super(convertView);
        this.fragment = delegateFragment;
        moreIcon = delegateFragment.getResources().getDrawable(R.drawable.kg_mine_video_more_icon);
        gridView = (GridView) convertView.findViewById(com.zaltatro.android.remix.R.id.hyn);
        moreButton = (SkinCommonIconText) convertView.findViewById(com.zaltatro.android.remix.R.id.hyo);
        emptyText = (TextView) convertView.findViewById(com.zaltatro.android.remix.R.id.hyq);
        loadingText = (TextView) convertView.findViewById(com.zaltatro.android.remix.R.id.hyr);
        moreButton.setSkinColorType(SkinColorType.SECONDARY_TEXT);
        bottomDivider = convertView.findViewById(com.zaltatro.android.remix.R.id.hyp);
        adapter = new VideoListAdapter(delegateFragment.getContext(), 1);
        gridView.setAdapter(adapter);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable ignored) {
                }
                VideoTraceReporter.reportEvent("点击我收藏的视频-更多视频");
                // While the grid updates, the button shows loading text with no icon. The first
                // branch below restores the icon when more videos remain.
                moreButton.setText("加载中...");
                moreButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                // Each tap moves the next six pending videos into the grid
                if (mvList.size() > 6) {
                    // The six are copied first, because the next step replaces mvList with a view
                    // that starts after them.
                    adapter.addMvList(new ArrayList<>(mvList.subList(0, 6)));
                    adapter.notifyDataSetChanged();
                    // For example, 10 pending videos become 6 shown and 4 still pending, and the
                    // button stays visible.
                    mvList = mvList.subList(6, mvList.size());
                    moreButton.setText("查看更多");
                    moreButton.setCompoundDrawablesWithIntrinsicBounds(null, null, moreIcon, null);
                    moreButton.setSkinColorType(SkinColorType.SECONDARY_TEXT);
                } else {
                    // With six or fewer pending, all of them go into the grid. The button hides
                    // and the divider takes its place. Clearing mvList means a later delete has
                    // nothing to backfill.
                    adapter.addMvList(new ArrayList<>(mvList.subList(0, mvList.size())));
                    adapter.notifyDataSetChanged();
                    moreButton.setVisibility(View.GONE);
                    bottomDivider.setVisibility(View.VISIBLE);
                    mvList.clear();
                }
            }
        });

        adapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable ignored) {
                }
                // The tapped item carries its MV under this tag key. A view without one would
                // throw at the next line.
                MV mv = (MV) v.getTag(com.zaltatro.android.remix.R.id.a0p);
                VideoTraceReporter.reportEventWithExtra("点击我收藏的视频", mv.getSingerName());
                mv.setFileName(MvBatchDownloader.buildFileName(mv.getSingerName()));
                mv.setType(mv.getType());
                // Every shown video is snapshotted into the batch queue, built around the tapped
                // video's singer name. Pending videos are not included.
                ArrayList<MV> tempdata = new ArrayList<>(adapter.getMvList());
                MvBatchDownloader mvBatchDownloader = new MvBatchDownloader(fragment);
                // The last argument is 11 when the tapped video's default quality is 1, otherwise
                // 10.
                mvBatchDownloader.start(MvBatchDownloader.buildQueue(tempdata, mv.getSingerName()),
                        getCollectPath(), 0, "", mv.getDefaultQuality() == 1 ? 11 : 10);
            }
        });
        adapter.initMoreDialog(new ListMoreDialog.MenuItemClickListener() {

            @Override
            public void onItemClick3(MenuItem item, final View holder) {
                // Each menu action works on the adapter's currently selected item, not on the view
                // passed in.
                final MV mv = (MV) adapter.getSelectedItem();
                if (item.getItemId() == com.zaltatro.android.remix.R.id.cz4) {
                    VideoTraceReporter.reportEventWithExtra("点击我收藏的视频-下载", mv.getSingerName());
                    if (mvDownloader == null)
                        mvDownloader = new MvDownloadController(fragment);
                    mvDownloader.download(mv);
                } else if (item.getItemId() == com.zaltatro.android.remix.R.id.czr) {
                    VideoTraceReporter.reportEventWithExtra("点击我收藏的视频-分享", mv.getSingerName());
                    // Sharing stops quietly when there is no network. The download and delete
                    // actions have no such check.
                    if (!NetworkUtils.isNetworkAvailable(fragment.getContext()))
                        return;
                    mv.playUrl = "22";
                    mv.downloadUrl = "10";
                    ShareUtils.shareMVIsDefaultScreen(fragment, mv);

                } else if (item.getItemId() == com.zaltatro.android.remix.R.id.cz3) {
                    VideoTraceReporter.reportEventWithExtra("点击我收藏的视频-删除", mv.getSingerName());
                    MvUtils.deleteMvWithLocalFiles(fragment, mv, new MvUtils.OnMvDeleteListener() {
                        @Override
                        public void onMvDeleted(MV mv) {
                            // A null result means nothing was deleted. The list stays as it is and
                            // no toast is shown.
                            if (mv == null) {
                                return;
                            }
                            // The selected item is read again here, rather than using the
                            // callback's MV, to find what to remove from the adapter.
                            MV localMv = (MV) adapter.getSelectedItem();
                            if (localMv != null) {
                                adapter.getMvList().remove(localMv);
                                // One pending video fills the freed slot. For example, 6 shown and
                                // 3 pending become 6 shown and 2 pending after a delete.
                                if (CollectionUtils.isNotEmpty(mvList)) {
                                    adapter.addMvList(new ArrayList<>(mvList.subList(0, 1)));
                                    mvList = mvList.subList(1, mvList.size());
                                }
                            }
                            adapter.notifyDataSetChanged();
                            fragment.showToast("删除成功");
                            // Once the last shown video is deleted and nothing is left to
                            // backfill, the empty message replaces the grid.
                            if (adapter.getMvList().size() <= 0) {
                                showEmptyState();
                            }
                        }
                    });
                }
            }
        });
    }

    public String getCollectPath() {
        // Gives an empty string when there is no fragment, so callers always get a non-null path.
        if (fragment != null) {
            return fragment.getSourcePath() + "/我收藏的视频";
        } else {
            return "";
        }
    }

    public void bindData(FavoriteVideoData data, int positon, Object extra) {
        long lastUserId = UserPrefs.getUserId();
        // When the account has changed, the previous account's shown and pending videos are
        // cleared before the new data is bound.
        if (userId != lastUserId && CollectionUtils.isNotEmpty(adapter.getMvList())) {
            adapter.getMvList().clear();
            adapter.notifyDataSetChanged();
            mvList.clear();
        }
        userId = lastUserId;

        if (CollectionUtils.isNotEmpty(data.mvList)) {
            // Copying data.mvList means later subList and clear calls never change the caller's
            // list.
            mvList = new ArrayList<>(data.mvList);
            if (mvList.size() > 6) {
                adapter.setMvList(new ArrayList<>(mvList.subList(0, 6)));
                mvList = mvList.subList(6, mvList.size());
            } else {
                adapter.setMvList(new ArrayList<>(mvList));
                mvList.clear();
            }
            adapter.notifyDataSetChanged();
            gridView.setVisibility(View.VISIBLE);
            gridView.requestLayout();
            emptyText.setVisibility(View.GONE);
            loadingText.setVisibility(View.GONE);
            moreButton.setText("查看更多");
            moreButton.setCompoundDrawablesWithIntrinsicBounds(null, null, moreIcon, null);
            moreButton.setSkinColorType(SkinColorType.SECONDARY_TEXT);
            // extra is the total video count. The button shows only when that total is above six
            // and above what the grid already holds. For example, a total of 10 with 6 shown shows
            // it, and a total of 5 hides it.
            moreButton.setVisibility((int) extra > 6 && (int) extra > adapter.getCount() ? View.VISIBLE : View.GONE);
            // The divider and the more button are never visible together. Whichever one is hidden,
            // the other is shown.
            bottomDivider.setVisibility(moreButton.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        } else if (adapter.getCount() <= 0) {
            if (data.failed) {
                showLoadFailed();
            } else if (data.loading) {
                showLoading();
            } else {
                showEmptyState();
            }
        } else {
            // No new videos, but the grid still has items. Only a finished load switches to the
            // empty state. Otherwise the current grid stays.
            if (data.finished) {
                showEmptyState();
            }
        }
    }

    public void showEmptyState() {
        // Each state method sets every view's visibility, so calling them in any order leaves
        // exactly one state on screen.
        gridView.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
        moreButton.setVisibility(View.GONE);
        bottomDivider.setVisibility(View.GONE);
        loadingText.setVisibility(View.GONE);
        emptyText.setText("还没有收藏视频");
    }

    public void showLoading() {
        gridView.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        moreButton.setVisibility(View.GONE);
        bottomDivider.setVisibility(View.GONE);
        loadingText.setVisibility(View.VISIBLE);
        loadingText.setText("加载中...");
        // Removes the retry listener that showLoadFailed may have set, so tapping the loading text
        // does nothing.
        loadingText.setOnClickListener(null);
    }

    public void showLoadFailed() {
        gridView.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        moreButton.setVisibility(View.GONE);
        bottomDivider.setVisibility(View.GONE);
        loadingText.setVisibility(View.VISIBLE);
        loadingText.setText("加载失败，轻触屏幕重试");
        loadingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable ignored) {
                }
                // Returns early when the throttle check reports a tap within 1000 ms of the
                // previous one.
                if (com.zaltatro.fanxing.util.ClickThrottle.isRapidTap(1000)) {
                    return;
                }
                VideoTraceReporter.reportEvent("点击我收藏的视频-错误-重试");
                // Only with a network does the view switch to loading and post
                // TabIndicatorState(1) on the default EventBus. Without a network, the failure
                // message stays and can be tapped again.
                if (NetworkUtils.isNetworkAvailable(fragment.getContext())) {
                    showLoading();
                    EventBus.getDefault().post(new TabIndicatorState(1));
                }
            }
        });
    }

}
