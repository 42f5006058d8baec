/*
 * Binds one feed card that shows a date header above two lists of recommended entries.
 * bindSpecialData takes a TabtingPageData and fills the header from its header field. It gives
 * items to the top adapter and extraItems to the bottom adapter, then refreshes both lists and
 * reports exposure once. Later callbacks patch entries in place: play-count updates, ad placement
 * by sequence, and swapping a single playlist when an adapter hands an id to onImageUrl.
 * specialData, the two adapters' lists and the two shown-id sets are the shared state these paths
 * read and write.
 */
package com.zaltatro.android.app.tabting.feed.viewholder;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.tabting.adapter.RecDataItem;
import com.zaltatro.android.app.tabting.kuqun.special.adapter.SpecialRecommendAdapter;
import com.zaltatro.android.app.tabting.xrec.data.TabtingPageData;
import com.zaltatro.android.app.tabting.xrec.data.item.DiscoveryRecEntity;
import com.zaltatro.android.app.tabting.xrec.data.item.LivePlayEntity;
import com.zaltatro.android.app.tabting.xrec.data.item.OneShotAdEntity;
import com.zaltatro.android.app.tabting.xrec.data.item.RecItem;
import com.zaltatro.android.app.tabting.xrec.data.item.RecPlayListEntity;
import com.zaltatro.android.app.tabting.layout.NewYearUtils;
import com.zaltatro.android.app.tabting.daily.presenter.CardNavigator;
import com.zaltatro.android.app.tabting.daily.presenter.DailyRecPresenter;
import com.zaltatro.android.app.tabting.recommend.special.GuessSpecialRecManager;
import com.zaltatro.android.app.tabting.x.view.KGXCalendarView;
import com.zaltatro.android.app.tabting.x.view.ScrollableLinearLayoutManager;
import com.zaltatro.android.app.tabting.card.viewholder.special.PlaylistCardViewHolder;
import com.zaltatro.android.app.tabting.card.viewholder.special.SpecialSingerViewHolder;
import com.zaltatro.android.app.tabting.card.viewholder.special.VideoCoverViewHolder;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.launcher.CalendarDay;
import com.zaltatro.android.launcher.Launcher;
import com.zaltatro.android.mv.download.MvUtils;
import com.zaltatro.android.mymusic.personalfm.PersonalFmPreference;
import com.zaltatro.android.netmusic.search.exposure.CountFormatter;
import com.zaltatro.android.netmusic.discovery.CategorySpecialResult;
import com.zaltatro.android.netmusic.discovery.CategorySpecialResult.SpecialItem;
import com.zaltatro.android.netmusic.discovery.special.PlayCountCache;
import com.zaltatro.android.netmusic.discovery.special.PlayCountCache.Callback;
import com.zaltatro.android.recommend.ExposureListener.ExposureItem;
import com.zaltatro.android.recommend.ExposureManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.splash.oneshot.OneShotController;
import com.zaltatro.android.splash.oneshot.OneShotCropCallback;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.font.AkrobatFont;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.common.widget.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Implements ImageUrlListener so that both adapters, which get this holder as item listener, can
 * ask for an entry to be replaced; the row itself stays non-clickable and only its children handle
 * input.
 */
public class SpecialListViewHolder extends BaseTingViewHolder implements ImageUrlListener {
    private KGXCalendarView calendarView;
    private TextView dateView;
    private TextView lunarView;
    private TextView titleView8;
    private View moreButton;
    private ScrollableLinearLayoutManager topLayoutManager;
    private SpecialRecommendAdapter topAdapter;
    private ScrollableLinearLayoutManager bottomLayoutManager;
    private SpecialRecommendAdapter bottomAdapter;
    private Context context;
    /**
     * Display ids of RecPlayListEntity items already reported as exposed; the values stored are
     * getDisplayId results, not song names.
     */
    private HashSet<String> shownSongNames = new HashSet();
    /**
     * Ids of DiscoveryRecEntity items already reported; together with shownSongNames it keeps an
     * entry from being reported twice until resetExposure(false) clears both sets.
     */
    private HashSet<Long> shownSpecialIds = new HashSet();
    /**
     * Gate that lets reportExposure send at most one batch until resetExposure(false) reopens it.
     */
    private boolean exposureReported = false;
    private UnScrollRecycleView topRecycler;
    private UnScrollRecycleView bottomRecycler;
    private View headerBar;
    private final int TYPE_HEADER;
    private final int TYPE_CALENDAR;
    private final int TYPE_FOOTER;
    private TabtingPageData specialData;
    /**
     * Pending replacement lookup started by onImageUrl, kept so a newer request can cancel the
     * older one before it lands.
     */
    private Subscription subscription;
    /**
     * Set to the construction time, then to the time of each successful bindSpecialData.
     */
    public long lastRefreshTime;
    /**
     * Length in milliseconds of the header flip animation used when the header has a subtitle.
     */
    private static long animDuration = 3000L;

    /**
     * Needs the fragment's context for resources and toasts; initHeader runs here, so all views,
     * both adapters and the placeholder date are ready before the first bind.
     */
    public SpecialListViewHolder(View itemView, DelegateFragment fragment) {
        super(itemView, fragment);
        this.TYPE_HEADER = 1;
        this.TYPE_CALENDAR = 2;
        this.TYPE_FOOTER = 3;
        this.lastRefreshTime = System.currentTimeMillis();
        // The card row takes no clicks or long clicks itself; only the more button and the list
        // children respond.
        this.itemView.setClickable(false);
        this.itemView.setLongClickable(false);
        this.context = fragment.getContext();
        this.initHeader(itemView);
    }

    /**
     * Fills the header from the device date as a placeholder until bindCalendarHeader replaces it
     * with header text from the bound data.
     */
    private void bindViews(View itemView) {
        this.calendarView = (KGXCalendarView) itemView.findViewById(R.id.k1a);
        this.dateView = (TextView) itemView.findViewById(R.id.k1b);
        this.lunarView = (TextView) itemView.findViewById(R.id.k1c);
        this.calendarView.setTextSize(DisplayUtil.dpToPx(this.fragment.getContext(), 32.0F));
        this.calendarView.setTypeface(AkrobatFont.getInstance().getTypeface());
        this.dateView.setTypeface(AkrobatFont.getInstance().getTypeface());
        this.calendarView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
        Calendar calendar = CalendarDay.getInstance().getCalendar();
        // Calendar field 5 is DAY_OF_MONTH; the %02d format pads it, so the 7th is shown as 07.
        int date = calendar.get(5);
        this.calendarView.setCurText(String.format("%02d", date));
        this.dateView.setText(DateUtils2.formatDate(calendar));
        // A non-null lunar day name from NewYearUtils wins over the lunar date computed from the
        // calendar.
        String lunarName = NewYearUtils.getLunarDayName();
        if (lunarName != null) {
            this.lunarView.setText(lunarName);
        } else {
            this.lunarView.setText(DateUtils2.formatLunar(calendar));
        }

    }

    /**
     * Order matters here: the header bar, title and more button are found first, then bindViews
     * and initRecyclers run, and every bind method later relies on those fields being non-null.
     */
    private void initHeader(View convertView) {
        this.headerBar = convertView.findViewById(R.id.k1_);
        this.headerBar.setVisibility(View.VISIBLE);
        // The default skin paints the card opaque white (-1 is 0xFFFFFFFF); other skins drop the
        // background so the skin shows through.
        if (SkinUtils.isDefaultSkin()) {
            convertView.setBackgroundColor(-1);
        } else {
            convertView.setBackgroundDrawable(null);
        }

        this.titleView8 = (TextView) convertView.findViewById(R.id.jyi);
        this.titleView8.setText("歌单广场");
        this.titleView8.setVisibility(View.VISIBLE);
        this.moreButton = convertView.findViewById(R.id.h7g);
        this.moreButton.setOnClickListener(new View.OnClickListener() {
            // Opens the square first, then records the click statistic.
            public void reportMoreClick(View v) {
                SpecialListViewHolder.this.openSpecialSquare();
                StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.SPECIAL_SQUARE_CLICK));
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onClick(v);
                } catch (Throwable e) {
                    // click collection failures must not block the click
                }
                reportMoreClick(v);
            }
        });
        this.bindViews(convertView);
        this.initRecyclers(convertView);
    }

    /**
     * Both lists get the same spacing setup and have scrolling switched off in their layout
     * managers, so each row shows only what fits. Each adapter receives this holder as item
     * listener, which routes its onImageUrl calls back here.
     */
    private void initRecyclers(View convertView) {
        this.topRecycler = (UnScrollRecycleView) convertView.findViewById(R.id.k02);
        this.topLayoutManager = new ScrollableLinearLayoutManager(this.fragment.getContext(), 0, false);
        this.topRecycler.setLayoutManager(this.topLayoutManager);
        this.topLayoutManager.setScrollEnabled(false);
        this.topRecycler.setFocusable(false);
        // One spacing value from resources feeds both decorations, with every first-item and
        // last-item override forced to zero.
        int space = this.fragment.getContext().getResources().getDimensionPixelOffset(com.zaltatro.common.R.dimen.kg_x_rec_play_list_space_margin);
        // All-zero last-item offsets, shared by both decorations.
        Rect last = new Rect();
        last.left = 0;
        last.top = 0;
        last.right = 0;
        last.bottom = 0;
        SpaceItemDecoration listSpaceItemDecoration = new SpaceItemDecoration(space, space, 0, 0);
        listSpaceItemDecoration.setFirstItemLeft(0);
        listSpaceItemDecoration.setFirstItemRight(0);
        listSpaceItemDecoration.setFirstItemLeftHasHeader(0);
        listSpaceItemDecoration.setLastItemRightHasFooter(0);
        listSpaceItemDecoration.setLastItemOffsets(last);
        this.topRecycler.addItemDecoration(listSpaceItemDecoration);
        this.topAdapter = new SpecialRecommendAdapter(this.fragment);
        this.topAdapter.setItemListener(this);
        this.topAdapter.setMode(1);
        this.topRecycler.setAdapter(this.topAdapter);
        this.bottomRecycler = (UnScrollRecycleView) convertView.findViewById(R.id.k1p);
        this.bottomLayoutManager = new ScrollableLinearLayoutManager(this.fragment.getContext(), 0, false);
        this.bottomRecycler.setLayoutManager(this.bottomLayoutManager);
        this.bottomLayoutManager.setScrollEnabled(false);
        SpaceItemDecoration horizontalSpaceItemDecoration = new SpaceItemDecoration(space, space, 0, 0);
        horizontalSpaceItemDecoration.setFirstItemLeft(0);
        horizontalSpaceItemDecoration.setFirstItemRight(0);
        horizontalSpaceItemDecoration.setFirstItemLeftHasHeader(0);
        horizontalSpaceItemDecoration.setLastItemRightHasFooter(0);
        horizontalSpaceItemDecoration.setLastItemOffsets(last);
        this.bottomRecycler.addItemDecoration(horizontalSpaceItemDecoration);
        this.bottomAdapter = new SpecialRecommendAdapter(this.fragment);
        this.bottomAdapter.setItemListener(this);
        this.bottomAdapter.setMode(2);
        this.bottomRecycler.setAdapter(this.bottomAdapter);
    }

    /**
     * Ignores anything that is not a TabtingPageData, null included. On a match it stores the data
     * so later updates can find entries, and records the refresh time in PersonalFmPreference and
     * in lastRefreshTime. It then binds the header and both lists, refreshes and reports, in that
     * order; exposure runs last because it reads specialData and the top adapter's removedItem.
     */
    @Override
    public void bindSpecialData(RecDataItem specialData, int position) {
        if (specialData != null && specialData instanceof TabtingPageData) {
            PersonalFmPreference.getInstance().writeLong("KEY_X_SPECIAL_LIST_PRE_REFRESH", System.currentTimeMillis());
            this.lastRefreshTime = System.currentTimeMillis();
            TabtingPageData linelistData = (TabtingPageData) specialData;
            this.specialData = linelistData;
            this.bindCalendarHeader(linelistData);
            this.topAdapter.setDataList(linelistData.items);
            this.bottomAdapter.setDataList(linelistData.extraItems);
            // Chooses a partial or a full refresh depending on whether the top video holder has a
            // video attached.
            this.refreshAdapters();
            this.reportExposure();
        }
    }

    public void onVisibilityChanged(boolean isExpose) {
    }

    /**
     * Applies a new play count to the entry whose id matches. The top list is scanned first and
     * stops at its first update; the bottom list is then scanned too and returns on its first
     * update, so the same id can be updated once in each list. Nothing is rebound when specialData
     * is null or no entry changes.
     */
    public void updateSongTime(String id, long count) {
        if (this.specialData != null) {
            List<RecItem> items = this.specialData.items;
            List<RecItem> extraItems = this.specialData.extraItems;
            int size;
            int i;
            if (items != null) {
                for (size = 0; size < items.size(); ++size) {
                    // Type 1 entries are read as RecPlayListEntity, and default placeholder
                    // entities are skipped.
                    if (items.get(size) != null && items.get(size).getItemType() == 1) {
                        RecPlayListEntity entity = (RecPlayListEntity) items.get(size);
                        if (entity.isDefaultEntity) {
                            continue;
                        }

                        // Matched by globalCollectionId and updated only when the count differs,
                        // so a repeated update with the same value causes no rebind.
                        if (TextUtils.equals(id, entity.globalCollectionId) && count != entity.playCount) {
                            entity.playCount = count;
                            this.topAdapter.notifyDataSetChanged();
                            break;
                        }
                    }

                    // Type 4 entries are read as DiscoveryRecEntity and matched by target id; the
                    // check compares formatted text, so a new count that formats to the subtitle
                    // already shown causes no rebind.
                    if (items.get(size) != null && items.get(size).getItemType() == 4) {
                        DiscoveryRecEntity entity = (DiscoveryRecEntity) items.get(size);
                        if (TextUtils.equals(id, entity.getTargetId()) && !CountFormatter.formatCount(count).equals(entity.getSubTitle())) {
                            entity.setPlayCount(count);
                            this.topAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }

            // In the bottom list only type 1 entries are checked, with the same default-entity and
            // changed-count rules.
            if (extraItems != null) {
                for (i = 0; i < extraItems.size(); ++i) {
                    if (extraItems.get(i) != null && extraItems.get(i).getItemType() == 1) {
                        RecPlayListEntity entity = (RecPlayListEntity) extraItems.get(i);
                        if (!entity.isDefaultEntity && TextUtils.equals(id, entity.globalCollectionId) && count != entity.playCount) {
                            entity.playCount = count;
                            this.bottomAdapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }
            }
        }

    }

    /**
     * Sets the subtitle of a type 5 entry whose video id equals mvId to
     * MvUtils.formatCountWan(playCount), without comparing against the old text. It uses the same
     * scan order as updateSongTime: the first top match, then the first bottom match.
     */
    public void updateMvPlayCount(int mvId, int playCount) {
        if (this.specialData != null) {
            List<RecItem> items = this.specialData.items;
            List<RecItem> extraItems = this.specialData.extraItems;
            int i;
            if (items != null) {
                for (i = 0; i < items.size(); ++i) {
                    if (items.get(i) != null && items.get(i).getItemType() == 5) {
                        DiscoveryRecEntity entity = (DiscoveryRecEntity) items.get(i);
                        if (entity.getVideoId() == mvId) {
                            entity.setSubTitle(MvUtils.formatCountWan(playCount));
                            this.topAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }

            if (extraItems != null) {
                for (i = 0; i < extraItems.size(); ++i) {
                    if (extraItems.get(i) != null && extraItems.get(i).getItemType() == 5) {
                        DiscoveryRecEntity entity = (DiscoveryRecEntity) extraItems.get(i);
                        if (entity.getVideoId() == mvId) {
                            entity.setSubTitle(MvUtils.formatCountWan(playCount));
                            this.bottomAdapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }
            }
        }

    }

    /**
     * Collects entries not yet reported from both lists and sends their exposure statistics on
     * BackgroundExecutor. It runs only when specialData has at least one list and the gate is
     * open. Entries are added to the shown-id sets as they are collected, so a later pass skips
     * them unless resetExposure(false) has cleared the sets.
     */
    public void reportExposure() {
        if (this.specialData != null && (this.specialData.items != null || this.specialData.extraItems != null)) {
            if (this.exposureReported) {
                return;
            }

            final ArrayList<RecPlayListEntity> playListEntities = new ArrayList();
            final ArrayList<DiscoveryRecEntity> discoveryEntities = new ArrayList();
            Iterator iterator;

            RecItem entity;
            OneShotAdEntity oneShotAd;
            if (this.specialData.items != null) {
                iterator = this.specialData.items.iterator();

                while (iterator.hasNext()) {
                    entity = (RecItem) iterator.next();
                    if (entity != null) {
                        oneShotAd = null;
                        // Both branches skip the top adapter's removedItem and then take new
                        // DiscoveryRecEntity items; when a OneShotController exists, the entry its
                        // ad replaces is skipped first.
                        if (!OneShotController.hasInstance()) {
                            if (this.topAdapter.removedItem != null && this.topAdapter.removedItem.equals(entity)) {
                                continue;
                            }

                            // A new discovery id is recorded and sent to the discovery report; an
                            // id seen before falls through to the playlist check below.
                            if (entity instanceof DiscoveryRecEntity) {
                                if (!this.shownSpecialIds.contains(((DiscoveryRecEntity) entity).getId())) {
                                    discoveryEntities.add((DiscoveryRecEntity) entity);
                                    this.shownSpecialIds.add(((DiscoveryRecEntity) entity).getId());
                                    continue;
                                }
                            }
                        } else {
                            oneShotAd = OneShotController.getInstance().getAdEntity();
                            if (entity.equals(oneShotAd != null ? oneShotAd.getReplaceListEntity() : null)) {
                                continue;
                            }

                            if (this.topAdapter.removedItem != null && this.topAdapter.removedItem.equals(entity)) {
                                continue;
                            }

                            if (entity instanceof DiscoveryRecEntity) {
                                if (!this.shownSpecialIds.contains(((DiscoveryRecEntity) entity).getId())) {
                                    discoveryEntities.add((DiscoveryRecEntity) entity);
                                    this.shownSpecialIds.add(((DiscoveryRecEntity) entity).getId());
                                    continue;
                                }
                            }
                        }

                        // Only RecPlayListEntity items reach the playlist report, each display id
                        // once.
                        if (!(entity instanceof RecPlayListEntity)) {
                            continue;
                        }

                        if (!this.shownSongNames.contains(((RecPlayListEntity) entity).getDisplayId())) {
                            this.shownSongNames.add(((RecPlayListEntity) entity).getDisplayId());
                            playListEntities.add((RecPlayListEntity) entity);
                        }
                    }
                }
            }

            // The bottom list skips only the ad's replaced entry; discovery and playlist items are
            // split the same way as above.
            if (this.specialData.extraItems != null) {
                iterator = this.specialData.extraItems.iterator();

                while (iterator.hasNext()) {
                    entity = (RecItem) iterator.next();
                    if (entity != null) {
                        if (OneShotController.hasInstance()) {
                            oneShotAd = OneShotController.getInstance().getAdEntity();
                            if (entity.equals(oneShotAd == null ? null : oneShotAd.getReplaceListEntity())) {
                                continue;
                            }
                        }

                        if (entity instanceof DiscoveryRecEntity) {
                            if (!this.shownSpecialIds.contains(((DiscoveryRecEntity) entity).getId())) {
                                discoveryEntities.add((DiscoveryRecEntity) entity);
                                this.shownSpecialIds.add(((DiscoveryRecEntity) entity).getId());
                                continue;
                            }
                        }

                        if (!(entity instanceof RecPlayListEntity)) {
                            continue;
                        }

                        if (!this.shownSongNames.contains(((RecPlayListEntity) entity).getDisplayId())) {
                            this.shownSongNames.add(((RecPlayListEntity) entity).getDisplayId());
                            playListEntities.add((RecPlayListEntity) entity);
                        }
                    }
                }
            }

            // Returning here leaves exposureReported false, so a later call can still report once
            // entries appear.
            if (playListEntities.isEmpty() && discoveryEntities.isEmpty()) {
                return;
            }

            // The task reads only the two lists collected above, not specialData or the adapters.
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    EasyTraceEvent event;
                    int i;
                    // More than one playlist is sent as one batch event: exposures come from
                    // toReportItems, svar1 from joinSongNames, and the content-exp value from the
                    // first entry only. For example, ids a and b give svar1 "a:0,b:1".
                    if (playListEntities.size() > 1) {
                        String expcontent = playListEntities.get(0).getExpContent();
                        event = new EasyTraceEvent(12086, "发现-推荐-为你推荐歌单", "曝光", "歌单");
                        ExposureManager.getInstance().addExposures(SpecialListViewHolder.this.toReportItems(playListEntities));
                        EasyTraceTask easyTraceTask = (new EasyTraceTask(event)).setContentExp(expcontent).setSvar1(SpecialListViewHolder.this.joinSongNames(playListEntities)).setFo("首页/发现/推荐/为你推荐歌单").setIvar4(SpecialListViewHolder.this.joinSongDetails(playListEntities));
                        StatisticsReporter.report(easyTraceTask);
                    } else if (playListEntities.size() == 1) {
                        RecPlayListEntity entity = playListEntities.get(0);
                        String source = entity.getExpContent();
                        event = new EasyTraceEvent(12086, "发现-推荐-为你推荐歌单", "曝光", "歌单");
                        ExposureManager.getInstance().addExposure(new ExposureItem(entity.specialId, entity.globalCollectionId, entity.playListName));
                        EasyTraceTask easyTraceTask = (new EasyTraceTask(event)).setContentExp(source).setSvar1(entity.globalCollectionId).setFo("首页/发现/推荐/为你推荐歌单").setIvar4(SpecialListViewHolder.this.joinSongDetails(playListEntities));
                        StatisticsReporter.report(easyTraceTask);
                    }

                    // Each discovery entry builds and sends its own trace event.
                    if (discoveryEntities.size() > 0) {
                        for (i = 0; i < discoveryEntities.size(); ++i) {
                            event = new EasyTraceEvent(15948, "发现-推荐页运营位", "曝光", "歌单");
                            EasyTraceTask task = discoveryEntities.get(i).buildStatTrace(SpecialListViewHolder.this.context, event);
                            StatisticsReporter.report(task);
                        }
                    }

                }
            });
            // The gate closes as soon as the task is queued, before the task runs.
            this.exposureReported = true;
        }

    }

    /**
     * Passing false reopens reporting and forgets all seen ids, so the next reportExposure reports
     * every current entry again; passing true closes the gate and keeps both sets.
     */
    public void resetExposure(boolean onScroll) {
        this.exposureReported = onScroll;
        if (!onScroll) {
            this.shownSongNames.clear();
            this.shownSpecialIds.clear();
        }

    }

    /**
     * Builds "id:index" pairs joined by commas in list order; ids a, b and c give "a:0,b:1,c:2",
     * and an empty list gives an empty string.
     */
    public String joinSongNames(ArrayList<RecPlayListEntity> playList) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < playList.size(); ++i) {
            sb.append(playList.get(i).globalCollectionId);
            sb.append(":");
            sb.append(i);
            if (i != playList.size() - 1) {
                sb.append(",");
            }
        }

        return sb.toString();
    }

    /**
     * Works like joinSongNames but appends each entry's extraTag and separates entries with
     * semicolons, for example "a:0:t1;b:1:t2". StringBuilder writes a null extraTag as the text
     * null.
     */
    public String joinSongDetails(ArrayList<RecPlayListEntity> playList) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < playList.size(); ++i) {
            RecPlayListEntity entity = playList.get(i);
            sb.append(entity.globalCollectionId);
            sb.append(":");
            sb.append(i);
            sb.append(":");
            sb.append(entity.extraTag);
            if (i != playList.size() - 1) {
                sb.append(";");
            }
        }

        return sb.toString();
    }

    /**
     * Builds one ExposureItem per entry, in list order, from specialId, globalCollectionId and
     * playListName.
     */
    public List<ExposureItem> toReportItems(ArrayList<RecPlayListEntity> playListEntities) {
        List<ExposureItem> list = new ArrayList();

        for (int i = 0; i < playListEntities.size(); ++i) {
            RecPlayListEntity entity = playListEntities.get(i);
            list.add(new ExposureItem(entity.specialId, entity.globalCollectionId, entity.playListName));
        }

        return list;
    }

    /**
     * Puts the cover on the top adapter and rebinds only adapter position 3, leaving the rest of
     * the row untouched.
     */
    public void setOneShot(LivePlayEntity entity) {
        if (this.topAdapter != null) {
            this.topAdapter.setSpecialCover(entity);
            this.notifyTopItemChanged();
        }

    }

    /**
     * A null entity goes to both adapters. Otherwise sequence picks the list: any value of 3 or
     * below, zero and negatives included, goes to the top adapter.
     */
    public void applyNowPlaying(OneShotAdEntity entity, OneShotCropCallback callback) {
        if (entity == null) {
            if (this.topAdapter != null) {
                this.topAdapter.setOneShot(entity, callback);
                this.topAdapter.notifyDataSetChanged();
            }

            if (this.bottomAdapter != null) {
                this.bottomAdapter.setOneShot(entity, callback);
                this.bottomAdapter.notifyDataSetChanged();
            }

        } else {
            if (entity.sequence <= 3) {
                if (this.topAdapter != null) {
                    this.topAdapter.setOneShot(entity, callback);
                    this.topAdapter.notifyDataSetChanged();
                }
            } else if (this.bottomAdapter != null) {
                // positions after the third one belong to the bottom list
                entity.sequence -= 3;
                // The entity's own sequence field is rewritten before it is handed over, so
                // sequence 5 arrives at the bottom adapter as 2.
                this.bottomAdapter.setOneShot(entity, callback);
                this.bottomAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Flips the header over 200 ms, only when the calendar view reports that a flip is pending.
     */
    public void smoothScrollToToday() {
        if (this.calendarView != null && this.calendarView.needsFlip()) {
            this.calendarView.startFlip(200L);
        }

    }

    /**
     * Navigates from this fragment with a title and a source path; the click statistic is sent by
     * the more button's listener.
     */
    private void openSpecialSquare() {
        String title = "/歌单广场";
        String fromTitle = "/首页/发现/推荐/为你推荐歌单/歌单广场";
        CardNavigator.navigate(this.fragment, 20.0F, title, fromTitle);
    }

    /**
     * Cancels pending long presses on the holders currently laid out in both lists; other holder
     * types are left alone.
     */
    public void refreshVisibleHolders() {
        this.updateVisibleHolders(this.topRecycler);
        this.updateVisibleHolders(this.bottomRecycler);
    }

    private void updateVisibleHolders(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();

        // getChildCount covers only attached child views, not every adapter item.
        for (int i = 0; i < manager.getChildCount(); ++i) {
            View child = manager.getChildAt(i);
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
            if (holder != null && holder instanceof SpecialSingerViewHolder) {
                ((SpecialSingerViewHolder) holder).cancelPendingLongPress();
            } else if (holder != null && holder instanceof PlaylistCardViewHolder) {
                ((PlaylistCardViewHolder) holder).cancelPendingLongPress();
            }
        }

    }

    /**
     * Replaces the device-date placeholder with header text from the bound data; data.header is
     * read without a null check, so the bound data must carry one. The title becomes the current
     * face, and a non-empty subtitle becomes the previous face; the flip animation of animDuration
     * runs only when UserPrefs reports a valid user.
     */
    private void bindCalendarHeader(TabtingPageData data) {
        this.headerBar.setVisibility(View.VISIBLE);
        TabtingPageData.PageHeader header = data.header;
        this.calendarView.setCurText(header.title);
        if (!TextUtils.isEmpty(header.subtitle)) {
            this.calendarView.setPreText(header.subtitle);
            if (UserPrefs.hasValidUser()) {
                this.calendarView.startFlip(animDuration);
            }
        }

        this.dateView.setText(header.tag);
        // The lunar day name, when present, overrides header.url on the lunar line.
        String d = NewYearUtils.getLunarDayName();
        if (d != null) {
            this.lunarView.setText(d);
        } else {
            this.lunarView.setText(header.url);
        }

    }

    /**
     * Reapplies the skin text color to the calendar and resets the card background. In the default
     * skin the background is plain white while Launcher.moreOpen is set, and the head background
     * drawable otherwise; other skins clear it.
     */
    public void refreshSkin() {
        if (this.calendarView != null) {
            this.calendarView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
            this.calendarView.updateSkin();
        }

        if (this.itemView != null) {
            if (SkinUtils.isDefaultSkin()) {
                if (Launcher.moreOpen) {
                    this.itemView.setBackgroundColor(-1);
                } else {
                    this.itemView.setBackgroundDrawable(this.context.getResources().getDrawable(com.zaltatro.common.R.drawable.kg_xting_rec_playst_head_background));
                }
            } else {
                this.itemView.setBackgroundDrawable(null);
            }
        }

    }

    /**
     * Applies the same background rule as refreshSkin, without the calendar color update.
     */
    public void applyBackground(boolean applyBg) {
        if (this.itemView != null) {
            if (SkinUtils.isDefaultSkin()) {
                if (Launcher.moreOpen) {
                    this.itemView.setBackgroundColor(-1);
                } else {
                    this.itemView.setBackgroundDrawable(this.context.getResources().getDrawable(com.zaltatro.common.R.drawable.kg_xting_rec_playst_head_background));
                }
            } else {
                this.itemView.setBackgroundDrawable(null);
            }
        }

    }

    public TabtingPageData getSpecialData() {
        return this.specialData;
    }

    /**
     * Looks at the second attached child of the top list, not adapter position 1, and returns it
     * only when it is a VideoCoverViewHolder; with fewer than two children the result is null.
     */
    public VideoCoverViewHolder getTopHolder() {
        if (this.topRecycler != null && 1 < this.topRecycler.getChildCount()) {
            View child = this.topRecycler.getChildAt(1);
            if (child != null) {
                RecyclerView.ViewHolder holder = this.topRecycler.getChildViewHolder(child);
                return holder != null && holder instanceof VideoCoverViewHolder ? (VideoCoverViewHolder) holder : null;
            }
        }

        return null;
    }

    /**
     * Passes sceneChanged to that holder's scheduleVideoResume, and does nothing when no such
     * holder is present.
     */
    public void setTopHolderFlag(boolean sceneChanged) {
        if (this.topRecycler != null) {
            VideoCoverViewHolder holder = this.getTopHolder();
            if (holder != null) {
                holder.scheduleVideoResume(sceneChanged);
            }
        }

    }

    /**
     * Fully rebinds both lists.
     */
    public void notifyAdaptersChanged() {
        if (this.topAdapter != null) {
            this.topAdapter.notifyDataSetChanged();
        }

        if (this.bottomRecycler != null) {
            this.bottomAdapter.notifyDataSetChanged();
        }

    }

    /**
     * In the top list, notifies from position 2 with a count of getCount() - 1, so positions 0 and
     * 1 are not rebound; the bottom list is fully rebound.
     */
    private void notifyAdaptersRangeChanged() {
        if (this.topAdapter != null) {
            this.topAdapter.notifyItemRangeChanged(2, this.topAdapter.getCount() - 1);
        }

        if (this.bottomRecycler != null) {
            this.bottomAdapter.notifyDataSetChanged();
        }

    }

    private void notifyTopItemChanged() {
        if (this.topAdapter != null) {
            this.topAdapter.notifyItemChanged(3);
        }

    }

    /**
     * True only when the top video holder exists and reports an attached video.
     */
    private boolean isTopHolderActive() {
        VideoCoverViewHolder holder = this.getTopHolder();
        return holder != null ? holder.isVideoAttached() : false;
    }

    /**
     * While a video is attached in the top list, only the later top positions are rebound;
     * otherwise both lists are fully rebound.
     */
    private void refreshAdapters() {
        if (this.isTopHolderActive()) {
            this.notifyAdaptersRangeChanged();
        } else {
            this.notifyAdaptersChanged();
        }

    }

    /**
     * Returns a new list holding the top entries followed by the bottom entries; both adapters
     * must already exist.
     */
    public List<RecItem> getAllItems() {
        List<RecItem> items = new ArrayList();
        items.addAll(this.topAdapter.getDataList());
        items.addAll(this.bottomAdapter.getDataList());
        return items;
    }

    /**
     * Collects the special ids both adapters report, top first. The local list shadows the field
     * of the same name and is unrelated to it. onImageUrl passes the result as the exclusion list
     * for the next lookup.
     */
    public List<String> getShownSongNames() {
        List<String> shownSongNames = new ArrayList();
        if (this.topAdapter.getSpecialIds() != null) {
            shownSongNames.addAll(this.topAdapter.getSpecialIds());
        }

        if (this.bottomAdapter.getSpecialIds() != null) {
            shownSongNames.addAll(this.bottomAdapter.getSpecialIds());
        }

        return shownSongNames;
    }

    /**
     * Swaps the first type 1 entry whose display id equals originalDisplayId for an entry built
     * from newSpecialItem. The search runs on copies of the adapter lists, and the bottom list is
     * searched only when the top had no match. Returns false for a null item or no match, and true
     * after committing.
     */
    public boolean replaceSpecialItem(String originalDisplayId, CategorySpecialResult.SpecialItem newSpecialItem) {
        if (newSpecialItem == null) {
            return false;
        } else {
            RecPlayListEntity newEntity = DailyRecPresenter.convertToItem(newSpecialItem);
            List<RecItem> targetList = null;
            boolean replaced = false;
            boolean isTop = false;
            if (this.topAdapter != null && this.topAdapter.getDataList() != null) {
                // Works on a copy so the adapter's list stays unchanged unless a match is found.
                targetList = new ArrayList(this.topAdapter.getDataList());

                for (int i = 0; i < targetList.size(); ++i) {
                    if (targetList.get(i).getItemType() == 1 && TextUtils.equals(((RecPlayListEntity) targetList.get(i)).getDisplayId(), originalDisplayId)) {
                        targetList.set(i, newEntity);
                        replaced = true;
                        isTop = true;
                        break;
                    }
                }
            }

            List<RecItem> targetList2 = null;
            if (this.bottomAdapter != null && !replaced && this.bottomAdapter.getDataList() != null) {
                targetList2 = new ArrayList(this.bottomAdapter.getDataList());

                for (int i = 0; i < targetList2.size(); ++i) {
                    if (targetList2.get(i).getItemType() == 1 && TextUtils.equals(((RecPlayListEntity) targetList2.get(i)).getDisplayId(), originalDisplayId)) {
                        targetList2.set(i, newEntity);
                        replaced = true;
                        break;
                    }
                }
            }

            // Commits the change: the adapter gets the copy, and specialData.items is refilled in
            // place so updateSongTime and reportExposure see the new entry.
            if (replaced && isTop && targetList != null && targetList.size() > 0) {
                this.topAdapter.setDataList(targetList);
                if (this.specialData != null && this.specialData.items != null) {
                    this.specialData.items.clear();
                    this.specialData.items.addAll(targetList);
                }

                // Uses the same partial refresh as refreshAdapters while a video is attached.
                if (this.isTopHolderActive()) {
                    this.topAdapter.notifyItemRangeChanged(2, this.topAdapter.getCount() - 1);
                } else {
                    this.topAdapter.notifyDataSetChanged();
                }

                this.reportReplacement(newEntity, true);
                return true;
            } else if (replaced && !isTop && targetList2 != null && targetList2.size() > 0) {
                this.bottomAdapter.setDataList(targetList2);
                if (this.specialData != null && this.specialData.extraItems != null) {
                    this.specialData.extraItems.clear();
                    this.specialData.extraItems.addAll(targetList2);
                }

                this.bottomAdapter.notifyDataSetChanged();
                this.reportReplacement(newEntity, false);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Fetches the play count for the new entry, writes it into the entity and rebinds the list
     * that holds it; no statistic is sent here.
     */
    private void reportReplacement(final RecPlayListEntity newEntity, final boolean isTop) {
        final List<RecPlayListEntity> entities = new ArrayList();
        entities.add(newEntity);
        final PlayCountCache playCountCache = new PlayCountCache();
        playCountCache.loadCountItems(entities, new Callback() {
            @Override
            public void onComplete() {
                playCountCache.applyCountItems(entities);
                if (isTop) {
                    SpecialListViewHolder.this.topAdapter.notifyDataSetChanged();
                } else {
                    SpecialListViewHolder.this.bottomAdapter.notifyDataSetChanged();
                }

            }
        });
    }

    /**
     * Cancels the previous lookup so only the latest request can replace an entry. The next item
     * is fetched on the io scheduler, passing 6 as is and excluding the ids from
     * getShownSongNames. replaceSpecialItem then runs on the main thread with imageUrl as the
     * display id to replace, and a null or unmatched result shows a toast instead.
     */
    @Override
    public void onImageUrl(final String imageUrl) {
        if (this.subscription != null) {
            this.subscription.unsubscribe();
            this.subscription = null;
        }

        this.subscription = Observable.just(imageUrl).map(new Func1<String, SpecialItem>() {
            @Override
            public SpecialItem call(String s) {
                return GuessSpecialRecManager.getInstance().getNextSpecialItem(imageUrl, 6, SpecialListViewHolder.this.getShownSongNames());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<SpecialItem>() {
            @Override
            public void call(SpecialItem specialItem) {
                // Logs only when debug logging is on and an item came back.
                if (DebugLog.enabled && specialItem != null) {
                    DebugLog.log("getNextSpecialItem", "替换歌单：" + specialItem.getVaildID() + "  " + specialItem.name);
                }

                if (!SpecialListViewHolder.this.replaceSpecialItem(imageUrl, specialItem)) {
                    ToastUtils.show(SpecialListViewHolder.this.context, "收到反馈，更多推荐歌单正在路上");
                }

            }
        });
    }
}
