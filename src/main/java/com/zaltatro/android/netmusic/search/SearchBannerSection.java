/*
 * Builds and manages the banner area shown above search results. bind() clears the previous
 * banners, filters the presenter state for the current tab, and then picks one of three layouts: a
 * big singer card with up to two small banners, a horizontal scroll row, or a vertical stack. The
 * choice depends on the test-bucket flag, hasSpecialBanner and countBanners. buildBanners turns
 * each SongInfo3 into a row view through createBannerView, while some item types trace events,
 * cache a song, load a web banner, jump away or add an actor group instead. Built views are kept
 * in bannerViews so that skin and lifecycle calls reach them, and the paired reporters/songInfos
 * maps let lifecycle calls replay or finish live show reports and map clicks back to stored info.
 */
package com.zaltatro.android.netmusic.search;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.fanxing.live.KanLiveFragmentOut;
import com.zaltatro.android.app.player.toppop.TopPopReporter;
import com.zaltatro.android.app.player.toppop.TopPopSongInfo;
import com.zaltatro.android.concerts.protocol.SongConcertProtocol;
import com.zaltatro.android.netmusic.search.adapter.LiveRankAdapter;
import com.zaltatro.android.netmusic.search.banner.BannerHorizontalScrollView;
import com.zaltatro.android.netmusic.search.banner.BannerItemListener;
import com.zaltatro.android.netmusic.search.banner.BannerItemView;
import com.zaltatro.android.netmusic.search.banner.BannerUtils;
import com.zaltatro.android.netmusic.search.banner.BigImageSingerBannerView;
import com.zaltatro.android.netmusic.search.banner.RowAlbumBannerItemView;
import com.zaltatro.android.netmusic.search.banner.RowBannerItemView;
import com.zaltatro.android.netmusic.search.banner.RowConcertBannerItemView;
import com.zaltatro.android.netmusic.search.banner.RowCounterSignBannerItemView;
import com.zaltatro.android.netmusic.search.banner.RowDefaultBannerItemView;
import com.zaltatro.android.netmusic.search.banner.RowFunctionBannerItemView;
import com.zaltatro.android.netmusic.search.banner.RowMVBannerItemView;
import com.zaltatro.android.netmusic.search.banner.RowMiniAppBannerItemView;
import com.zaltatro.android.netmusic.search.banner.RowMoreLiveBannerItemView;
import com.zaltatro.android.netmusic.search.banner.RowProgramBannerItemView;
import com.zaltatro.android.netmusic.search.banner.RowProgramSongBannerItemView;
import com.zaltatro.android.netmusic.search.banner.RowRadioBannerItemView;
import com.zaltatro.android.netmusic.search.banner.RowRankBannerItemView;
import com.zaltatro.android.netmusic.search.banner.RowSingerBannerItemView;
import com.zaltatro.android.netmusic.search.banner.RowSpecialBannerItemView;
import com.zaltatro.android.netmusic.search.banner.RowTagBannerItemView;
import com.zaltatro.android.netmusic.search.banner.RowUserBannerItemView;
import com.zaltatro.android.netmusic.search.event.SearchJumpEvent;
import com.zaltatro.android.netmusic.search.exposure.SearchExposureChecker;
import com.zaltatro.android.netmusic.search.exposure.SearchReportHelper;
import com.zaltatro.android.netmusic.search.jump.SearchJumpManager;
import com.zaltatro.android.netmusic.search.model.SongHolder;
import com.zaltatro.android.netmusic.search.presenter.SearchBannerWebPresenter;
import com.zaltatro.android.netmusic.search.presenter.SearchPresenterState;
import com.zaltatro.android.netmusic.search.presenter.SearchRecommendPresenter;
import com.zaltatro.android.netmusic.search.presenter.SearchResultFilter;
import com.zaltatro.android.netmusic.search.trace.SearchTraceReporter;
import com.zaltatro.android.netmusic.search.widget.HighlightSkinTextView;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.share.countersign.entity.CounterSignBannerData;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.datacollect.view.KgDataRecylerView;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.enterproxy.LiveRoomType;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.router.LiveRoomEnterBuilder;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.netmusic.entity.ListResponse;
import com.zaltatro.framework.netmusic.entity.PlayStat;
import com.zaltatro.framework.netmusic.entity.SongInfo3;
import com.zaltatro.framework.netmusic.label.ItemTypeLabel;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.KeywordTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.SearchTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 搜索结果Banner展示模块
 */
public class SearchBannerSection {
    /**
     * Views attached by the most recent bind(). clearViews() calls expose() on each one and
     * empties the list, and the skin and lifecycle callbacks iterate over it.
     */
    private List<BannerItemView> bannerViews = new ArrayList<>();
    /**
     * Computed once in the constructor by isInTestBucket(). When it is false, bind() uses the
     * stacked layout whatever the banner count is.
     */
    private boolean testBucket;
    private SearchPageContract searchPage;
    private SearchMainFragment fragment;
    /**
     * Set only by the scroll layout and nulled by clearViews(), so refreshSkin() recolours it only
     * while that layout is the current one.
     */
    private TextView recommendTitle;
    /**
     * Starts false and is set by onPageSelected, where only position 0 makes it true. It gates
     * whether row listeners store and report live shows and whether startShowAll replays them.
     */
    private boolean visible;

    /**
     * Style values passed through buildBanners and the create methods into each row view's
     * constructor, telling the row which of the three containers it sits in.
     */
    private static final int DEFAULT_STACK_LAYOUT = 1;
    private static final int DEFAULT_SCROLL_LAYOUT = 2;
    private static final int DEFAULT_BIG_SINGER_LAYOUT = 3;

    public SearchBannerSection(SearchMainFragment fragment, SearchPageContract searchPage) {
        this.fragment = fragment;
        this.searchPage = searchPage;
        // Config and user id are read once here, so later changes to either do not move this
        // instance between layouts.
        this.testBucket = isInTestBucket();
    }

    /**
     * Entry point for a new result. clearViews runs first so outgoing views get their expose()
     * call and the stored live reports from the previous result are dropped before new ones are
     * made.
     */
    public void bind(SearchPresenterState bannerResult, String keyword, boolean dirpStagger) {
        clearViews();
        // Every later check, including the layout choice, uses the tab-filtered state and not the
        // raw bannerResult.
        SearchPresenterState state = SearchResultFilter.filter(bannerResult, searchPage.getTabId());
        PlayStat playStat = state.getSongList();
        if (testBucket) {
            // A qualifying singer item takes priority: the big singer layout is used and the
            // banner count is not computed at all.
            if(hasSpecialBanner(state)){
                addBigSingerBanner(keyword, dirpStagger, state, playStat);
                return;
            }
            int bannerSize = countBanners(state);
            // Example: two song rows plus a concert count as 3, which gives the scroll layout; one
            // row plus a countersign count as 2, which stays stacked.
            if (bannerSize > 2) {
                addScrollBanners(keyword, dirpStagger, state, playStat);
            } else {
                addStackedBanners(keyword, dirpStagger, state, playStat);
            }
        } else {
            addStackedBanners(keyword, dirpStagger, state, playStat);
        }
    }

    /**
     * 横向滚动展示多个Banner
     */
    private void addScrollBanners(String keyword, boolean dirpStagger, SearchPresenterState state,
            PlayStat playStat) {
        LinearLayout layout = new LinearLayout(fragment.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // "你可能感兴趣"标题
        recommendTitle = new TextView(fragment.getContext());
        // The size is given in pixels converted from 11dp, so the title scales with screen density
        // the same way as the margins below.
        recommendTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPx(fragment.getContext(), 11));
        recommendTitle.setText("你可能感兴趣");
        recommendTitle.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = DisplayUtils.dpToPx(fragment.getContext(), 15);
        layoutParams.topMargin = DisplayUtils.dpToPx(fragment.getContext(), 5);
        layoutParams.bottomMargin = DisplayUtils.dpToPx(fragment.getContext(), 5);
        layout.addView(recommendTitle, layoutParams);
        BannerHorizontalScrollView scrollView = new BannerHorizontalScrollView(fragment.getContext());
        scrollView.setHorizontalScrollBarEnabled(false);
        // In this layout exposure is reported from the scroll view's stop callback with only the
        // items it passes in. Their descriptions are joined with "#", so three items give "a#b#c"
        // in a single event.
        scrollView.setOnScrollStopBannerItemExpose(new BannerHorizontalScrollView.OnScrollStopListener() {
            @Override
            public void onItemsExposed(List<BannerItemView> bannerItemExposed) {
                //上报曝光
                if (bannerItemExposed != null && bannerItemExposed.size() > 0) {
                    StringBuilder exposeStr = new StringBuilder();
                    for (int i = 0; i < bannerItemExposed.size(); i++) {
                        exposeStr.append(bannerItemExposed.get(i).getBannerExposeDescStr());
                        if (i != bannerItemExposed.size() - 1) {
                            exposeStr.append("#");
                        }
                    }
                    reportBannerExpose(playStat, keyword, exposeStr.toString());
                }
            }
        });
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(scrollView, scrollParams);
        LinearLayout scrollInnerLayout = new LinearLayout(fragment.getContext());
        scrollInnerLayout.setOrientation(LinearLayout.HORIZONTAL);

        List<BannerItemView> bannerViewsList = new ArrayList<>();
        // This guard is repeated in every layout because buildBanners iterates getEvents() without
        // checking it. Empty or missing events add no song rows.
        if (playStat != null && playStat.getSize() != 0 && playStat.getEvents() != null && playStat.getEvents().size() > 0) {
            bannerViewsList.addAll(buildBanners(state.getSongList(), keyword, dirpStagger, DEFAULT_SCROLL_LAYOUT));
        }
        //演唱会
        SongConcertProtocol.ConcertInfo concertInfo = state.getConcertInfo();
        if (concertInfo != null && concertInfo.singers != null && concertInfo.singers.size() > 0) {
            // Concert and then countersign banners are appended after the song rows, so they
            // appear at the end of the row.
            bannerViewsList.add(createConcertBanner(state.getConcertInfo(), DEFAULT_SCROLL_LAYOUT));
        }
        //数签
        CounterSignBannerData signData = state.getCountersignInfo();
        if (signData != null && signData.getCount() > 0) {
            bannerViewsList.add(createCountersignBanner(signData, DEFAULT_SCROLL_LAYOUT));
        }
        if (bannerViewsList.size() > 0) {
            for (int i = 0; i < bannerViewsList.size(); i++) {
                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Only the first item gets a 10dp left margin, which insets the start of the row;
                // later items sit flush against each other.
                if (i == 0) {
                    layoutParams1.leftMargin = DisplayUtil.dpToPx(fragment.getContext(), 10);
                    layoutParams1.rightMargin = 0;
                } else {
                    layoutParams1.leftMargin = 0;
                    layoutParams1.rightMargin = 0;
                }
                scrollInnerLayout.addView(bannerViewsList.get(i), layoutParams1);
            }
            fragment.addIgnoredView2(layout);
            scrollView.addView(scrollInnerLayout);
            scrollView.notifyScrollStop();
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams2.bottomMargin = DisplayUtils.dpToPx(fragment.getContext(), 8);
            // Reached only when at least one banner was built. With none, neither the title nor
            // the scroll view is added to the container and the field list is unchanged.
            searchPage.getContainer().addView(layout, layoutParams2);
            bannerViews.addAll(bannerViewsList);
        }
    }


    /**
     * Same data sources as the scroll layout, stacked vertically. The local list shadows the
     * field, which is updated only at the end through this.bannerViews.
     */
    private void addStackedBanners(String keyword,
            boolean dirpStagger,
            SearchPresenterState state,
            PlayStat playStat) {

        LinearLayout layout = new LinearLayout(fragment.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);

        List<BannerItemView> bannerViews = new ArrayList<>();
        if (playStat != null && playStat.getSize() != 0 && playStat.getEvents() != null && playStat.getEvents().size() > 0) {
            bannerViews.addAll(buildBanners(state.getSongList(), keyword, dirpStagger, DEFAULT_STACK_LAYOUT));
        }

        //演唱会
        SongConcertProtocol.ConcertInfo concertInfo = state.getConcertInfo();
        if (concertInfo != null && concertInfo.singers != null && concertInfo.singers.size() > 0) {
            bannerViews.add(createConcertBanner(state.getConcertInfo(), DEFAULT_STACK_LAYOUT));
        }

        //数签
        CounterSignBannerData signData = state.getCountersignInfo();
        if (signData != null && signData.getCount() > 0) {
            bannerViews.add(createCountersignBanner(signData, DEFAULT_STACK_LAYOUT));
        }

        // All stacked rows are on screen together, so one expose event covering every row is sent
        // immediately after they are added.
        if (bannerViews.size() > 0) {
            //上报曝光
            StringBuilder exposeStr = new StringBuilder();
            for (int i = 0; i < bannerViews.size(); i++) {
                BannerItemView view = bannerViews.get(i);
                layout.addView(view);
                exposeStr.append(view.getBannerExposeDescStr());
                if (i != bannerViews.size() - 1) {
                    exposeStr.append("#");
                }

            }
            reportBannerExpose(playStat, keyword, exposeStr.toString());

            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams2.bottomMargin = DisplayUtils.dpToPx(fragment.getContext(), 8);
            searchPage.getContainer().addView(layout, layoutParams2);
            this.bannerViews.addAll(bannerViews);
        }
    }


    /**
     * 大图歌手模块，其下最多附带两个小Banner
     */
    private void addBigSingerBanner(String keyword,
                                   boolean dirpStagger,
                                   SearchPresenterState state,
                                   PlayStat playStat) {
        LinearLayout layout = new LinearLayout(fragment.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);

        // The big view is built from the whole playStat. getOtherInfoExcludeSinger gives the
        // remaining items, which feed the small banners below it.
        BannerItemView view = new BigImageSingerBannerView(fragment.getContext(), fragment,searchPage,playStat);
        PlayStat otherBannerPlyStat = ((BigImageSingerBannerView) view).getOtherInfoExcludeSinger();

        StringBuilder exposeStr = new StringBuilder();
        // The big banner's description goes first with a trailing "#". Each small banner adds its
        // own description plus "#", and the final "#" is trimmed before reporting.
        exposeStr.append(view.getBannerExposeDescStr()).append("#");

        List<BannerItemView> bannerViews = new ArrayList<>();
        if (otherBannerPlyStat != null && otherBannerPlyStat.getSize() != 0 && otherBannerPlyStat.getEvents() != null && otherBannerPlyStat.getEvents().size() > 0) {
            bannerViews.addAll(buildBanners(otherBannerPlyStat, keyword, dirpStagger, DEFAULT_BIG_SINGER_LAYOUT));
        }

        //演唱会
        SongConcertProtocol.ConcertInfo concertInfo = state.getConcertInfo();
        if (concertInfo != null && concertInfo.singers != null && concertInfo.singers.size() > 0) {
            bannerViews.add(createConcertBanner(state.getConcertInfo(), DEFAULT_BIG_SINGER_LAYOUT));
        }

        //数签
        CounterSignBannerData signData = state.getCountersignInfo();
        if (signData != null && signData.getCount() > 0) {
            bannerViews.add(createCountersignBanner(signData, DEFAULT_BIG_SINGER_LAYOUT));
        }
        // The small-banner area is made visible only when there is at least one candidate to place
        // in it.
        if(bannerViews.size() > 0){
            ((BigImageSingerBannerView) view).getLayoutSmallBanner().setVisibility(View.VISIBLE);
            for (int i = 0;i< bannerViews.size();i++){
                // Stops once two children are present. Order is song rows, then concert, then
                // countersign, so with one row, a concert and a countersign the countersign is
                // neither shown, exposed nor kept in this.bannerViews.
                if (((BigImageSingerBannerView) view).getLayoutSmallBanner().getChildCount() >= 2){
                    break;
                }
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // The second small banner gets a 10dp left margin as the gap after the first.
                if(i != 0){
                    layoutParams2.leftMargin = DisplayUtil.dpToPx(fragment.getContext(), 10);
                }
                ((BigImageSingerBannerView) view).addSmallBanner(bannerViews.get(i),
                       layoutParams2);
                this.bannerViews.add(bannerViews.get(i));
                exposeStr.append(bannerViews.get(i).getBannerExposeDescStr()).append("#");
            }
            // Example: "big#small1#" becomes "big#small1". The builder already holds at least the
            // big banner's text and "#", so the trim has something to remove.
            if (exposeStr.length() > 0) {
                exposeStr.deleteCharAt(exposeStr.length() - 1);
            }
            // The expose event is sent only inside this branch, so a big singer card with no small
            // banners sends no expose event from this method.
            reportBannerExpose(playStat, keyword, exposeStr.toString());
        }

        // The big view is added to the container and to this.bannerViews whether or not any small
        // banners were placed.
        layout.addView(view);
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams3.topMargin = DisplayUtils.dpToPx(fragment.getContext(), 12);
        layoutParams3.bottomMargin = DisplayUtils.dpToPx(fragment.getContext(), 8);
        searchPage.getContainer().addView(layout, layoutParams3);
        this.bannerViews.add(view);
    }

    /**
     * Counts what bind() would show, mirroring the skip rules in buildBanners: type 6 with empty
     * detail, types 7 and 9 and live items (they render no row), and type 14 with more than one page item (shown
     * as a separate actor group). Concert and countersign add one each. Three or more switches
     * bind() to the horizontal scroll layout.
     */
    private int countBanners(SearchPresenterState state) {
        int bannerSize = 0;
        PlayStat playStat = state.getSongList();
        if (playStat != null && playStat.getSize() != 0 && playStat.getEvents() != null && playStat.getEvents().size() > 0) {
            ArrayList<SongInfo3> events = playStat.getEvents();
            for (int i = 0; i < events.size(); i++) {
                SongInfo3 songInfo3 = events.get(i);
                if (songInfo3 == null) {
                    continue;
                }
                if (songInfo3.getItemType() == 6) {
                    if (TextUtils.isEmpty(songInfo3.getDetail().getDetailText())) {//详情为空时忽略
                        continue;
                    }
                }
                if (songInfo3.getItemType() == 7
                        || songInfo3.getItemType() == 9
                        || songInfo3.isLive()) {
                    continue;
                } else if (songInfo3.getItemType() == 14
                        && songInfo3.getPageItems() != null
                        && songInfo3.getPageItems().size() > 1) {
                    continue;
                }
                bannerSize++;
            }
        }

        //演唱会
        SongConcertProtocol.ConcertInfo concertInfo = state.getConcertInfo();
        if (concertInfo != null && concertInfo.singers != null && concertInfo.singers.size() > 0) {
            bannerSize++;
        }

        //数签
        CounterSignBannerData signData = state.getCountersignInfo();
        if (signData != null && signData.getCount() > 0) {
            bannerSize++;
        }
        return bannerSize;
    }

    /**
     * Returns true at the first item of type 4 whose getMaxCount() is 1 and whose tags are
     * non-empty. Null items are skipped, and no other fields are checked.
     */
    private boolean hasSpecialBanner(SearchPresenterState state) {
        PlayStat playStat = state.getSongList();
        if (playStat != null && playStat.getSize() != 0 && playStat.getEvents() != null && playStat.getEvents().size() > 0) {
            ArrayList<SongInfo3> events = playStat.getEvents();
            for (int i = 0; i < events.size(); i++) {
                SongInfo3 songInfo3 = events.get(i);
                if (songInfo3 == null) {
                    continue;
                }
                if (songInfo3.getItemType() == 4
                        && songInfo3.getMaxCount() == 1 && !TextUtils.isEmpty(songInfo3.getTags())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Paired maps that share one key, either a singer item's key or a page item's description.
     * setSongName is given that same key each time, which is why startShowAll can find the
     * reporter through v.getSongName(). A repeated key replaces the earlier pair.
     */
    private HashMap<String,TopPopReporter> reporters = new HashMap<>();
    private HashMap<String,TopPopSongInfo> songInfos = new HashMap<>();
    /**
     * Each outgoing view gets expose() before the list is emptied. Both report maps are then
     * cleared and the scroll title reference is dropped, so refreshSkin stops touching it.
     */
    private void clearViews() {
        for (BannerItemView bannerView : bannerViews) {
            bannerView.expose();
        }
        bannerViews.clear();
        if(reporters != null){
            reporters.clear();
        }
        if(songInfos != null){
            songInfos.clear();
        }
        recommendTitle = null;
    }

    /**
     * One SongHolder per keyword, filled by type 7 items in buildBanners and consumed once by
     * playCachedSong.
     */
    private HashMap<String, SongHolder> songCache = new HashMap<>();

    /**
     * Walks starter's events in order and returns row views for the types that createBannerView
     * maps. starter must have non-null events. The dirty flag matters only for live items: when it
     * is false, a live item may cause an immediate jump away.
     */
    public List<BannerItemView> buildBanners(PlayStat starter,
            String keyword,
            boolean dirty,
            int style) {

        ArrayList<SongInfo3> events = starter.getEvents();
        List<BannerItemView> bannerViews = new ArrayList<>();
        for (int i = 0; i < events.size(); i++) {
            SongInfo3 songInfo3 = events.get(i);
            if (songInfo3 == null) {
                continue;
            }
            if (songInfo3.getItemType() == 6) {
                if (TextUtils.isEmpty(songInfo3.getDetail().getDetailText())) {//详情为空时忽略
                    continue;
                }
            }

            // Type 7 items produce no view. They trace BANNER_MORE_CLICK with the keyword and
            // cache the item's song row under that keyword for playCachedSong.
            if (songInfo3.getItemType() == 7) {    //缓存当前搜索词和歌曲
                SearchTraceReporter.traceEvent(new KeywordTraceTask(fragment.getContext(),
                        EasyTraceKeys.BANNER_MORE_CLICK)
                        .setKeyword(keyword));

                cacheSong(keyword, songInfo3.getSongRow());

            } else if (songInfo3.getItemType() == 9) {
                // Type 9 items load a web banner into the container and report their own exposure
                // separately from the joined report made by the layout methods.
                loadBannerWeb(songInfo3.getCacheKey(), songInfo3.getStartPos(), songInfo3.getEndPos(), keyword);
                //上报曝光
                reportBannerExpose(starter, keyword, ItemTypeLabel.describe(songInfo3));

            } else if (songInfo3.isLive()) {    //直播类
                // When jumpToResult succeeds, a SearchJumpEvent is posted and the method returns
                // with only the views built so far, so later events are not processed. When dirty
                // is true, live items are skipped without a view.
                if (!dirty) {
                    if (SearchJumpManager.getInstance().jumpToResult(fragment,
                            getTabTag(), songInfo3, keyword, starter.isCompleted())) {
                        //已跳转，直接返回
                        EventBus.getDefault().post(new SearchJumpEvent());
                        return bannerViews;
                    }
                }
            } else if (songInfo3.getItemType() == 14
                    && songInfo3.getPageItems() != null
                    && songInfo3.getPageItems().size() > 1) {
                // Two or more page items go into an actor group added straight to the container. A
                // type 14 item with exactly one page item falls through to createBannerView's
                // single live row.
                addActorGroup(starter, songInfo3, keyword);
            } else {
                BannerItemView bannerItemView = createBannerView(starter, style, songInfo3);
                // Item types that createBannerView does not map give null and are dropped here, so
                // they add nothing to the layout.
                if (bannerItemView != null) {
                    bannerViews.add(bannerItemView);
                }
            }

        }
        return bannerViews;
    }

    /**
     * Maps item type to a row class, with types 1, 10 and 12 sharing the default row. Any type not
     * listed, including 7 and 9, returns null. The style is forwarded unchanged to the row.
     */
    public BannerItemView createBannerView(PlayStat starter, int style, SongInfo3 songInfo3) {
        RowBannerItemView<SongInfo3> bannerItemView;
        switch (songInfo3.getItemType()) {
            case 1:
            case 10:
            case 12:
                bannerItemView = new RowDefaultBannerItemView(fragment.getContext(), fragment,searchPage,songInfo3,style);
                break;
            case 2:
                bannerItemView = new RowSpecialBannerItemView(fragment.getContext(),fragment,searchPage,songInfo3,style);
                break;
            case 3:
                bannerItemView = new RowTagBannerItemView(fragment.getContext(),fragment,searchPage,songInfo3,style);
                break;
            case 4:
                // The singer row gets a listener. onItemClick builds a show report for a singer
                // who is live now and stores and sends it only while visible. onItemExpose passes
                // the key to reportBannerClick, which acts only if an info was stored under that
                // key earlier.
                bannerItemView = new RowSingerBannerItemView(fragment.getContext(),fragment,searchPage,songInfo3,style,new BannerItemListener() {
                    @Override
                    public void onItemClick(SongInfo3 songInfo) {
                        if(songInfo != null && songInfo.isLiveNow()){
                            TopPopReporter reporter = new TopPopReporter();
                            TopPopSongInfo info = new TopPopSongInfo();
                            info.setTag(songInfo.getTagText());
                            // A live state of 1 selects "search_singer_live"; any other value
                            // selects "search_singer_off".
                            info.setSingerName(1 == songInfo.getLiveState() ? "search_singer_live" : "search_singer_off");
                            info.setSubtitle(String.valueOf(songInfo.getSingerId()));
                            info.setSongId(starter.getMd5());
                            info.setSongName(songInfo.getKey());
                            // While the page is not visible nothing is stored, so startShowAll
                            // cannot replay this show later and reportBannerClick finds nothing
                            // for this key.
                            if(visible){
                                songInfos.put(songInfo.getKey(),info);
                                reporters.put(songInfo.getKey(),reporter);
                                reporter.reportShow(info);
                            }
                        }
                    }

                    @Override
                    public void onItemExpose(SongInfo3 songInfo) {
                        if(songInfo == null){
                            return;
                        }
                        reportBannerClick(songInfo.getKey());
                    }
                });
                break;
            case 5:
                bannerItemView = new RowAlbumBannerItemView(fragment.getContext(),fragment,searchPage,songInfo3,style);
                break;
            case 6:
                bannerItemView = new RowRadioBannerItemView(fragment.getContext(),fragment,searchPage,songInfo3,style);
                break;
            case 8:
                bannerItemView = new RowMVBannerItemView(fragment.getContext(),fragment,searchPage,songInfo3,style);
                break;
            case 11:
                bannerItemView = new RowFunctionBannerItemView(fragment.getContext(),fragment,searchPage,songInfo3,style);
                break;
            case 13:
                bannerItemView = new RowRankBannerItemView(fragment.getContext(),fragment,searchPage,songInfo3,style);
                break;
            case 14:
                // Same pattern as the singer row, applied to the first page item of a single-item
                // live row. Its description is the map key and its creation value is the tag.
                bannerItemView = new RowMoreLiveBannerItemView(fragment.getContext(),fragment,searchPage,songInfo3,style,new BannerItemListener() {
                    @Override
                    public void onItemClick(SongInfo3 songInfo) {
                        if(songInfo != null && songInfo.getPageItems() != null && songInfo.getPageItems().size() > 0){
                            ListResponse.PageItem item =  songInfo.getPageItems().get(0);
                            TopPopReporter reporter = new TopPopReporter();
                            TopPopSongInfo info = new TopPopSongInfo();
                            info.setTag(item.getCreatedAt());
                            info.setSingerName(1 == item.getLiveStatus() ? "search_actor_live" : "search_actor_off");
                            info.setSubtitle(String.valueOf(item.getSingerId()));
                            info.setSongId(starter.getMd5());
                            info.setSongName(item.getDescription());
                            if(visible){
                                songInfos.put(item.getDescription(),info);
                                reporters.put(item.getDescription(),reporter);
                                reporter.reportShow(info);
                            }
                        }
                    }

                    @Override
                    public void onItemExpose(SongInfo3 songInfo) {
                        // Items with no page items are ignored, since the key comes from the first
                        // one.
                        if(songInfo == null || songInfo.getPageItems() == null || songInfo.getPageItems().size() <=0){
                            return;
                        }
                       reportBannerClick(songInfo.getPageItems().get(0).getDescription());
                    }
                });
                break;
            case 15:
                bannerItemView = new RowUserBannerItemView(fragment.getContext(),fragment,searchPage,songInfo3,style);
                break;
            case 16:
                bannerItemView = new RowProgramSongBannerItemView(fragment.getContext(),fragment,searchPage,songInfo3,style);
                break;
            case 17:
                bannerItemView = new RowProgramBannerItemView(fragment.getContext(),fragment,searchPage,songInfo3,style);
                break;
            case 18:
                bannerItemView = new RowMiniAppBannerItemView(fragment.getContext(),fragment,searchPage,songInfo3,style);
                break;
            default:
                bannerItemView = null;
                break;
        }
        return bannerItemView;
    }

    /**
     * A status of 1 gives "直播中" and any other value gives "直播间". It is used only in the actor
     * click report.
     */
    private String liveLabel(ListResponse.PageItem pageItem) {
        return pageItem.getLiveStatus() == 1 ? "直播中" : "直播间";
    }

    /**
     * 上报 banner 曝光
     */
    private void reportBannerExpose(PlayStat starter, String keyword, String exposeDescStr) {
        // The event is keyed by the fragment's current search text, not the keyword argument.
        // When starter is null, the md5 part of the path is left empty.
        SearchTraceReporter.traceEvent(
                new KeywordTraceTask(
                        fragment.getContext(),
                        EasyTraceKeys.BANNER_EXPOSE)
                        .setKeyword(fragment.searchText)
                        .setSvar1(exposeDescStr)
                        .setCustom("sct", BannerUtils.getTabName(searchPage))
                        .setFo("/搜索/" + (starter != null ? starter.getMd5() : "")));
    }

    /**
     * Inflates the actor group and sets its title. For example, 3 items with keyword "abc" produce
     * 找到3个叫"abc"的主播, with the keyword passed as the highlight text. The list is a one-row
     * horizontal staggered grid. The group is added to the container directly and not to
     * bannerViews, so skin and lifecycle calls on views do not reach it.
     */
    private void addActorGroup(PlayStat starter, SongInfo3 songInfo3, String keyword) {
        View layout = LayoutInflater.from(fragment.getContext()).inflate(R.layout.bur, null);
        ((HighlightSkinTextView) layout.findViewById(R.id.kmn))
                .setHighlightText("找到" + songInfo3.getPageItems().size() + "个叫\"" + keyword + "\"的主播", keyword);
        KgDataRecylerView group = (KgDataRecylerView) layout.findViewById(R.id.kmo);
        group.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        group.setAdapter(new LiveRankAdapter(fragment, songInfo3.getPageItems(), clickListener));
        // Tags the container with 5 before the group is added.
        searchPage.getContainer().setTag(5);
        searchPage.getContainer().addView(layout);
        //上报
        if (songInfo3.getItemType() == 14) {
            StringBuilder exposeStr = new StringBuilder();
            ArrayList<ListResponse.PageItem> livePageItems = songInfo3.getPageItems();
            if (livePageItems != null && livePageItems.size() > 0) {
                for (int i = 0; i < livePageItems.size(); i++) {
                    ListResponse.PageItem pageItem = livePageItems.get(i);
                    // Each actor contributes "label:duration:description:liveStatus", and entries
                    // are joined with "#" into one expose event.
                    exposeStr.append(ItemTypeLabel.describe(songInfo3)).append(":")
                            .append(BannerItemView.sanitizeDesc(pageItem.getDuration())).append(":")
                            .append(pageItem.getDescription()).append(":")
                            .append(pageItem.getLiveStatus());
                    if (i != livePageItems.size() - 1) {
                        exposeStr.append("#");
                    }

                    //上报直播动效数据
                    TopPopSongInfo topPopSongInfo = new TopPopSongInfo();
                    TopPopReporter topPopReporter = new TopPopReporter();
                    topPopSongInfo.setTag(pageItem.getCreatedAt());
                    topPopSongInfo.setSingerName(1 == pageItem.getLiveStatus() ? "search_actor_live" : "search_actor_off");
                    topPopSongInfo.setSongId(starter.getMd5());
                    topPopSongInfo.setSubtitle(String.valueOf(pageItem.getSingerId()));
                    topPopSongInfo.setSongName(pageItem.getDescription());
                    topPopReporter.reportShow(topPopSongInfo);
                    songInfos.put(pageItem.getDescription(), topPopSongInfo);
                    reporters.put(pageItem.getDescription(), topPopReporter);
                }

                //上报曝光
                reportBannerExpose(starter, keyword, exposeStr.toString());
            }
        }
    }

    /**
     * 演唱会模块
     */
    public BannerItemView createConcertBanner(SongConcertProtocol.ConcertInfo concertInfo, int style) {
        return new RowConcertBannerItemView(fragment.getContext(), fragment,searchPage,concertInfo,style);
    }

    /**
     * 数签模块
     */
    public BannerItemView createCountersignBanner(CounterSignBannerData data, int style) {
        return new RowCounterSignBannerItemView(fragment.getContext(),fragment,searchPage,data,style);
    }

    /**
     * Handed to LiveRankAdapter for actor items. Any Throwable from click tracking is caught so
     * that handleClick still runs.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
            }
            handleClick(v);
        }

        private void handleClick(View v) {
            // Views whose tag is not a PageItem are ignored, so only tagged actor items open a
            // room.
            if (!(v.getTag() instanceof ListResponse.PageItem)) {
                return;
            }
            ListResponse.PageItem pageItem = (ListResponse.PageItem) v.getTag();
            // Opens the room, records the item's duration value as a history keyword, sends
            // BANNER_CLICK with a "主播:..." description, and finally reports a live click for the
            // description if an info was stored for it.
            openLiveRoom(pageItem);

            recordHistory(pageItem.getDuration());

            SearchReportHelper.reportEvent(searchPage,
                    EasyTraceKeys.BANNER_CLICK,
                    "主播:" + BannerItemView.sanitizeDesc(pageItem.getDuration()) + ":" + pageItem.getDescription() + ":" + liveLabel(pageItem),
                    fragment.searchText,
                    fragment.getSearchKeyword(),
                    BannerUtils.getTabName(searchPage));

            reportBannerClick(pageItem.getDescription());

        }
    };


    /**
     * First starts KanLiveFragmentOut with a new-instance flag and a source string. It then enters
     * the live room, using the page item's description as the room id along with the id from its
     * user id getter, and a fixed source and room type.
     */
    private void openLiveRoom(ListResponse.PageItem pageItem) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("flag_new_instance", true);
        bundle.putString("source", "fx_click_ting_play_bubble");
        fragment.startFragmentFromRecent(KanLiveFragmentOut.class, bundle);

        LiveRoomEnterBuilder.obtain()
                .setRoomId(pageItem.getDescription())
                .setKugouId(pageItem.getKugouId())
                .setSource(Source.KAN_FROM_TING_SEARCH_PLAYING_ANCHOR)
                .setLiveRoomType(LiveRoomType.PC)
                .enter(fragment.getContext());
    }

    /**
     * A later type 7 item for the same keyword replaces the earlier holder, which is marked as
     * cached.
     */
    private void cacheSong(final String keyword, SongDao.SongRow songRow) {
        SongHolder holder = new SongHolder();
        holder.setSongRow(songRow);
        holder.setCached(true);
        songCache.put(keyword, holder);
    }

    /**
     * A missing keyword does nothing. The entry is removed after it is handed off, so a second
     * call with the same keyword is a no-op until a new bind caches it again.
     */
    public void playCachedSong(String keyword) {
        if (songCache.containsKey(keyword)) {
            playSongWithWeb(songCache.get(keyword).getSongRow(), keyword);
            songCache.remove(keyword);
        }
    }


    /**
     * The static disabled flag skips loading entirely. The presenter is created once, attached to
     * the container, and reused across binds, with only the keyword, range and URL updated on each
     * call.
     */
    private void loadBannerWeb(String url, final int start, final int end, String keyword) {
        if (SearchBannerWebPresenter.disabled) {
            return;
        }
        if (webPresenter == null) {
            webPresenter = new SearchBannerWebPresenter(fragment, searchPage.getContainer());
        }
        webPresenter.setKeyword(keyword);
        webPresenter.setRange(start, end);
        webPresenter.loadUrl(url);
    }

    private SearchBannerWebPresenter webPresenter;

    /**
     * Describes the search type of tab 0. When that value is 5 and a recommend tab name is set,
     * the name is appended after "-", for example "<type>-<name>".
     */
    private String getTabTag() {
        int tabValue = fragment.getTabValueAt(0);
        String tabString = SearchTraceTask.describeSearchType(tabValue);
        if (5 == tabValue && !TextUtils.isEmpty(SearchRecommendPresenter.currentTabName)) {
            tabString += ("-" + SearchRecommendPresenter.currentTabName);
        }
        return tabString;
    }

    private void recordHistory(String keyword) {
        // Adds a search record through the fragment with this keyword. The other arguments are
        // fixed.
        fragment.addSearchRecord(7, keyword, 0, 1);
    }

    private void playSongWithWeb(final SongDao.SongRow songRow, final String keyword) {

        // The filter runs on the io scheduler and passes only rows that are non-null, on SDK level
        // 21 or higher, and accepted by SearchExposureChecker. Passing rows switch to the main
        // thread, where the fragment's web view is ensured before loadSong. Rows that fail the
        // filter are dropped without further action.
        Observable.just(songRow)
                .observeOn(Schedulers.io())
                .filter(new Func1<SongDao.SongRow, Boolean>() {
                    @Override
                    public Boolean call(SongDao.SongRow songRow) {
                        return Build.VERSION.SDK_INT > 20 && songRow != null && SearchExposureChecker.checkSong(songRow);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SongDao.SongRow>() {
                    @Override
                    public void call(SongDao.SongRow songRow) {
                        fragment.ensureWebView();
                        fragment.getWebViewPresenter().loadSong(songRow, keyword);
                    }
                });
    }

    /**
     * Releases the web presenter when one was created, then clears views, so each view gets
     * expose() and the report maps are emptied.
     */
    public void release() {
        if (webPresenter != null) {
            webPresenter.release();
        }
        clearViews();
    }

    /**
     * Each BannerItemView is recoloured as a SkinAware. The title exists only while the scroll
     * layout is current.
     */
    public void refreshSkin() {
        if(bannerViews != null && !bannerViews.isEmpty()){
            for (SkinAware skinAware : bannerViews) {
                skinAware.updateSkin();
            }
        }
        if(recommendTitle != null){
            recommendTitle.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        }
    }

    /**
     * Only finishes live show reports; the views themselves are not told, unlike in onStop.
     */
    public void onPause() {
        finishShowAll();
    }

    /**
     * Position 0 counts as this section's page. Selecting it replays the stored shows, and any
     * other position finishes them.
     */
    public void onPageSelected(int position) {
        visible = position == 0;
        if(visible){
            startShowAll();
        }else{
            finishShowAll();
        }
    }

    /**
     * Drops both maps without finishing their reporters. Afterwards startShowAll, finishShowAll
     * and reportBannerClick have nothing to act on until new reports are stored.
     */
    public void clearReporters(){
        if(reporters != null){
            reporters.clear();
        }
        if(songInfos != null){
            songInfos.clear();
        }
    }


    /**
     * Replays stored shows, which only happens while visible, then tells each view it is shown.
     * onStart below does the same.
     */
    public void onResume(){
        startShowAll();
        for(BannerItemView view : bannerViews){
            view.onShow();
        }
    }

    public void onStart(){
        startShowAll();
        for(BannerItemView view : bannerViews){
            view.onShow();
        }
    }

    /**
     * Finishes the live show reports before each view is told to hide.
     */
    public void onStop(){
        finishShowAll();
        for(BannerItemView view : bannerViews){
            view.onHide();
        }
    }

    /**
     * Finishes reports and recycles each view. The list itself is kept until clearViews runs.
     */
    public void onDestroy(){
        finishShowAll();
        for(BannerItemView view : bannerViews){
            view.onRecycle();
        }
    }

    /**
     * @param isRelease 是否是bannerview的释放
     */
    public void setReleaseOrHide(boolean isRelease){
        // true recycles each view and false hides it. Both paths first finish the live show
        // reports.
        finishShowAll();
        for(BannerItemView view : bannerViews){
            if(isRelease){
                view.onRecycle();
            }else{
                view.onHide();
            }
        }
    }


    /**
     * Re-sends each stored show through the reporter under its song name, which equals its map
     * key. Nothing happens while the page is not visible.
     */
    private void startShowAll(){
        if(visible && songInfos != null){
            for(TopPopSongInfo v : songInfos.values()){
                if(reporters != null && v != null){
                    TopPopReporter r =  reporters.get(v.getSongName());
                    if(r != null){
                        r.reportShow(v);
                    }
                }
            }
        }
    }

    /**
     * Calls finishShowDefault on every stored reporter, whatever the value of visible.
     */
    private void finishShowAll(){
        if(reporters != null){
            for(TopPopReporter v : reporters.values()){
                v.finishShowDefault();
            }
        }
    }

    /**
     * An empty key or one with no stored info does nothing. Otherwise the stored info is sent
     * through the static reportClick.
     */
    private void reportBannerClick(String key) {
        if(TextUtils.isEmpty(key)){
            return;
        }
        if(songInfos != null){
            TopPopSongInfo topPopSongInfo =  songInfos.get(key);
            if(topPopSongInfo != null){
                TopPopReporter.reportClick(topPopSongInfo);
            }
        }
    }

    /**
     * The config value is read as a comma-separated list and compared with the last decimal digit
     * of the user id. Example: a value of "1,3,,7" and user id 20457 give 7, which matches, so the
     * result is true. Empty entries are skipped, and an empty config value gives false.
     */
    private boolean isInTestBucket() {

        String testUsers = ConfigManager.getInstance().getString(AppConstants.QQ);
        if (TextUtils.isEmpty(testUsers)) {
            return false;
        }

        String[] testArray = testUsers.split(",");
        long userId = UserPrefs.getValidUserId();
        long testId = userId % 10;

        for (String id : testArray) {
            if (TextUtils.isEmpty(id)) {
                continue;
            }
            if (id.equals(String.valueOf(testId))) {
                return true;
            }
        }
        return false;
    }




}
