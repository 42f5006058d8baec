/*
 * Feeds a mixed home list into a RecyclerView, turning each entity's uiType string into a view
 * type and each view type into its own layout and holder. onBindViewHolder tries a chain of
 * binders in turn, each claiming its own type, and falls back to a 1px row for unknown items.
 * Clicks on rooms, banners and the more row are forwarded to the Callback given at construction.
 * Sub-game clicks instead open an all-heroes page or a single-page room list directly. The host
 * supplies the list config and current category, and the item list itself lives in the inherited
 * items field.
 */
package com.zaltatro.android.app.fanxing.category.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.fanxing.category.HomeListHost;
import com.zaltatro.android.app.fanxing.category.entity.HomeListConfig;
import com.zaltatro.android.app.fanxing.classify.convert.ClickThrottle;
import com.zaltatro.android.app.fanxing.widget.BannerGallery;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.allinone.base.fastream.agent.PreloadManager;
import com.zaltatro.fanxing.category.entity.AbsHourRankListEntity;
import com.zaltatro.fanxing.category.entity.CategoryTitle;
import com.zaltatro.fanxing.category.entity.HomeListUiEntity;
import com.zaltatro.fanxing.category.entity.HomeRoom;
import com.zaltatro.fanxing.category.entity.PromotionBannerInfo;
import com.zaltatro.fanxing.category.entity.PromotionEntity;
import com.zaltatro.fanxing.category.entity.SubGameEntity;
import com.zaltatro.fanxing.category.parse.HomeListHelper;
import com.zaltatro.fanxing.pro.imp.classify.ClassifyMore;
import com.zaltatro.fanxing.ums.UmsAgent;

import java.util.ArrayList;
import java.util.List;

public class HomeListAdapter2 extends HomeListAdapter {
    protected LayoutInflater inflater;
    /**
     * Maps a group id to the adapter position of that group's first star item; it is set from
     * outside through setFirstPositions and read by isGroupFirst, which treats a missing entry as
     * -1.
     */
    private SparseIntArray firstPositions;
    private HomeListHost host;
    protected Callback listener;
    private static final String TAG = HomeListAdapter2.class.getSimpleName();
    private Activity activity;
    /**
     * Read once when the adapter is created and again in onConfigChanged, but only on large
     * screens.
     */
    private int screenWidth = DisplayUtils.getCurrentScreenWidth(KGApplication.getContext());
    /**
     * Every banner holder that is created is kept here so refreshSkin can reach it after a skin
     * change; holders of other types are not tracked.
     */
    private final List<SkinAware> skinViews = new ArrayList<>();

    public HomeListAdapter2(Activity activity, HomeListHost host, Callback callback) {
        this.activity = activity;
        this.host = host;
        inflater = activity.getLayoutInflater();
        this.listener = callback;
    }

    /**
     * Each branch matches a value returned by getItemViewType; any other type, including -1, gets
     * a bare empty View, so a holder is always returned.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //题眉
        if (viewType == 4) {
            View view = inflater.inflate(R.layout.t9, parent, false);
            return new UserRankViewHolder(activity, view);
        }
        //推荐标题
        if (viewType == 11) {
            View view = inflater.inflate(R.layout.tb, parent, false);
            return new CategoryTitleViewHolder(view);
        }
        if (viewType == 2) {
            View view = inflater.inflate(R.layout.th, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }
        if (viewType == 3) {
            // This layout is inflated without a parent, so the layout params on its XML root are
            // not applied and RecyclerView gives the view default ones; its padding is set in code
            // instead.
            View view = inflater.inflate(R.layout.aks, null);
            view.setPadding(0, DisplayUtils.dipToPxNoContext(6.0f), 0, DisplayUtils.dipToPxNoContext(15.0f));
            return new RecyclerView.ViewHolder(view) {
            };
        }
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.te, parent, false);
            return new RoomItemViewHolder(view, this, host.getListConfig());
        }
        if (viewType == 7) {
            View view = inflater.inflate(R.layout.u1, parent, false);
            // The banner exposure event is logged when a banner holder is created, not on each
            // bind, and it uses the host's current category id.
            UmsAgent.onEventWithTwoParams(activity, "fx_game_banner_exposure", "", host.getCurrentCategory().getcId() + "", "");
            PromotionViewHolder holder = new PromotionViewHolder(view);
            skinViews.add(holder);
            return holder;
        }
        if (viewType == 8) {
            View view = inflater.inflate(R.layout.w1, parent, false);
            return new GameListViewHolder(view);
        }
        if (viewType == 9) {
            View view = inflater.inflate(R.layout.c8g, parent, false);
            view.setMinimumHeight(PlayerUtils.getBottomBarOffset(KGApplication.getContext(), false, false,
                    false));
            return new RecyclerView.ViewHolder(view) {
            };
        }
        //回放
        if (viewType == 10) {
            View view = inflater.inflate(R.layout.ta, parent, false);
            return new RoomViewHolder(this, view, host.getListConfig());
        }
        return new RecyclerView.ViewHolder(new View(parent.getContext())) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The more row has no data to bind; only its click listener is set, again on every bind,
        // and a click reaches onMoreClicked only when a callback exists.
        if (holder.getItemViewType() == 3) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View v) {
                    if (listener != null) {
                        listener.onMoreClicked();
                    }
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                        // 数据采集异常不影响点击处理
                    }
                    handleClick(v);
                }
            });
            return;
        }

        // A null user from the parent adapter leaves the rank holder showing whatever it showed
        // last.
        if (holder.getItemViewType() == 4 && holder instanceof UserRankViewHolder) {
            UserRankViewHolder userRankViewHolder = (UserRankViewHolder) holder;
            AbsHourRankListEntity.UserEntity user = getUser(position);
            if (user != null) {
                userRankViewHolder.show(user);
            }
            return;
        }

        // Each binder returns true as soon as the view type and holder class match, even when its
        // data is missing, so the first match ends the chain and no later binder touches the row.
        if (bindRoom(holder, position)) return;

        if (bindBanner(holder, position)) return;

        if (bindSubGame(holder, position)) return;

        if (bindRecordRoom(holder, position)) return;

        if (bindTitle(holder, position)) return;

        // Unknown rows are reset to full width and 1px height so they take almost no space.
        if (holder.getItemViewType() == -1) {
            if (holder.itemView != null) {
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
        }
    }

    /**
     * 绑定子游戏
     */
    private boolean bindSubGame(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 8 && holder instanceof GameListViewHolder) {
            GameListViewHolder homeListGameHolder = (GameListViewHolder) holder;
            List<SubGameEntity> subGameEntities = getList(position);
            if (subGameEntities != null) {
                homeListGameHolder.setGames(subGameEntities);
                homeListGameHolder.setOnGameClickListener(new GameListViewHolder.GameClickListener() {
                    @Override
                    public void onGameClick(SubGameEntity game) {
                        if (game == null) {
                            return;
                        }
                        // A subId of 0 opens the all-heroes page for the game's cid; any other
                        // subId opens a single-page room list narrowed by SUB_ID, built like a
                        // hero cell's launch but with enter source 3 instead of 4.
                        if (game.subId == 0) {//查看所有英雄
                            Bundle bundle = new Bundle();
                            bundle.putString("KEY_TITLE", game.subName);
                            bundle.putInt("KEY_CID", game.cid);
                            bundle.putInt("KEY_REFRESHMODE", game.refreshMode);
                            // IS_FROM_OUT is taken from whether the host tab is selected at the
                            // moment of the click.
                            bundle.putBoolean("IS_FROM_OUT", host.isTabSelected());
                            FragmentLauncher.startFragment(GameAllHeroListFragment.class, bundle);

                            UmsAgent.onEventWithId(activity, "fx_game_4968_allhero_click");
                        } else {
                            ClassifyMore classifyMore = new ClassifyMore();
                            classifyMore.setcId(game.cid);
                            classifyMore.setcName(game.subName);
                            classifyMore.setRefreshMode(game.refreshMode);

                            HomeListConfig listConfig = new HomeListConfig();
                            listConfig.setExistBottomBar(false);
                            listConfig.setSinglePage(true);
                            listConfig.setEnterSource(3);
                            listConfig.setPageTitle(game.subName);
                            listConfig.setDisplayType(1);
                            if (!TextUtils.isEmpty(game.subName)) {
                                listConfig.setEmptyDesc(activity.getString(R.string.a4l, game.subName));
                            }

                            Bundle bundle = new Bundle();
                            bundle.putSerializable("KEY_CLASSIFY_TAB", classifyMore);
                            bundle.putInt("SUB_ID", game.subId);
                            bundle.putSerializable("KEY_HOME_LIST_CONFIG", listConfig);
                            bundle.putBoolean("IS_FROM_OUT", host.isTabSelected());
                            FragmentLauncher.startFragment(HomeListFragment.class, bundle);

                            UmsAgent.onEventWithId(activity, "fx_game_4968_hothero_click");
                        }
                    }
                });
            }
            return true;
        }
        return false;
    }

    /**
     * 绑定banner
     */
    private boolean bindBanner(RecyclerView.ViewHolder holder, int position) {
        // Both listeners are replaced on each bind. The position handed to onBannerClicked is the
        // one PromotionViewHolder reports, which shadows the adapter position.
        if (holder.getItemViewType() == 7 && holder instanceof PromotionViewHolder) {
            PromotionViewHolder promotionViewHolder = (PromotionViewHolder) holder;
            PromotionBannerInfo bannerInfo = getPromotionBanner(position);
            if (bannerInfo != null) {
                promotionViewHolder.bindPromotions(bannerInfo.promotionList);

                promotionViewHolder.setOnItemClickListener(new PromotionViewHolder.PromotionClickListener() {
                    @Override
                    public void onItemClick(int position, PromotionEntity item) {
                        if (listener != null) {
                            listener.onBannerClicked(item, position);
                        }
                    }
                });

                promotionViewHolder.setScrollPageListener(new BannerGallery.ScrollPageListener() {
                    @Override
                    public void onScrollPage(boolean usedScale, int direction) {
                        // Slide events are logged only for page changes where usedScale is false.
                        if (!usedScale) {
                            UmsAgent.onEventWithTwoParams(activity, "fx_game_banner_slide", "", host.getCurrentCategory()
                                    .getcId() + "", "");
                        }
                    }
                });
            }
            return true;
        }
        return false;
    }

    /**
     * 绑定直播间
     */
    private boolean bindRoom(RecyclerView.ViewHolder holder, int position) {
        //直播间直播列表
        if (holder.getItemViewType() == 0 && holder instanceof RoomItemViewHolder) {
            RoomItemViewHolder roomHolder = (RoomItemViewHolder) holder;
            // A missing room still returns true so that no other binder handles the row; the
            // holder keeps its earlier content and click listener.
            HomeRoom homeRoom = getRoom(position);
            if (homeRoom == null) {
                return true;
            }
            // The preload manager's player control is asked about this room id only when one
            // exists.
            if (PreloadManager.getInstance().getPlayerControl() != null) {
                PreloadManager.getInstance().getPlayerControl().getLayoutIndex(homeRoom.roomId);
            }
            roomHolder.bind(homeRoom, position);
            bindRoomClick(roomHolder.itemView, position);
            return true;
        }
        return false;
    }

    /**
     * 绑定题咪
     */
    private boolean bindTitle(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 11 && holder instanceof CategoryTitleViewHolder) {
            CategoryTitleViewHolder categoryTitleViewHolder = (CategoryTitleViewHolder) holder;
            // The title entity goes to the holder without a null check.
            CategoryTitle categoryTitle = getDataAs(position, CategoryTitle.class);
            categoryTitleViewHolder.bind(categoryTitle);
            return true;
        }
        return false;
    }

    /**
     * 绑定回放
     */
    private boolean bindRecordRoom(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 10 && holder instanceof RoomViewHolder) {
            RoomViewHolder roomHolder = (RoomViewHolder) holder;
            HomeRoom homeRoom = getRoom(position);
            if (homeRoom == null) {
                return true;
            }
            roomHolder.bind(homeRoom, position);
            bindRoomClick(roomHolder.itemView, position);
            return true;
        }
        return false;
    }

    /**
     * The position is stored in the view's tag and read back on click, and the room is fetched
     * again by that position, so a tap acts on whatever item sits at that index at that moment. A
     * non-integer tag or an empty adapter makes the click do nothing.
     */
    private void bindRoomClick(View view, int position) {
        view.setTag(position);
        view.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                Object tag = v.getTag();
                if (!(tag instanceof Integer)) {
                    return;
                }
                if (isEmpty()) {
                    return;
                }
                int position = (int) tag;
                HomeRoom homeRoom = getRoom(position);
                if (homeRoom != null) {
                    onRoomClicked(homeRoom, position);
                }
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                    // 数据采集异常不影响点击处理
                }
                handleClick(v);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // A null item maps to -1, and so does any uiType string not listed below;
        // onCreateViewHolder serves -1 with an empty view. Star items split into replay (10) and
        // live (0) by the room's isRecordType.
        HomeListUiEntity homeListUiEntity = getItem(position);
        if (homeListUiEntity == null) {
            return -1;
        }
        String uiType = homeListUiEntity.getUiType();
        if (uiType.equals("star")) {
            HomeRoom homeRoom = homeListUiEntity.getRoomData();
            if (homeRoom != null && homeRoom.isRecordType()) {
                //回放
                return 10;
            }
            //直播
            return 0;
        } else if (uiType.equals("refresh")) {
            return 3;
        } else if (uiType.equals("lastPage")) {
            return 2;
        } else if (uiType.equals("hourlyRank")) {
            return 4;
        } else if (uiType.equals("promotionBanner")) {
            return 7;
        } else if (uiType.equals("subGameList")) {
            return 8;
        } else if (uiType.equals("play_bar_empty")) {
            return 9;
        } else if (uiType.equals("title")) {
            return 11;
        } else {
            return -1;
        }
    }

    /**
     * Room rows, types 0 and 10, are the only types that do not span the full width. An item the
     * helper reports as a fixed hourly rank is full width whatever its type.
     */
    public boolean isFullSpan(int position) {
        //固定的热门排行
        if (HomeListHelper.isFixedHourlyRank(getItem(position))) {
            return true;
        }

        int type = getItemViewType(position);
        return type == 2 || type == 3 || type == 4
                || type == 7 || type == 8 || type ==
                9 || type == 11 || type == -1;
    }

    /**
     * True only for a star item whose position equals the first position recorded for its group;
     * until setFirstPositions is called, every position answers false.
     */
    public boolean isGroupFirst(int position) {
        HomeListUiEntity entity = getItem(position);
        if (HomeListHelper.isStar(entity.getUiType()) && firstPositions != null && firstPositions.get(entity.getGroup(),
                -1) == position) {
            return true;
        }
        return false;
    }

    /**
     * Receives the clicks this adapter does not handle itself; while the listener field is null,
     * those clicks do nothing.
     */
    public static interface Callback {
        void onBannerClicked(PromotionEntity item, int position);

        void onRoomClicked(HomeRoom room, int position);

        void onMoreClicked();
    }

    /**
     * Clicks rejected by the ClickThrottle check are dropped before they reach the callback.
     */
    protected void onRoomClicked(HomeRoom room, int position) {
        if (!ClickThrottle.allowClickAfter300ms()) {
            return;
        }
        if (listener != null) {
            listener.onRoomClicked(room, position);
        }
    }

    public void setFirstPositions(SparseIntArray firstPositions) {
        this.firstPositions = firstPositions;
    }

    /**
     * A null list is ignored and keeps the current items, while an empty list clears them. The
     * entries are copied into the inherited items list, so later changes to the argument are not
     * seen.
     */
    public void setItems(List<HomeListUiEntity> homeListUiEntities) {
        if (homeListUiEntities == null) {
            return;
        }
        items.clear();
        if (!homeListUiEntities.isEmpty()) {
            items.addAll(homeListUiEntities);
        }
        notifyDataSetChanged();
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * On large screens the width is read again and every row is rebound; on other screens a
     * configuration change leaves the adapter untouched.
     */
    public void onConfigChanged(Configuration newConfig) {
        if (DisplayUtils.isLargeScreen()) {
            screenWidth = DisplayUtils.getCurrentScreenWidth(KGApplication.getContext());
            notifyDataSetChanged();
        }
    }

    public void refreshSkin() {
        for (SkinAware skinView : skinViews) {
            if (skinView != null) {
                skinView.updateSkin();
            }
        }
    }

    /**
     * Worked example: with a title at 5 and rooms of one group at 6 and 7, position 6 is first
     * because 5 is a title. Position 7 is first because 5 is a title and 6 shares its group.
     * Position 8 is not first. The group check reads getItem at both positions, so both must be
     * non-null.
     */
    public boolean isFirstInGroup(int position) {
        if (position > 0 && getItemViewType(position - 1) == 11) {
            return true;
        }
        if (position > 1 && getItemViewType(position - 2) == 11 && getItem(position - 1).getGroup() == getItem(position).getGroup()) {
            return true;
        }
        return false;
    }
}
