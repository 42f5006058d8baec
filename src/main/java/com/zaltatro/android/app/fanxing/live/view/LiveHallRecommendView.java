/*
 * Builds a horizontally scrolling strip of official recommendation cards in a separately inflated
 * layout that a host adds to its screen through getView. bindData replaces the shared collections
 * list that the adapter reads, sets the title and the page recomJson, then reports exposure of the
 * visible cards. Each time scrolling comes to rest, the exposure reports run again. A card click
 * routes on jumpType to a category list, a web page, a link launcher or live room entry, and then
 * sends a click report. The page recomJson from the last bind is merged with each card's own JSON
 * in every report and room entry, so clicks and scrolls before bindData carry none.
 */
package com.zaltatro.android.app.fanxing.live.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.fanxing.bi.RoomBiReporter;
import com.zaltatro.android.app.fanxing.bi.report.BiRoomReporter;
import com.zaltatro.android.app.fanxing.bi.extra.BaseRoomBiExtra;
import com.zaltatro.android.app.fanxing.bi.extra.ListExpoBiExtra;
import com.zaltatro.android.app.fanxing.category.entity.HomeListConfig;
import com.zaltatro.android.app.fanxing.category.ui.HomeListFragment;
import com.zaltatro.android.app.fanxing.classify.convert.ClickThrottle;
import com.zaltatro.android.app.fanxing.classify.convert.RoomListConverter;
import com.zaltatro.android.app.fanxing.classify.fragment.CategoryListSimplyFragment;
import com.zaltatro.android.app.fanxing.entity.LiveHallOfficialRecommendListEntity;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.HScrollFixRecyclerView;
import com.zaltatro.fanxing.SystemConfig;
import com.zaltatro.fanxing.allinone.base.image.RequestManager;
import com.zaltatro.fanxing.category.entity.HomeRoom;
import com.zaltatro.fanxing.delegate.SimpleErrorAction1;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.media.IFanxingMediaModule;
import com.zaltatro.fanxing.media.ILiveRoomListEntity;
import com.zaltatro.fanxing.media.wrapper.FanxingMediaWrapper;
import com.zaltatro.fanxing.pro.imp.classify.ClassifyMore;
import com.zaltatro.fanxing.router.LiveRoomEnterBuilder;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.fanxing.util.QianbanLauncher;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.functions.Action1;

public class LiveHallRecommendView {

    private Activity activity;
    private TextView titleView;
    private HScrollFixRecyclerView recyclerView;

    private RecommendAdapter adapter;
    private LinearLayoutManager layoutManager;
    private View rootView;
    /**
     * Backing list for the adapter. bindData refills it in place, so the adapter keeps the same
     * reference. Both exposure reports index it by layout position.
     */
    private List<LiveHallOfficialRecommendListEntity.CollectionEntity> collections = new ArrayList<>();

    /**
     * Cover edge in pixels (130dp), used for both width and height when each card's image is
     * loaded.
     */
    private int coverSize;
    private int itemSpacing;
    /**
     * Page-level recommendation JSON from the latest non-empty bindData, null before that.
     */
    private String recomJson;
    /**
     * Picks the list page type sent in BI reports and passed to category pages, through
     * listPageType.
     */
    private boolean fromOutside;
    /**
     * Key under which already-reported card ids are stored, so a card exposed once under this key
     * is not reported again.
     */
    private static final String biSidKey = BiRoomReporter.sidKey;


    /**
     * Inflates the layout and sets up the horizontal list. The decoration puts 3dp on both sides
     * of every card, plus 12dp before the first card and after the last, with no bottom gap. For
     * example, the first card gets 15dp on its left.
     */
    public LiveHallRecommendView(Activity activity, boolean isFromOutside) {
        rootView = View.inflate(activity, R.layout.uq, null);
        this.activity = activity;
        coverSize = DisplayUtil.dipToPx(this.activity, 130.0F);
        fromOutside = isFromOutside;

        itemSpacing = DisplayUtils.dipToPx(this.activity, 3.0F);
        titleView = rootView.findViewById(R.id.g14);
        recyclerView = rootView.findViewById(R.id.g15);
        adapter = new RecommendAdapter();
        layoutManager = new LinearLayoutManager(this.activity, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        SpaceItemDecoration2 dec = new SpaceItemDecoration2(0, itemSpacing, false);
        dec.setStartPadding(DisplayUtils.dipToPx(this.activity, 12.0F));
        dec.setEndPadding(DisplayUtils.dipToPx(this.activity, 12.0F));
        recyclerView.addItemDecoration(dec);
        recyclerView.setAdapter(adapter);
        // Starts out keeping horizontal drags from the parent; bindData lets the parent take them
        // when there are two or fewer cards.
        recyclerView.setDisallowIntercept(true);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.requestFocus();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Reports only once scrolling settles, so a fling sends a single batch for the
                // final visible range.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reportExposure();
                    reportVisibleRooms(recomJson);
                }
            }
        });
    }

    public View getView() {
        return rootView;
    }

    /**
     * A null or empty payload is ignored, and the previous cards, title and recomJson stay in
     * place. Otherwise the list is replaced, the title changes only when unit is non-empty, and
     * the visible cards are reported at once.
     */
    public void bindData(LiveHallOfficialRecommendListEntity entity) {
        if (entity == null || entity.list == null || entity.list.isEmpty()) {
            return;
        }
        collections.clear();
        collections.addAll(entity.list);
        adapter.notifyDataSetChanged();
        // With more than two cards the strip keeps horizontal drags to itself; with one or two,
        // the parent may take the gesture.
        recyclerView.setDisallowIntercept(collections.size() > 2);
        if (!TextUtils.isEmpty(entity.unit)) {
            titleView.setText(entity.unit);
        }
        recomJson = entity.recomJson;
        // Ids sent here are recorded under biSidKey, so later idle-scroll reports skip these
        // cards.
        reportVisibleRooms(recomJson);
    }

    /**
     * Cards without rooms do nothing. Otherwise it logs a banner click and, once the media module
     * is available, enters the card's first room, with all of the card's rooms converted into the
     * room list entity.
     */
    private void enterRoom(final LiveHallOfficialRecommendListEntity.CollectionEntity collection, final int position) {
        if (collection.rooms == null || collection.rooms.isEmpty()) {
            return;
        }

        UmsAgent.onEventWithTwoParams(activity, "fx_official_banner_click", "", String.valueOf(collection.cid), "");
        FanxingMediaWrapper.getInstance().execute(new Action1<IFanxingMediaModule>() {
            @Override
            public void call(IFanxingMediaModule module) {
                LiveRoomEnterBuilder builder = LiveRoomEnterBuilder.obtain();
                try {
                    final ILiveRoomListEntity roomListEntity = RoomListConverter.createLiveRoomListEntity();
                    // A null list entity ends the call before the builder is entered, so no room
                    // is opened.
                    if (roomListEntity == null) return;

                    roomListEntity.setLiveRoomLists(RoomListConverter.convertRoomInfos(collection.rooms, collection.cid));
                    roomListEntity.setCurrentPositionRoom(collection.rooms.get(0).roomId);
                    roomListEntity.setRecomJson(RoomBiReporter.mergeNonEmpty(recomJson, collection.recomJson));
                    roomListEntity.setBiCategoryId("4001");
                    roomListEntity.setListPageType(listPageType(fromOutside));
                    roomListEntity.setEnterRoomPosition(position);

                    builder.setRoomEntity(roomListEntity)
                            .setRoomId(String.valueOf(collection.rooms.get(0).roomId))
                            .setOfficialRecommendId(collection.cid)
                            .setSource(Source.KAN_OFFICIAL_RECOMMEND)
                            .setPosterUrl(collection.rooms.get(0).imgPath);
                } catch (Exception e) {
                    DebugLog.e(e);
                }
                builder.enter(activity);
            }
        }, new SimpleErrorAction1());
    }

    /**
     * Cards without a jumpUrl are ignored; the page title is passed as an empty string.
     */
    private void openWebPage(LiveHallOfficialRecommendListEntity.CollectionEntity entity) {
        if (entity == null || TextUtils.isEmpty(entity.jumpUrl)) {
            return;
        }
        KugouWebUtils.startWebActivity(activity, "", entity.jumpUrl);
    }

    /**
     * Unlike openWebPage, an empty jumpUrl is still passed to the launcher.
     */
    private void openLink(LiveHallOfficialRecommendListEntity.CollectionEntity entity) {
        if (entity == null) {
            return;
        }
        QianbanLauncher.openQianbanEntry(activity, entity.jumpUrl, 2);
    }

    /**
     * Opens a category list page with the card's first room pinned to the top, or 0 when the card
     * has no rooms. A system config switch chooses HomeListFragment, which gets serialized tab and
     * config objects, or CategoryListSimplyFragment, which gets flat extras.
     */
    private void openCategoryList(LiveHallOfficialRecommendListEntity.CollectionEntity entity) {
        if (entity == null) {
            return;
        }
        int roomId = 0;
        if (entity.rooms != null && !entity.rooms.isEmpty()) {
            roomId = entity.rooms.get(0).roomId;
        }
        if (SystemConfig.isKanNewCategoryListForOffice()) {
            ClassifyMore classifyMore = new ClassifyMore();
            classifyMore.setcId(entity.jumpTabId);
            classifyMore.setcName(entity.tagName);
            classifyMore.setRefreshMode(entity.refreshMode);

            HomeListConfig config = new HomeListConfig();
            config.setExistBottomBar(false);
            config.setSinglePage(true);
            config.setEnterSource(2);
            config.setPageTitle(entity.pageTitle);
            config.setDisplayType(entity.displayType);
            config.setTopRoomId(roomId);
            config.setLiveTypeFilter(entity.liveTypeFilter);
            config.setArId(entity.arId);
            config.setParentRecomJson(entity.recomJson);
            // Example: arId 0 with jumpTabId 15 gives "15"; arId 8, or jumpTabId 0, gives
            // "official_recom_arti".
            config.setRealBiCid(entity.arId > 0 || entity.jumpTabId <= 0 ? "official_recom_arti" : String.valueOf(entity.jumpTabId));
            Bundle bundle = new Bundle();
            bundle.putSerializable("KEY_CLASSIFY_TAB", classifyMore);
            bundle.putSerializable("KEY_HOME_LIST_CONFIG", config);
            bundle.putBoolean("IS_FROM_OUT", fromOutside);

            FragmentLauncher.start(HomeListFragment.class, bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("EXTRA_TYPE_ID", entity.jumpTabId);
            bundle.putString("EXTRA_TYPE_NAME", entity.tagName);
            bundle.putInt("EXTRA_ARID", entity.arId);
            bundle.putInt("EXTRA_TOP_ROOM_ID", roomId);
            bundle.putString("EXTRA_TITLE", entity.pageTitle);
            bundle.putBoolean("IS_FROM_OUT", fromOutside);
            bundle.putInt("EXTRA_DISPLAY_TYPE", entity.displayType);
            bundle.putInt("EXTRA_LIVE_TYPE_FILTER", entity.liveTypeFilter);
            FragmentLauncher.start(CategoryListSimplyFragment.class, bundle);
        }
    }

    /**
     * Sends one event holding the cids of the visible cards, joined by commas in position order.
     * For example, positions 1 to 3 holding cids 7, 8 and 9 produce "7,8,9". Positions past the
     * end of collections are skipped. Unlike reportVisibleRooms, it keeps no record of what was
     * already sent, so each idle scroll repeats it.
     */
    @Deprecated
    public void reportExposure() {
        if (recyclerView != null && layoutManager != null) {
            int i = layoutManager.findFirstVisibleItemPosition();
            int end = layoutManager.findLastVisibleItemPosition();
            if (i >= 0 && end >= 0) {
                StringBuilder result = new StringBuilder();
                if (collections.size() > i) {
                    result.append(collections.get(i).cid);
                }
                while (++i <= end) {
                    if (collections.size() > i) {
                        result.append(",").append(collections.get(i).cid);
                    }
                }
                UmsAgent.onEventWithTwoParams(activity, "fx_official_banner_exposure", "",
                        result.toString(), "");
            }
        }
    }

    /**
     * Static, so a host can report the list exposure without an instance. A null entity only
     * leaves the recommendation JSON unset.
     */
    public static void reportListExpo(Activity host, boolean isFromOutside, int enterSource, LiveHallOfficialRecommendListEntity entity) {
        ListExpoBiExtra extra = new ListExpoBiExtra();
        extra.setListPageType(listPageType(isFromOutside));
        extra.setListPageEntryType(enterSource);
        if (entity != null) {
            extra.setRecomJson(entity.recomJson);
        }
        extra.setSidKey(BiRoomReporter.sidKey);
        extra.setCid("4001");
        extra.setSubCid("");
        RoomBiReporter.reportListExpo(host, extra);
    }

    /**
     * Sends one room exposure for each visible card whose cid has not yet been reported under
     * biSidKey, then records the new cids. The bound i < collections.size() stops the loop at the
     * end of the data if the layout reports positions past it. The card's first room supplies the
     * room and user ids; a card without one sends an empty HomeRoom.
     */
    private void reportVisibleRooms(String recomJson) {
        if (layoutManager != null && !CollectionUtils.isEmpty(collections)) {
            int start = layoutManager.findFirstVisibleItemPosition();
            int end = layoutManager.findLastVisibleItemPosition();
            if (start < 0 || end < 0) {
                return;
            }
            Set<Long> reportedIds = BiRoomReporter.getReportedIds(biSidKey);
            Set<Long> newIds = new HashSet<>();
            for (int i = start; i <= end && i < collections.size(); i++) {
                LiveHallOfficialRecommendListEntity.CollectionEntity itemEntity = collections.get(i);
                if (itemEntity == null || reportedIds.contains((long) itemEntity.cid)) {
                    continue;
                }
                BaseRoomBiExtra extra = new BaseRoomBiExtra();
                newIds.add((long) itemEntity.cid);
                extra.setSidKey(biSidKey);
                extra.setCid("4001");
                extra.setSubCid("");
                extra.setListPageType(listPageType(fromOutside));
                extra.setContentType(mapContentType(itemEntity.jumpType));
                // Room index stays -1, and the general index carries the card's position in the
                // strip.
                extra.setRoomIndex(-1);
                extra.setGeneralIndex(i);
                extra.setRecomJson(RoomBiReporter.mergeNonEmpty(recomJson, itemEntity.recomJson));
                HomeRoom room = new HomeRoom();
                if (itemEntity.rooms != null && !itemEntity.rooms.isEmpty() && itemEntity.rooms.get(0) != null) {
                    room.roomId = itemEntity.rooms.get(0).roomId;
                    room.setKugouId(itemEntity.rooms.get(0).kugouId);
                }
                RoomBiReporter.reportRoomExpo(room, extra);
            }
            BiRoomReporter.addReportedIds(biSidKey, newIds);
        }
    }

    /**
     * Builds the same fields as a card's exposure report, without the sid key or sub-cid, and
     * sends them as a click.
     */
    private void reportItemClick(LiveHallOfficialRecommendListEntity.CollectionEntity entity, int position) {
        if (entity == null) {
            return;
        }
        BaseRoomBiExtra extra = new BaseRoomBiExtra();
        HomeRoom room = new HomeRoom();
        if (entity.rooms != null && !entity.rooms.isEmpty() && entity.rooms.get(0) != null) {
            room.roomId = entity.rooms.get(0).roomId;
            room.setKugouId(entity.rooms.get(0).kugouId);
        }
        extra.setCid("4001");
        extra.setGeneralIndex(position);
        extra.setRoomIndex(-1);
        extra.setListPageType(listPageType(fromOutside));
        extra.setRecomJson(RoomBiReporter.mergeNonEmpty(recomJson, entity.recomJson));
        extra.setContentType(mapContentType(entity.jumpType));
        RoomBiReporter.reportRoomClick(room, extra);
    }

    /**
     * Maps a card's jumpType to the BI content type: 0 stays 0, 2 (web page) becomes 3, 3 (link)
     * becomes 2 and 4 (category list) becomes 1. Any other value gives 999.
     */
    private int mapContentType(int jumpType) {
        switch (jumpType) {
            case 0:
                return 0;
            case 2:
                return 3;
            case 3:
                return 2;
            case 4:
                return 1;
            default:
                return 999;
        }
    }

    /**
     * Reads straight from the outer collections list, so any change to it needs a notify call, as
     * in bindData.
     */
    private class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.RecommendViewHolder> {

        @Override
        public void onBindViewHolder(RecommendViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public RecommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public RecommendViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new RecommendViewHolder(View.inflate(activity, R.layout.ur, null));
        }

        /**
         * Loads the cover as a square of coverSize with 6dp corners, fills the texts, tints the
         * tag and sets the click routing for this position.
         */
        public void bindItem(RecommendViewHolder holder, final int position) {
            final LiveHallOfficialRecommendListEntity.CollectionEntity entity = collections.get(position);
            RequestManager.with(holder.coverView.getContext()).load(entity.coverPath)
                    .setScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setOverrideSize(coverSize, coverSize)
                    .cornerRadius(DisplayUtil.dipToPx(holder.coverView.getContext(), 6.0F))
                    .setPlaceholderResId(R.drawable.f2a)
                    .into(holder.coverView);
            holder.titleView.setText(entity.title);
            holder.subTitleView.setText(entity.subTitle);

            holder.tagView.setText(entity.tagName);
            if (holder.tagView.getBackground() instanceof GradientDrawable && !TextUtils.isEmpty(entity.tagColor)) {
                // mutate stops the recolor from reaching other views that share the background's
                // state. An unparseable tagColor throws and is caught, and the background keeps
                // its current color. An empty tagColor also skips tinting, so a recycled holder
                // can keep the tint of the card it showed before.
                GradientDrawable drawable = (GradientDrawable) holder.tagView.getBackground().mutate();
                try {
                    drawable.setColor(Color.parseColor(entity.tagColor));
                    holder.tagView.setBackground(drawable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The listener captures this bind's entity and position; binding the holder again
            // replaces it.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Failures in the data collector are swallowed, so they cannot block
                    // navigation.
                    try {
                        DataCollector.getInstance().onClick(v);
                    } catch (Throwable e) {
                    }
                    // Clicks within 500ms of the previous allowed one are dropped before any
                    // navigation or report.
                    if (!ClickThrottle.allowClickAfter500ms()) return;
                    if (entity.jumpType == 4) {
                        // 进入酷狗直播分类列表
                        openCategoryList(entity);
                    } else if (entity.jumpType == 2) {
                        openWebPage(entity);
                    } else if (entity.jumpType == 3) {
                        openLink(entity);
                    } else {
                        //直播间
                        enterRoom(entity, position);
                    }
                    // Sent for every route, after navigation has started.
                    reportItemClick(entity, position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return collections.size();
        }

        class RecommendViewHolder extends RecyclerView.ViewHolder {
            ImageView coverView;
            TextView titleView;
            TextView tagView;
            TextView subTitleView;

            public RecommendViewHolder(View itemView) {
                super(itemView);
                coverView = itemView.findViewById(R.id.g16);
                titleView = itemView.findViewById(R.id.g18);
                tagView = itemView.findViewById(R.id.g19);
                subTitleView = itemView.findViewById(R.id.g1_);
            }
        }
    }

    /**
     * Shared by the instance reports, openCategoryList (through fromOutside) and the static
     * reportListExpo, so all of them label the page the same way.
     */
    public static String listPageType(boolean isFromOutside) {
        return isFromOutside ? "kgspld" : "kgkan";
    }
}
