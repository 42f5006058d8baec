/*
 * Builds the flat row list for a personal karaoke page from three sections: the user's own works,
 * favourited works and recommended works. The update, append and empty-state methods only store
 * per-section entities and a title entity, and each of them then calls refreshItems. refreshItems
 * rebuilds the rows in a fixed order: the own section, the favourite section (or one loading row
 * in place of both), the recommendations, then the shared footer. Each entity carries a type code
 * that getItemViewType returns, and the constructor passes each code with an item view to
 * showIncomeTag; tapping an opus row refills a shared menu and opens a ListMoreDialog whose
 * choices go to the registered OpusMenuListener.
 */
package com.zaltatro.ktv.android.main.mine;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.zaltatro.common.R;
import com.zaltatro.common.dialog8.ListMoreDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.dto.sing.opus.OpusBaseInfo;
import com.zaltatro.dto.sing.opus.PBOpusInfo;
import com.zaltatro.dto.sing.opus.ZoneHomeOpusInfo;
import com.zaltatro.dto.sing.rank.LBSOpus;
import com.zaltatro.ktv.android.common.adapter.base.MultiTypeAdapter;
import com.zaltatro.ktv.android.common.helper.FragmentStartHelper;
import com.zaltatro.ktv.android.main.mine2.FavOpusItem;
import com.zaltatro.ktv.android.main.mine2.BlankViewItem;
import com.zaltatro.ktv.android.main.mine2.ExpandStateStore;
import com.zaltatro.ktv.android.main.mine2.LogoutItem;
import com.zaltatro.ktv.android.main.mine2.OpusListItem;
import com.zaltatro.ktv.android.main.mine2.StatisticsHelper;
import com.zaltatro.ktv.android.main.mine2.TitleItem;
import com.zaltatro.ktv.android.main.mine2.LoadMoreItem;
import com.zaltatro.ktv.android.main.mine2.EmptyTextItem;
import com.zaltatro.ktv.android.main.mine2.RecHeaderItem;
import com.zaltatro.ktv.android.main.mine2.RecOpusItem;
import com.zaltatro.ktv.android.main.mine2.ListFooterItem;
import com.zaltatro.ktv.android.main.entity.KtvMineListEntity;
import com.zaltatro.ktv.android.main.entity.KtvMineListTextEntity;
import com.zaltatro.ktv.android.main.entity.KtvMineListTitleEntity;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.ktv.framework.common.sign.CommonUtil;
import com.zaltatro.ktv.framework.common.sign.PreferenceUtil;
import com.zaltatro.ktv.statistics.EventTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KtvMineListAdapter extends MultiTypeAdapter<KtvMineListEntity> {

    /**
     * Entities for the user's own works, type 2, in load order; refreshItems shows them only while
     * title type 1 is expanded.
     */
    private List<KtvMineListEntity> myOpusItems = new ArrayList<>();
    /**
     * Favourite entities, type 3, shown only while title type 2 is expanded.
     */
    private List<KtvMineListEntity> favOpusItems = new ArrayList<>();
    /**
     * Recommended entities, type 7, at most six as kept by updateRecOpus; an empty list hides the
     * whole recommendation block including its header and footer.
     */
    private List<KtvMineListEntity> recOpusItems = new ArrayList<>();
    /**
     * Keyed by title type: 1 for own works, 2 for favourites. A missing key means that section is
     * not rendered at all, which is the state after clearItems.
     */
    private Map<Integer, KtvMineListEntity> titleEntities = new HashMap<>();

    /**
     * More rows (type 8) go under a section only when its title count exceeds the loaded item
     * count; appendMyOpus and appendFavOpus cast these without a null check, so the matching
     * update method must run first.
     */
    private KtvMineListEntity myMoreEntity;
    private KtvMineListEntity favMoreEntity;
    private KtvMineListEntity recHeaderEntity;
    private KtvMineListEntity recFooterEntity;
    /**
     * Empty-state rows, types 4 and 5, used when an expanded section has no items; they are kept
     * after a later non-empty update and are shown again only if the list becomes empty.
     */
    private KtvMineListEntity emptyEntity;
    private KtvMineListEntity favEmptyEntity;
    /**
     * Created once in the constructor and appended last on every rebuild.
     */
    private KtvMineListEntity footerEntity;
    /**
     * Replaced on each loading rebuild with a payload of 1 when there are no recommendations and 0
     * otherwise.
     */
    private KtvMineListEntity loadingEntity;

    /**
     * While true, refreshItems replaces both user sections with one loading row; recommendations
     * still follow it.
     */
    private boolean isLoading;

    private RecHeaderItem interestWorksView;
    private LoadMoreItem moreView;
    /**
     * One menu shared by every dialog; buildOpusMenu clears and refills it before each show.
     */
    private Menu popupMenu;
    private OpusMenuListener opusMenuListener;
    /**
     * Adapter of the dialog currently open; its dismiss listener sets this back to null.
     */
    private ListMoreDialog.ListMoreAdapter moreDialogParams;

    public interface OpusMenuListener {
        /**
         * Receives the chosen menu item, the view passed on by the dialog and the opus the dialog
         * was opened for; the section is not passed, only the item id differs, since delete is
         * added for own works and unfav for favourites.
         */
        void onMenuItemClick(MenuItem item, View moreBtnView, OpusBaseInfo opusBaseInfo);
    }

    public KtvMineListAdapter(final Context context) {
        super(context);
        OpusListItem mineOpusView = new OpusListItem(context);
        TitleItem mineTitleView = new TitleItem();
        FavOpusItem favOpusView = new FavOpusItem(context);
        interestWorksView = new RecHeaderItem();
        RecOpusItem recOpusView = new RecOpusItem(context);
        moreView = new LoadMoreItem(context);
        // Type 10 with an empty payload; built once and reused, so every rebuild ends with the
        // same footer instance.
        footerEntity = createEntity(10, "");

        mineTitleView.setListener(new TitleItem.TitleItemListener() {
            @Override
            public void onTitleClicked(KtvMineListTitleEntity titleEntity) {
                int titleType = titleEntity.titleType;
                // Flips the stored flag and persists it, then rebuilds so the section's rows
                // appear or disappear.
                setTitleExpanded(titleType, !titleEntity.isExpand);
                refreshItems();
            }

            @Override
            public void onCreateClicked() {
                EventTracker.trackEvent(context, "ktv_kugoux_myworks_tosing_click", "2");
                StatisticsHelper.reportEvent("K歌", "加号K歌");
                FragmentStartHelper.startFragment3("SongMainFragment", null);
            }

            @Override
            public void onManagerClicked(KtvMineListTitleEntity titleEntity) {
                if (titleEntity != null) {
                    int titleType = titleEntity.titleType;
                    // For the own-works title, opens the same screen as the create button.
                    if (titleType == 1) {
                        FragmentStartHelper.startFragment3("SongMainFragment", null);
                    } else if (titleType == 2) {

                    }
                }
            }
        });
        interestWorksView.setCloseListener(new RecHeaderItem.CloseListener() {
            @Override
            public void onClose() {
                EventTracker.trackClick(context, "ktv_kugoux_interestworks_closeclick");
                StatisticsHelper.reportEvent("K歌", "感兴趣的作品关闭按钮");
                // Closing records the time and drops the recommendations from the list.
                closeRecOpus();
            }
        });
        mineOpusView.setClickListener(new OpusListItem.OpusClickListener() {
            @Override
            public void onOpusInfoSelected(OpusBaseInfo opusBaseInfo) {
                // 1 marks own works: the menu gets a delete entry and the dialog gets the
                // own-works subtitle.
                showOpusMenu(opusBaseInfo, 1);
            }
        });
        favOpusView.setClickListener(new FavOpusItem.FavOpusClickListener() {
            @Override
            public void onOpusInfoSelected(OpusBaseInfo opusBaseInfo) {
                // 2 marks favourites: the menu gets an unfav entry instead of delete.
                showOpusMenu(opusBaseInfo, 2);
            }
        });
        // Pairs each entity type code with an item view; getItemViewType returns the entity's
        // type, so these codes must match those passed to createEntity. Types 4 and 5 each get a
        // separate EmptyTextItem.
        this.showIncomeTag(2, mineOpusView);
        this.showIncomeTag(1, mineTitleView);
        this.showIncomeTag(3, favOpusView);
        this.showIncomeTag(8, moreView);
        this.showIncomeTag(6, interestWorksView);
        this.showIncomeTag(7, recOpusView);
        this.showIncomeTag(10, new ListFooterItem());
        this.showIncomeTag(4, new EmptyTextItem(context));
        this.showIncomeTag(5, new EmptyTextItem(context));
        this.showIncomeTag(9, new LogoutItem(context));
        this.showIncomeTag(11, new BlankViewItem());
        // Built once here and refilled for each dialog by buildOpusMenu.
        popupMenu = DisplayUtils.createMenu(context);
    }

    public KtvMineListEntity getMyMoreEntity() {
        return myMoreEntity;
    }

    public KtvMineListEntity getFavMoreEntity() {
        return favMoreEntity;
    }

    /**
     * Forwards a more row's loading state to the shared LoadMoreItem without rebuilding the list.
     */
    public void updateMoreView(KtvMineListEntity moreEntity) {
        if (moreView != null) {
            moreView.updateLoadingState(moreEntity);
        }
    }

    /**
     * Only switches the recommendation header's title; whether that header shows depends on
     * recOpusItems.
     */
    public void setInterestWorksVisible(boolean isRecommend) {
        if (interestWorksView != null) {
            interestWorksView.setTitleByRecommend(isRecommend);
        }
    }

    /**
     * Clears the section lists and titles but not the more, empty, header or footer entities, and
     * does not rebuild; the next rebuild shows no section rows, only the footer and, while
     * loading, the loading row.
     */
    public void clearItems() {
        myOpusItems.clear();
        favOpusItems.clear();
        recOpusItems.clear();
        titleEntities.clear();
    }

    /**
     * Does nothing when the section has no title yet, so the expand state is then neither changed
     * nor persisted.
     */
    private void setTitleExpanded(int titleType, boolean isExpanded) {
        KtvMineListEntity titleEntity = titleEntities.get(titleType);
        if (titleEntity != null && titleEntity.entityObj != null) {
            ((KtvMineListTitleEntity)titleEntity.entityObj).isExpand = isExpanded;
            ExpandStateStore.updateExpandStatus(titleType, isExpanded);
        }
    }

    public List<KtvMineListEntity> getMyOpusItems() {
        // Returns the live list, not a copy, so callers that modify it change what the next
        // rebuild shows.
        return myOpusItems == null ? new ArrayList<>() : myOpusItems;
    }

    public List<KtvMineListEntity> getFavOpusItems() {
        return favOpusItems == null ? new ArrayList<>() : favOpusItems;
    }

    @Override
    public int getItemViewType(int position) {
        // The row's view type is the type code stored in its entity.
        KtvMineListEntity item = getItemAt(position);
        return item.type;
    }

    /**
     * Setting false only clears the flag; the loading row stays until a later call runs
     * refreshItems.
     */
    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
        if (isLoading) {
            // refreshItems overwrites this entity with its own short-mode payload, so the 0 here
            // is replaced.
            loadingEntity = createEntity(9, 0);
            refreshItems();
        }
    }

    public void updateMyOpus(List<ZoneHomeOpusInfo> opusInfos, int mineOpusCount) {
        List<KtvMineListEntity> infoEntities = new ArrayList<>();
        // Null entries are skipped, so fewer rows than list entries can result.
        for (ZoneHomeOpusInfo info : opusInfos) {
            if (info == null) {
                continue;
            }

            KtvMineListEntity infoEntity = createEntity(2, info);
            infoEntities.add(infoEntity);
        }
        // Cleared before refilling, so this replaces the loaded works; appendMyOpus adds a page
        // instead.
        myOpusItems.clear();

        KtvMineListTitleEntity titleEntityObj = new KtvMineListTitleEntity();
        // Reads the persisted expand state so a reload keeps the user's choice.
        titleEntityObj.isExpand = ExpandStateStore.isExpanded(1);
        titleEntityObj.titleType = 1;
        titleEntityObj.title = "我的K歌作品";
        titleEntityObj.isValid = true;
        // Stored as text; refreshItems parses it to choose between the more row and a spacer.
        titleEntityObj.num = String.valueOf(mineOpusCount);
        KtvMineListEntity titleEntity = createEntity(1, titleEntityObj);
        titleEntities.put(1, titleEntity);

        myOpusItems.addAll(infoEntities);

        KtvMineListTextEntity textEntityObj = new KtvMineListTextEntity();
        textEntityObj.textType = 1;
        textEntityObj.content = "查看更多";
        // A new more entity on each update; text type 1 identifies the own-works section.
        myMoreEntity = createEntity(8, textEntityObj);
        refreshItems();
    }

    /**
     * Needs updateMyOpus to have run first, since it dereferences myMoreEntity; the title count is
     * unchanged, so the more row shows until the loaded items reach it.
     */
    public void appendMyOpus(List<ZoneHomeOpusInfo> infos) {
        List<KtvMineListEntity> infoEntities = new ArrayList<>();
        for (ZoneHomeOpusInfo info : infos) {
            if (info == null) {
                continue;
            }
            KtvMineListEntity infoEntity = createEntity(2, info);
            infoEntities.add(infoEntity);
        }
        myOpusItems.addAll(infoEntities);

        KtvMineListTextEntity moreTextEntity = (KtvMineListTextEntity)myMoreEntity.entityObj;
        // Resets the more row text to its default label on the same entity instance.
        moreTextEntity.content = "查看更多";
        refreshItems();
    }

    /**
     * Clearing myOpusItems makes an expanded section show emptyEntity instead of rows;
     * myMoreEntity is left as it was.
     */
    public void setMyOpusEmpty() {
        KtvMineListTitleEntity titleEntityObj = new KtvMineListTitleEntity();
        titleEntityObj.isExpand = ExpandStateStore.isExpanded(1);
        titleEntityObj.titleType = 1;
        titleEntityObj.title = "我的K歌作品";
        titleEntityObj.num = "";
        titleEntityObj.isValid = true;
        KtvMineListEntity titleEntity = createEntity(1, titleEntityObj);
        titleEntities.put(1, titleEntity);

        emptyEntity = createEntity(4, "opusEmpty");
        myOpusItems.clear();
        refreshItems();
    }

    /**
     * Same flow as updateMyOpus for favourites: type 3 rows under title type 2, with a 12dp spacer
     * instead of 2dp when everything is loaded.
     */
    public void updateFavOpus(List<LBSOpus> opusList, int favOpusCount) {
        List<KtvMineListEntity> infoEntities = new ArrayList<>();
        for (LBSOpus info : opusList) {
            if (info == null) {
                continue;
            }
            KtvMineListEntity infoEntity = createEntity(3, info);
            infoEntities.add(infoEntity);
        }
        favOpusItems.clear();

        KtvMineListTitleEntity titleEntityObj = new KtvMineListTitleEntity();
        titleEntityObj.isExpand = ExpandStateStore.isExpanded(2);
        titleEntityObj.titleType = 2;
        titleEntityObj.title = "我收藏的作品";
        titleEntityObj.isValid = true;
        titleEntityObj.num = String.valueOf(favOpusCount);
        KtvMineListEntity titleEntity = createEntity(1, titleEntityObj);
        titleEntities.put(2, titleEntity);

        favOpusItems.addAll(infoEntities);

        KtvMineListTextEntity textEntityObj = new KtvMineListTextEntity();
        textEntityObj.textType = 2;
        textEntityObj.content = "查看更多";
        favMoreEntity = createEntity(8, textEntityObj);
        refreshItems();
    }

    /**
     * Requires updateFavOpus first, as favMoreEntity is cast without a null check.
     */
    public void appendFavOpus(List<LBSOpus> opusList) {
        List<KtvMineListEntity> infoEntities = new ArrayList<>();
        for (LBSOpus info : opusList) {
            if (info == null) {
                continue;
            }
            KtvMineListEntity infoEntity = createEntity(3, info);
            infoEntities.add(infoEntity);
        }
        favOpusItems.addAll(infoEntities);

        KtvMineListTextEntity moreTextEntity = (KtvMineListTextEntity)favMoreEntity.entityObj;
        moreTextEntity.content = "查看更多";
        refreshItems();
    }

    /**
     * Mirrors setMyOpusEmpty for favourites, using the type-5 empty row.
     */
    public void setFavEmpty() {
        KtvMineListTitleEntity titleEntityObj = new KtvMineListTitleEntity();
        titleEntityObj.isExpand = ExpandStateStore.isExpanded(2);
        titleEntityObj.titleType = 2;
        titleEntityObj.title = "我收藏的作品";
        titleEntityObj.num = "";
        titleEntityObj.isValid = true;
        KtvMineListEntity titleEntity = createEntity(1, titleEntityObj);
        titleEntities.put(2, titleEntity);
        favEmptyEntity = createEntity(5, "");
        favOpusItems.clear();
        refreshItems();
    }

    /**
     * Keeps the first six non-null entries; index counts only kept entries, so for a, null, b the
     * indices are 0 and 1. Later entries are still iterated but ignored.
     */
    public void updateRecOpus(List<PBOpusInfo> opusInfoList) {
        List<KtvMineListEntity> recOpus = new ArrayList<>();
        int index = 0;
        for (PBOpusInfo info : opusInfoList) {
            if (info == null) {
                continue;
            }

            if (index < 6) {
                KtvMineListEntity infoEntity = createIndexedEntity(7, info, index);
                recOpus.add(infoEntity);
                index++;
            }
        }
        recOpusItems.clear();
        recOpusItems.addAll(recOpus);
        // Header and footer are recreated each time and shown only when at least one entry was
        // kept.
        recHeaderEntity = createEntity(6, "recHeader");
        KtvMineListTextEntity textEntityObj = new KtvMineListTextEntity();
        textEntityObj.textType = 3;
        textEntityObj.content = "发现更多精彩内容";
        // Text type 3 marks the recommendation footer; it shares type 8 with the more rows and so
        // the same LoadMoreItem.
        recFooterEntity = createEntity(8, textEntityObj);

        refreshItems();
    }

    //关闭推荐作品列表
    private void closeRecOpus() {
        // The close time is stored per user id under a fixed key prefix.
        PreferenceUtil.putLong("key_mine_ktv_rec_opuslist_close_time" + UserPrefs.getValidUserId(), System.currentTimeMillis());
        this.items.remove(recOpusItems);
        // An empty recOpusItems makes refreshItems skip the header, entries and footer.
        recOpusItems.clear();
        refreshItems();
    }

    /**
     * Plain entity with the default index; used for every row type except recommendations.
     */
    private KtvMineListEntity createEntity(int type, Object entityObj) {
        KtvMineListEntity infoEntity = new KtvMineListEntity();
        infoEntity.type = type;
        infoEntity.entityObj = entityObj;
        return infoEntity;
    }

    /**
     * Adds the entry's position inside the recommendation block.
     */
    private KtvMineListEntity createIndexedEntity(int type, Object entityObj, int index) {
        KtvMineListEntity infoEntity = new KtvMineListEntity();
        infoEntity.type = type;
        infoEntity.entityObj = entityObj;
        infoEntity.index = index;
        return infoEntity;
    }

    /**
     * Rebuilds the whole row list from section state on every call rather than patching it;
     * entities are reused, so a title's isExpand flag survives rebuilds.
     */
    private void refreshItems() {
        if (DebugLog.enabled) {
            DebugLog.log("KtvMineListAdapter", "onDataChange");
        }

        clearList();
        // items belongs to the base adapter and may be null before the first rebuild.
        if (items == null) {
            items = new ArrayList<>();
        }

        if (!isLoading) {
            // Ends up true only when the own-works title exists and is collapsed; the favourite
            // title receives it below.
            boolean lastItemIsListTitle = false;
            //我的K歌作品
            KtvMineListEntity mineTitleEntity = titleEntities.get(1);
            if (mineTitleEntity != null && mineTitleEntity.entityObj != null) {
                KtvMineListTitleEntity mineTitleEntityObj = (KtvMineListTitleEntity)mineTitleEntity.entityObj;
                if (DebugLog.enabled) {
                    DebugLog.log("KtvMineListAdapter","onDataChange MINE_OPUS_LIST:  isValid: " + mineTitleEntityObj.isValid + " isExpand: " + mineTitleEntityObj.isExpand);
                }
                items.add(mineTitleEntity);

                // A collapsed section contributes only its title row.
                if (mineTitleEntityObj.isExpand) {
                    if (CollectionUtils.isNotEmpty(myOpusItems)) {
                        items.addAll(myOpusItems);
                        // Title count against loaded rows: 25 and 20 appends the more row, while
                        // 20 and 20 appends a 2dp blank spacer instead.
                        int mineCount = CommonUtil.parseIntOrDefault(mineTitleEntityObj.num, 0);
                        if (mineCount > myOpusItems.size()) {
                            if (myMoreEntity != null) {
                                items.add(myMoreEntity);
                            }
                        } else {
                            KtvMineListEntity blankEntity = createEntity(11, DisplayUtil.dpToPx(context, 2.0F));
                            items.add(blankEntity);
                        }
                    } else {
                        if (emptyEntity != null) {
                            items.add(emptyEntity);
                        }
                    }
                }
                lastItemIsListTitle = !mineTitleEntityObj.isExpand;
            }

            //我收藏的作品
            KtvMineListEntity favTitleEntity = titleEntities.get(2);
            if (favTitleEntity != null && favTitleEntity.entityObj != null) {
                items.add(favTitleEntity);
                KtvMineListTitleEntity favTitleEntityObj = (KtvMineListTitleEntity)favTitleEntity.entityObj;
                // Set on every rebuild so the favourite title knows whether the row above it is
                // the collapsed own-works title.
                favTitleEntityObj.lastItemIsListTitle = lastItemIsListTitle;
                boolean favExpand = favTitleEntityObj.isExpand;
                if (DebugLog.enabled) {
                    DebugLog.log("KtvMineListAdapter","onDataChange MINE_FAV_LIST:  isExpand: " + favTitleEntityObj.isExpand);
                }
                if (favExpand) {
                    if (CollectionUtils.isNotEmpty(favOpusItems)) {
                        items.addAll(favOpusItems);
                        int favCount = CommonUtil.parseIntOrDefault(favTitleEntityObj.num, 0);
                        if (favCount > favOpusItems.size()) {
                            if (favMoreEntity != null) {
                                items.add(favMoreEntity);
                            }
                        } else {
                            // 12dp spacer under a fully loaded favourites section, against 2dp
                            // under own works.
                            KtvMineListEntity blankEntity = createEntity(11, DisplayUtil.dpToPx(context, 12.0F));
                            items.add(blankEntity);
                        }
                    } else {
                        if (favEmptyEntity != null) {
                            items.add(favEmptyEntity);
                        }
                    }
                }
            }
        } else {
            // Loading replaces both user sections with a single row whose payload is 1 when no
            // recommendations follow and 0 otherwise.
            boolean shortMode = CollectionUtils.isEmpty(recOpusItems);
            loadingEntity = createEntity(9, shortMode ? 1 : 0);
            items.add(loadingEntity);
        }

        // Recommendations come after the user sections or the loading row, in both modes.
        if (CollectionUtils.isNotEmpty(recOpusItems)) {
            items.add(recHeaderEntity);
            items.addAll(recOpusItems);
            items.add(recFooterEntity);
        }

        // Footer goes through append, after all other rows.
        append(footerEntity);
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    public void setOpusMenuListener(OpusMenuListener opusMenuListener) {
        this.opusMenuListener = opusMenuListener;
    }

    /**
     * Drops the click when no listener is set.
     */
    private void dispatchMenuClick(MenuItem item, View moreBtnView, OpusBaseInfo opusBaseInfo) {
        if (opusMenuListener != null) {
            opusMenuListener.onMenuItemClick(item, moreBtnView, opusBaseInfo);
        }
    }

    /**
     * Order matters: the menu must be refilled before showMoreDialog hands it to the dialog
     * adapter.
     */
    private void showOpusMenu(OpusBaseInfo opusBaseInfo, int itemType) {
        this.buildOpusMenu(itemType);
        this.showMoreDialog(opusBaseInfo, itemType);
    }

    private void buildOpusMenu(int itemType) {
        // Cleared first because one menu serves both sections; share and download are common, and
        // delete or unfav depends on itemType.
        popupMenu.clear();
        popupMenu.add(0, R.id.pop_rightmenu_shareto, 0, R.string.pop_rightmenu_share).setIcon(R.drawable.audio_list_item_rightmenu_share);
        popupMenu.add(0, R.id.pop_rightmenu_download, 0, R.string.pop_rightmenu_download).setIcon(R.drawable.audio_list_item_rightmenu_down);
        if (itemType == 1) {
            popupMenu.add(0, R.id.pop_rightmenu_delete, 0, R.string.pop_rightmenu_delete).setIcon(R.drawable.audio_list_item_rightmenu_delete);
        } else if (itemType == 2) {
            popupMenu.add(0, R.id.pop_rightmenu_unfav, 0, R.string.pop_rightmenu_cancel_fav).setIcon(R.drawable.ktv_list_item_rightmenu_unfav);
        }
    }

    private void showMoreDialog(final OpusBaseInfo opusBaseInfo, int itemType) {
        // The listener captures this opusBaseInfo, so each dialog reports clicks for the opus it
        // was opened with.
        moreDialogParams = new ListMoreDialog.ListMoreAdapter(new ListMoreDialog.MenuItemClickListener(){
            @Override
            public void onItemClick3(MenuItem item, View moreButtonView) {
                dispatchMenuClick(item, moreButtonView, opusBaseInfo);
            }

        });

        ListMoreDialog.ListMoreAdapter moreAdapter = moreDialogParams;
        if (moreAdapter != null) {
            moreAdapter.setMenu(popupMenu);
            moreAdapter.notifyDataSetChanged();
        }

        ListMoreDialog dialog = new ListMoreDialog(context, moreDialogParams);
        // Title is the opus name; the subtitle depends on the section, and any other itemType
        // leaves it unset.
        dialog.setTitleText(opusBaseInfo.getOpusName());
        if (itemType == 1) {
            dialog.setSubTitleText("K歌作品");
        } else if (itemType == 2) {
            dialog.setSubTitleText("收藏作品");
        }
        dialog.show();
        // Registered after show; on dismiss the field is cleared so the closed dialog's adapter is
        // no longer held.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
            @Override
            public void onDismiss(DialogInterface dialog) {
                moreDialogParams = null;
            }
        });
    }
}
