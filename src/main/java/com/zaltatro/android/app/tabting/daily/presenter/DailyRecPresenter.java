/*
 * Builds the daily recommendation page off the main thread, then fills in play counts for the
 * cards it shows. loadDailyData runs buildDailyData on the io scheduler. That build stamps the
 * header with today's date, an optional previous-visit day and cover urls, then lays out two rows
 * of three cards from recommended play lists, with cached discovery entries spliced in at their
 * fixed positions, or placeholders when no cards come back. The page reaches the caller's
 * DailyCallback on the main thread. When showDailyData receives such a page, it gathers the
 * countable cards, loads or reuses their play counts through a shared PlayCountCache, and notifies
 * the OnDataLoadedListener once fresh counts are applied.
 */
package com.zaltatro.android.app.tabting.daily.presenter;

import android.text.TextUtils;

import com.zaltatro.android.app.tabting.x.DailyUtil;
import com.zaltatro.android.app.tabting.adapter.RecDataItem;
import com.zaltatro.android.app.tabting.xrec.data.TabtingPageData;
import com.zaltatro.android.app.tabting.xrec.data.item.DiscoveryRecEntity;
import com.zaltatro.android.app.tabting.xrec.data.item.FeedCardGroup;
import com.zaltatro.android.app.tabting.xrec.data.item.RecDailyRecEntity;
import com.zaltatro.android.app.tabting.xrec.data.item.RecItem;
import com.zaltatro.android.app.tabting.xrec.data.item.RecPlayListEntity;
import com.zaltatro.android.app.tabting.recommend.special.CoverManager;
import com.zaltatro.android.app.tabting.recommend.special.GuessSpecialRecManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.launcher.CalendarDay;
import com.zaltatro.android.mv.MvCategoryData;
import com.zaltatro.android.netmusic.discovery.CategorySpecialResult;
import com.zaltatro.android.netmusic.discovery.special.PlayCountCache;
import com.zaltatro.android.netmusic.discovery.util.SpecialCategoryManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.setting.comment.SettingPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DailyRecPresenter extends BaseDailyPresenter {

    /**
     * Notified only when a fresh play-count load in showDailyData completes; cached pages do not
     * call it.
     */
    private OnDataLoadedListener listener;
    /**
     * Created lazily on the first non-cached showDailyData and reused afterwards, so a cached
     * showDailyData applies counts only if an earlier load has created it.
     */
    private PlayCountCache playCountCache;

    public DailyRecPresenter(DelegateFragment delegateFragment) {
        super(delegateFragment);
    }

    public void setOnDataLoadedListener(OnDataLoadedListener listener) {
        this.listener = listener;
    }

    public interface OnDataLoadedListener {
        void onLoaded();
    }

    /**
     * The callback receives the result on the main thread; a null callback is allowed and simply
     * drops the built page.
     */
    public void loadDailyData(final DailyCallback callback, boolean clickServe) {
        loadInBackground(callback, clickServe);
    }

    /**
     * Each call starts its own one-shot pipeline whose subscription is not kept, so overlapping
     * calls each build and deliver a separate page.
     */
    private void loadInBackground(final DailyCallback callback, boolean clickServe) {
        // builds the data on the io scheduler and delivers it on the main thread
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, RecDataItem>() {
                    @Override
                    public RecDataItem call(String value) {
                        return buildDailyData(clickServe);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RecDataItem>() {
                    @Override
                    public void call(RecDataItem recDataItem) {
                        deliver(recDataItem);
                    }

                    private void deliver(RecDataItem recDataItem) {
                        if (callback != null) {
                            callback.onDailyDataLoaded(recDataItem);
                        }
                    }
                });

    }

    @Override
    public void showDailyData(RecDataItem data, boolean isCache) {
        // Only TabtingPageData pages are handled; both rows are scanned and every card passing
        // shouldShow is cast to a play-count item, so placeholders and other item types never
        // reach the cache.
        if (data instanceof TabtingPageData) {
            TabtingPageData pageData = (TabtingPageData) data;
            List<PlayCountCache.CountItem> countItems = new ArrayList<>();
            List<RecItem> recItems = pageData.items;
            List<RecItem> recItems2 = pageData.extraItems;
            if (recItems != null) {
                for (int index = 0; index < recItems.size(); index++) {
                    RecItem item = recItems.get(index);
                    if (shouldShow(item)) {
                        countItems.add((PlayCountCache.CountItem) item);
                    }
                }
            }
            if (recItems2 != null) {
                for (int index = 0; index < recItems2.size(); index++) {
                    RecItem item = recItems2.get(index);
                    if (shouldShow(item)) {
                        countItems.add((PlayCountCache.CountItem) item);
                    }
                }
            }
            // With no countable cards, nothing is loaded or applied and the listener is not
            // called.
            if (countItems.size() <= 0) {
                return;
            }
            // A cached page reuses counts already held in playCountCache without a new load; a
            // fresh page clears the old counts first so they are not applied to the new cards.
            if (isCache) {
                if (playCountCache != null) {
                    playCountCache.applyCountItems(countItems);
                }
            } else {
                if (playCountCache == null) {
                    playCountCache = new PlayCountCache();
                } else {
                    playCountCache.clearCache();
                }
                playCountCache.loadCountItems(countItems, new PlayCountCache.Callback() {
                    @Override
                    public void onComplete() {
                        // countItems is captured by this callback, so counts are written to
                        // exactly the cards gathered above before the listener is told.
                        playCountCache.applyCountItems(countItems);
                        if (listener != null) {
                            listener.onLoaded();
                        }
                    }
                });
            }
        }
    }

    /**
     * Play lists count only with item type 1 and when they are not placeholders from
     * createPlaceholderItem; discovery entries count only with item type 4.
     */
    private boolean shouldShow(RecItem item) {
        boolean result = false;
        if (item instanceof RecPlayListEntity) {
            if ((item.getItemType() == 1) && !((RecPlayListEntity) item).isDefaultEntity) {
                result = true;
            }
        }
        if (item instanceof DiscoveryRecEntity) {
            if (item.getItemType() == 4) {
                result = true;
            }
        }
        return result;
    }

    private RecDataItem buildDailyData(boolean clickServe) {
        TabtingPageData data = new TabtingPageData();
        data.header = new TabtingPageData.PageHeader();
        data.items = new ArrayList<>();
        RecDailyRecEntity bean = new RecDailyRecEntity();
        bean.clickServe = clickServe;
        fillHeader(bean, data.header);
        List<DiscoveryRecEntity> entityList = GuessSpecialRecManager.getInstance().getPlayListCache();
        // Six slots in total, two rows of three; slots already claimed by cached discovery entries
        // are taken out of the card request, so two cached entries leave a request for 4 cards.
        int maxCount = 3 * 2 - entityList.size();
        FeedCardGroup cardGroup;
        // A click-served build on a blocked channel takes the manager's card list without the
        // count limit.
        if (clickServe && GuessSpecialRecManager.isBlockedChannel()) {
            cardGroup = GuessSpecialRecManager.getInstance().getRecSpecialList();
        } else {
            cardGroup = GuessSpecialRecManager.getInstance().getRecSpecial(maxCount);
        }
        data.hasMore = cardGroup.isExpanded();
        List<CategorySpecialResult.SpecialItem> resultList = cardGroup.getCards();
        // An empty card list is still laid out when maxCount is 0, that is when six cached entries
        // fill every slot: fillSections then leaves two empty rows and arrangeItems inserts all
        // six entries.
        if (resultList != null && (!resultList.isEmpty() || maxCount == 0)) {
            fillSections(resultList, data);
            // When the cards fill exactly the remaining slots, the entity list captured before the
            // request is used; otherwise the play-list cache is read again. A maxCount of 6 means
            // no cached entries existed at the start, so that case re-reads the cache too.
            if (resultList.size() == maxCount && maxCount != 3 * 2) {
                arrangeItems(data, entityList);
            } else {
                arrangeItems(data, GuessSpecialRecManager.getInstance().getPlayListCache());
            }
        } else {
            // no cards: fill both rows with placeholders
            for (int deftCount = 0; deftCount < 3; deftCount++) {
                data.items.add(createPlaceholderItem());
            }
            data.extraItems = new ArrayList<>();
            for (int deftCount = 0; deftCount < 3; deftCount++) {
                data.extraItems.add(createPlaceholderItem());
            }
        }
        return data;
    }

    private void arrangeItems(TabtingPageData result, List<DiscoveryRecEntity> entityList) {
        if (entityList == null) {
            return;
        }
        // Sorting by ascending position, in place on the given list, makes each insertion see rows
        // already shifted by earlier ones, so a position keeps its meaning across both rows.
        Collections.sort(entityList, new Comparator<DiscoveryRecEntity>() {
            @Override
            public int compare(DiscoveryRecEntity o1, DiscoveryRecEntity o2) {
                if (o1.getPos() == o2.getPos()) {
                    return 0;
                }
                return o1.getPos() < o2.getPos() ? -1 : 1;
            }
        });
        // positions are 1-based: 1..3 go into the first row, 4..6 into the second
        for (DiscoveryRecEntity entity : entityList) {
            // Entries that are not playable or have a position of 0 or below are skipped; a
            // position past the current end of its row is skipped rather than padded.
            if (entity != null && entity.isPlayable()) {
                if (entity.getPos() > 0) {
                    int pos = entity.getPos() - 1;
                    if (pos < 3 && result.items != null) {
                        if (pos <= result.items.size()) {
                            // Inserting into the first row can push it past three, so its last
                            // card moves to the head of the second row. Example: rows [A,B,C] and
                            // [D,E,F] with an entry X at position 2 become [A,X,B] and [C,D,E,F].
                            result.items.add(pos, entity);
                            if (result.items.size() > 3) {
                                result.extraItems.add(0, result.items.remove(result.items.size() - 1));
                            }
                        }
                    } else if (pos < 3 * 2 && result.extraItems != null) {
                        // Positions 4 to 6 map to indexes 0 to 2 of the second row.
                        pos = pos - 3;
                        if (pos <= result.extraItems.size()) {
                            result.extraItems.add(pos, entity);
                        }
                    }
                }
            }
        }
        // trim each row to three items and release the ids of dropped play lists
        while (result.items.size() > 3) {
            RecItem item = result.items.remove(result.items.size() - 1);
            if (item instanceof RecPlayListEntity) {
                // In the example above, F is the card removed by the second loop, and a play list
                // dropped this way has its display id passed to removeHasShowSpecialId with true.
                GuessSpecialRecManager.getInstance().removeHasShowSpecialId(((RecPlayListEntity) item).getDisplayId(), true);
            }
        }
        while (result.extraItems.size() > 3) {
            RecItem item = result.extraItems.remove(result.extraItems.size() - 1);
            if (item instanceof RecPlayListEntity) {
                GuessSpecialRecManager.getInstance().removeHasShowSpecialId(((RecPlayListEntity) item).getDisplayId(), true);
            }
        }
    }

    /**
     * Every card is converted and split so the first three go into items and the rest into
     * extraItems. splitIntoGroups always returns two groups, so extraItems is always replaced,
     * possibly by an empty list, and may hold more than three until arrangeItems trims it.
     */
    private void fillSections(final List<CategorySpecialResult.SpecialItem> cardList,
                              TabtingPageData data) {
        if (cardList != null) {
            List<RecItem> converted = new ArrayList<>();
            for (CategorySpecialResult.SpecialItem card : cardList) {
                RecItem item = convertToItem(card);
                converted.add(item);
            }
            List<List<RecItem>> groupList = splitIntoGroups(converted);
            if (groupList != null && !groupList.isEmpty()) {
                data.items.addAll(groupList.get(0));
                if (groupList.size() > 1) {
                    data.extraItems = groupList.get(1);
                }
            }
        }
    }

    private void fillHeader(RecDailyRecEntity serverData,
                            TabtingPageData.PageHeader dailyInfo) {
        fillDailyDate(serverData, dailyInfo);
    }

    /**
     * Copies the card's fields onto a new play-list item and records its special id with DailyUtil
     * on every call. When the card has tags, the category comes from pickRandomCategory, falling
     * back to the first tag when that returns null.
     */
    public static RecPlayListEntity convertToItem(CategorySpecialResult.SpecialItem it) {
        RecPlayListEntity item = new RecPlayListEntity();
        item.playListCover = it.imgUrl;
        item.playListName = it.name;
        item.playCount = it.playCount;
        item.specialId = it.id;
        item.suid = it.suid;
        item.author = it.userName;
        item.recReason = it.show;
        item.globalCollectionId = it.globalCollectionId;
        item.isMulti = it.isMulti;
        item.perCount = it.perCount;
        item.specialTag = it.getSpecialTagValue();
        item.extraTag = it.extraTag;
        item.setExpContent(it.getExpContent());
        item.picUrl = it.picUrl;
        DailyUtil.recordSpecialId(String.valueOf(item.specialId));
        if (it.tags != null && !it.tags.isEmpty()) {
            MvCategoryData.CategoryTag categoryTag =
                    SpecialCategoryManager.getInstance().pickRandomCategory(it.tags);
            if (categoryTag == null) {
                categoryTag = it.tags.get(0);
            }
            // The first tag itself may be null, in which case the type name and id stay unset.
            if (categoryTag != null) {
                item.playListType = categoryTag.name;
                item.playListTypeId = categoryTag.id;
            }
        }
        return item;
    }

    /**
     * Placeholders carry no content; the isDefaultEntity flag keeps them out of play-count loading
     * in shouldShow.
     */
    private RecPlayListEntity createPlaceholderItem() {
        RecPlayListEntity item = new RecPlayListEntity();
        item.isDefaultEntity = true;
        return item;
    }

    private void fillDailyDate(RecDailyRecEntity resp, TabtingPageData.PageHeader dailyInfo) {
        Calendar curCal = CalendarDay.getInstance().getCalendar();
        dailyInfo.tag = DateUtils2.formatDate(curCal);
        int currentDay = curCal.get(Calendar.DAY_OF_MONTH);
        // The title is the day of month padded to two digits, so the 7th gives "07".
        dailyInfo.title = String.format("%02d", currentDay);
        dailyInfo.url = DateUtils2.formatLunar(curCal);
        if (DebugLog.enabled) {
            DebugLog.log("DateView", "handleRecDailyDataForDate dailyInfo.day: " + dailyInfo.title
                    + " dailyInfo.preDay: " + dailyInfo.subtitle);
        }
        // show the previous day only if the last visit was on another date
        long lastTime = SettingPreferences.getInstance().getRecDailyRecPreTime();
        // The previous-visit day is shown only for builds that are not click-served and have a
        // stored time. It is set when the day of month differs, or when it matches but the month
        // or year differ: a last visit on the 5th of the previous month, built on the 5th, still
        // gives subtitle "05".
        if (lastTime > 0 && !resp.clickServe) {
            Calendar preCal = Calendar.getInstance();
            preCal.setTimeInMillis(lastTime);
            int preDay = preCal.get(Calendar.DAY_OF_MONTH);
            if (preDay != currentDay) {
                dailyInfo.subtitle = String.format("%02d", preDay);
            } else {
                int curMonth = curCal.get(Calendar.MONTH);
                int preMonth = preCal.get(Calendar.MONTH);
                int curYear = curCal.get(Calendar.YEAR);
                int preYear = preCal.get(Calendar.YEAR);
                if (curMonth != preMonth || curYear != preYear) {
                    dailyInfo.subtitle = String.format("%02d", preDay);
                }
            }
        }
        resp.defaultCover = CoverManager.getInstance().getDefaultCover();
        // Without storage permission only the default cover is set, and the last cover, cover and
        // video urls keep the values the new entity started with.
        if (PermissionHandler.hasStoragePermission(KGCommonApplication.getContext())) {
            resp.lastCoverUrl = CoverManager.getInstance().getLastCoverUrl();
            resp.coverUrl = CoverManager.getInstance().getCoverUrl();
            resp.videoUrl = CoverManager.getInstance().getVideoUrl();
        }
        if (!TextUtils.isEmpty(resp.coverUrl)) {
            // The drawable request passes whether a video url is present, and the cover url is
            // then stored through saveCoverUrl.
            resp.coverDrawable = CoverManager.getInstance().getCoverDrawable(!TextUtils.isEmpty(resp.videoUrl));
            CoverManager.getInstance().saveCoverUrl(resp.coverUrl);
        }
        if (DebugLog.enabled) {
            DebugLog.log("RecCover", "handleRecDailyDataForDate coverUrl: " + resp.coverUrl
                    + " videoUrl: " + resp.videoUrl);
        }
        // Saving the current time last means this build compared against the prior visit and the
        // next build compares against this one; it is written even for click-served builds that
        // skipped the comparison.
        SettingPreferences.getInstance().setRecDailyRecPreTime(System.currentTimeMillis());
    }

    /**
     * Splits by index: the first three items go to the first group and all others to the second.
     * It always returns exactly two lists, either of which may be empty; five items give groups of
     * 3 and 2.
     */
    public List<List<RecItem>> splitIntoGroups(List<RecItem> sourceData) {
        List<RecItem> group1 = new ArrayList<>();
        List<RecItem> group2 = new ArrayList<>();
        for (int i = 0; i < sourceData.size(); i++) {
            RecItem section = sourceData.get(i);
            if (i < 3) {
                group1.add(section);
            } else {
                group2.add(section);
            }
        }
        List<List<RecItem>> result = new ArrayList<>();
        result.add(group1);
        result.add(group2);
        return result;
    }

}
