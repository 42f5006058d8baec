/*
 * Builds the video part of a personal list as one flat RecyclerView list of typed ItemHolder rows.
 * Callers pass uploaded and collected video data through setUploadedVideos, setCollectedVideos,
 * updateUploadedVideos and clearVideos. Each of these stores a header row (type 9, carrying a
 * ListState) in headerItems and a content row in a field, then calls rebuildList, which recreates
 * every row from that state. onMakeViewHolder picks a layout and holder for each item type, and
 * onBoundViewHolder casts each row's data to what that holder expects. Header clicks flip a
 * ListState's visible flag and rebuild, so a collapsed section keeps its header but drops its
 * content row.
 */
package com.zaltatro.android.app.minelist.video;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.minelist.ItemHolder;
import com.zaltatro.android.app.minelist.ListState;
import com.zaltatro.android.app.minelist.MineDividerViewHolder;
import com.zaltatro.android.app.minelist.MineListUtils;
import com.zaltatro.android.app.minelist.MinePlaylistViewHolder;
import com.zaltatro.android.app.minelist.RefreshData;
import com.zaltatro.android.app.minelist.video.model.FavoriteVideoData;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.mv.download.MvUtils;
import com.zaltatro.android.mv.recommend.MvRecommendHolder;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.BaseFlowBean;
import com.zaltatro.android.netmusic.discovery.video.MyVideoMainFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MineListAdapter extends AbstractKGRecyclerAdapter<ItemHolder> {
    /**
     * Content row of type 25, added under header 102 only while that header is expanded; null when
     * there is no collected data.
     */
    private ItemHolder collectedVideosItem;
    /**
     * Content row of type 24, added under header 101 only while that header is expanded; null once
     * the uploaded section is removed.
     */
    private ItemHolder uploadedVideosItem;
    /**
     * Used only for the scroll nudge at the end of rebuildList; while it is null, rebuilds still
     * notify but do not scroll.
     */
    private RecyclerView recyclerView;
    // header items keyed by list id: 101 = uploaded videos, 102 = collected videos
    @SuppressLint("UseSparseArrays")
    private Map<Integer, ItemHolder> headerItems = new HashMap<>();
    /**
     * Supplies the inflater for every row and is handed to holders and to the upload and
     * management navigation.
     */
    private DelegateFragment fragment;

    public MineListAdapter(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Maps each item type to a layout and holder; types 24 and 25 share one layout but get
     * different holders.
     */
    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = fragment.getLayoutInflater(null);
        View itemView;
        if (viewType == 24) {
            itemView = inflater.inflate(R.layout.aqe, parent, false);
            return new UploadedVideoViewHolder(itemView, fragment);
        } else if (viewType == 25) {
            itemView = inflater.inflate(R.layout.aqe, parent, false);
            return new FavoriteVideoViewHolder(itemView, fragment);
        } else if (viewType == 9) {
            itemView = inflater.inflate(R.layout.ax2, parent, false);
            MinePlaylistViewHolder playlistViewHolder = new MinePlaylistViewHolder(itemView, fragment);
            // Header tap: reports the event, flips the section's visible flag, then rebuilds so
            // the content row is added or dropped.
            playlistViewHolder.setClickListener(new MinePlaylistViewHolder.OnPlaylistClickListener() {
                @Override
                public void onClick2(ListState data) {
                    // The action word depends on the state before the tap, collapse if currently
                    // visible and expand otherwise, and any stateCode other than 101 is reported
                    // as the collected section.
                    VideoTraceReporter.reportEvent((data.visible ? "点击收起" : "点击展开") +
                            (data.stateCode == 101 ?
                                    "我上传的视频" : "我收藏的视频"));
                    // This must run before rebuildList, which reads visible to decide whether to
                    // add the content row.
                    setHeaderExpanded(data.stateCode, !data.visible);
                    rebuildList();
                }
            });
            playlistViewHolder.setActionListener(new MinePlaylistViewHolder.OnPlaylistActionListener() {
                @Override
                public void onActionClick(ListState data) {
                    // Only the uploaded section has a primary action, opening upload; on a
                    // collected header this click does nothing.
                    if (data.stateCode == 101) {
                        VideoTraceReporter.reportEvent("点击发布视频");
                        MvUtils.openUploadMv(fragment);
                    }
                }

                @Override
                public void onSecondaryActionClick(ListState data) {
                    // Code 102 opens tab 1 and any other code opens tab 0 of MyVideoMainFragment,
                    // passing the current valid user id.
                    int tabIndex;
                    if (data.stateCode == 102) {
                        VideoTraceReporter.reportEvent("点击我收藏的视频-管理");
                        tabIndex = 1;
                    } else {
                        VideoTraceReporter.reportEvent("点击我上传的视频-管理");
                        tabIndex = 0;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putLong("userid", UserPrefs.getValidUserId());
                    bundle.putInt("dynamic_entry_dynamic_type", 0);
                    bundle.putInt("jump_tab", tabIndex);
                    fragment.startFragment(MyVideoMainFragment.class, bundle);
                }
            });
            return playlistViewHolder;
        } else if (viewType == 27) {
            itemView = inflater.inflate(R.layout.aps, parent, false);
            return new LoginEntryViewHolder(itemView, fragment);
        } else if (viewType == 17) {
            itemView = inflater.inflate(R.layout.awl, parent, false);
            return new MineDividerViewHolder(itemView);
        } else if (viewType == 28) {
            itemView = inflater.inflate(R.layout.aq1, parent, false);
            return new VideoTabRetryViewHolder(itemView, fragment);
        }
        // Every type that createItem is given in this class is handled above, so null is reached
        // only for other types, such as the -1 from getItemType.
        return null;
    }

    /**
     * Each branch casts item.data to the type paired with that row type in createItem calls, so a
     * row built with mismatched data would throw ClassCastException here.
     */
    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        int type = getItemType(position);
        ItemHolder item = getItem(position);
        if (type == 24) {
            UploadedVideoViewHolder uploadedViewHolder = (UploadedVideoViewHolder) holder;
            // The count comes from the uploaded header's subtitle: "12" gives 12, while an empty
            // subtitle or a missing header leaves 0, and text that does not parse is logged and
            // also leaves 0.
            int count = 0;
            ItemHolder playlistItem = headerItems.get(101);
            if (playlistItem != null) {
                ListState data = (ListState) playlistItem.data;
                if (!TextUtils.isEmpty(data.subtitle)) {
                    try {
                        count = Integer.parseInt(data.subtitle);
                    } catch (NumberFormatException e) {
                        DebugLog.e(e);
                    }
                }
            }

            FavoriteVideoData data = (FavoriteVideoData) item.data;
            uploadedViewHolder.bindData(data, position, count);
        } else if (type == 25) {
            // Same count lookup as above, read from the collected header 102.
            FavoriteVideoViewHolder uploadedViewHolder = (FavoriteVideoViewHolder) holder;
            int count = 0;
            ItemHolder playlistItem = headerItems.get(102);
            if (playlistItem != null) {
                ListState data = (ListState) playlistItem.data;
                if (!TextUtils.isEmpty(data.subtitle)) {
                    try {
                        count = Integer.parseInt(data.subtitle);
                    } catch (NumberFormatException e) {
                        DebugLog.e(e);
                    }
                }
            }

            FavoriteVideoData data = (FavoriteVideoData) item.data;
            uploadedViewHolder.bindData(data, position, count);
        } else if (type == 9) {
            ((MinePlaylistViewHolder) holder).bind((ListState) item.data, position);
        } else if (type == 27) {
            ((LoginEntryViewHolder) holder).bindData((FavoriteVideoData) item.data, position);
        } else if (type == 17) {
            ((MineDividerViewHolder) holder).refresh(item.data, position);
        } else if (type == 28) {
            ((VideoTabRetryViewHolder) holder).bindData((FavoriteVideoData) item.data, position);
        }
    }

    /**
     * Returns -1 when getItem yields null, otherwise the type stored by createItem.
     */
    @Override
    public int getItemType(int position) {
        ItemHolder item = getItem(position);
        if (item != null) {
            return item.type;
        }
        return -1;
    }

    /**
     * Writes index into uploadState of the first uploaded video only, then rebuilds. It does
     * nothing when there is no uploaded row, its data is not FavoriteVideoData, or the list is
     * empty.
     */
    public void setUploadedVideoIndex(int index) {
        if (uploadedVideosItem != null && uploadedVideosItem.data instanceof FavoriteVideoData) {
            FavoriteVideoData data = (FavoriteVideoData) uploadedVideosItem.data;
            if (CollectionUtils.isNotEmpty(data.videos)) {
                data.videos.get(0).uploadState = index;
                rebuildList();
            }
        }
    }

    /**
     * Non-null data creates a fresh header that is always expanded, whatever MineListUtils holds,
     * plus a new content row; null removes both. A count of 0 or less leaves the subtitle empty,
     * so the section counts as having no videos and binding gets 0; a count of 5 gives "5".
     */
    public void setUploadedVideos(FavoriteVideoData data, int count) {
        if (data != null) {
            int secondaryId = 101;
            ListState listState = new ListState();
            listState.visible = true;
            listState.title = "我上传的视频";
            listState.subtitle = count > 0 ? String.valueOf(count) : "";
            listState.stateCode = secondaryId;
            ItemHolder headerItem = createItem(9, listState);
            headerItems.put(secondaryId, headerItem);
            uploadedVideosItem = createItem(24, data);
        } else {
            uploadedVideosItem = null;
            headerItems.remove(101);
        }
        rebuildList();
    }

    /**
     * Mirrors setUploadedVideos for the collected section, using id 102 and content type 25.
     */
    public void setCollectedVideos(FavoriteVideoData data, int count) {
        if (data != null) {
            int secondaryId = 102;
            ListState listState = new ListState();
            listState.visible = true;
            listState.title = "我收藏的视频";
            listState.subtitle = count > 0 ? String.valueOf(count) : "";
            listState.stateCode = secondaryId;
            ItemHolder headerItem = createItem(9, listState);
            headerItems.put(secondaryId, headerItem);
            collectedVideosItem = createItem(25, data);
        } else {
            collectedVideosItem = null;
            headerItems.remove(102);
        }
        rebuildList();
    }

    /**
     * Drops both sections; the rebuilt list still holds the divider, plus the login row when no
     * valid user exists.
     */
    public void clearVideos() {
        headerItems.clear();
        uploadedVideosItem = null;
        collectedVideosItem = null;
        rebuildList();
    }

    /**
     * Replaces the uploaded rows only when header 101 already exists, reusing its ListState so the
     * visible flag is kept. The subtitle is set even for count 0, giving "0", which is non-empty
     * and so still counts as having videos. An empty or null list removes the section.
     */
    public void updateUploadedVideos(int count, List<BaseFlowBean> videos) {
        if (CollectionUtils.isNotEmpty(videos)) {
            FavoriteVideoData data = new FavoriteVideoData();
            data.videos = videos;
            data.sourceType = 1;
            ItemHolder headerItem = headerItems.get(101);
            if (headerItem != null && (headerItem.data != null)) {
                ListState listState = (ListState) headerItem.data;
                listState.subtitle = String.valueOf(count);
                // A new ItemHolder wraps the same, already updated ListState.
                headerItem = createItem(9, listState);
                headerItems.put(101, headerItem);
                uploadedVideosItem = createItem(24, data);
            }
        } else {
            uploadedVideosItem = null;
            headerItems.remove(101);
        }
        rebuildList();
    }

    /**
     * Updates visible in place and saves it through MineListUtils.setListExpanded; a missing
     * header or null state changes nothing.
     */
    private void setHeaderExpanded(int listId, boolean visible) {
        ItemHolder headerItem = headerItems.get(listId);
        if (headerItem != null) {
            ListState listState = (ListState) headerItem.data;
            if (listState != null) {
                listState.visible = visible;
                MineListUtils.setListExpanded(listId, visible);
            }
        }
    }

    private ItemHolder createItem(int type, Object data) {
        ItemHolder itemHolder = new ItemHolder();
        itemHolder.type = type;
        itemHolder.data = data;
        return itemHolder;
    }

    /**
     * Rebuilds all rows in a fixed order: divider, login row when no valid user exists, uploaded
     * header and content, then collected header and content.
     */
    private void rebuildList() {
        if (DebugLog.isDebug) {
            DebugLog.log("NavigationMineListAdapter", "onDataChange");
        }
        clearData();
        //divider
        addData(createItem(17, new RefreshData()));
        // Used only by the offline check below.
        boolean hasRecommend = MvRecommendHolder.getData() != null
                && CollectionUtils.isNotEmpty(MvRecommendHolder.getData().getList());
        boolean isLogin = true;
        //login
        if (!UserPrefs.hasValidUser()) {
            addData(createItem(27, null));
            isLogin = false;
        }
        //我上传的视频
        boolean hasUploadedVideos = false;
        ItemHolder playlistItem = headerItems.get(101);
        if (playlistItem != null && playlistItem.data != null) {
            addData(playlistItem);
            ListState data = (ListState) playlistItem.data;
            // A section counts as having videos only when its subtitle is non-empty.
            hasUploadedVideos = !TextUtils.isEmpty(data.subtitle);
            if (data.visible) {
                addData(uploadedVideosItem);
            }
        }
        //我收藏的视频
        boolean hasCollectVideos = false;
        playlistItem = headerItems.get(102);
        if (playlistItem != null && playlistItem.data != null) {
            ListState data = (ListState) playlistItem.data;
            addData(playlistItem);
            hasCollectVideos = !TextUtils.isEmpty(data.subtitle);
            if (data.visible) {
                addData(collectedVideosItem);
            }
        }
        // When offline, logged in, with no counted videos in either section and no recommend data,
        // the list is replaced by a divider and a retry row. For example, if both counts were 0
        // and there is no recommend data, just those two rows remain. A logged-out user keeps the
        // login row even offline.
        if (!NetworkUtils.isNetworkAvailable(fragment.getContext())) {
            if (isLogin && !hasUploadedVideos && !hasCollectVideos && !hasRecommend) {
                clearData();
                //divider
                addData(createItem(17, new RefreshData()));
                addData(createItem(28, null));
            }
        }

        notifyDataSetChanged();
        if (recyclerView != null) {
            // Posts a one-pixel scroll down, then from inside that post queues a one-pixel scroll
            // back up, so the two run on separate loop turns and the net offset is zero when both
            // moves happen.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (DebugLog.isDebug) {
                        DebugLog.log("NavigationMineListAdapter", "onDataChange scrollBy: ");
                    }
                    recyclerView.scrollBy(0, 1);
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.scrollBy(0, -1);
                        }
                    });
                }
            });
        }
    }

    /**
     * Rebinds the current rows without rebuilding them, so changes to headerItems or the content
     * rows appear only after rebuildList.
     */
    public void refreshAll() {
        notifyDataSetChanged();
    }
}
