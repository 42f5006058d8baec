package com.zaltatro.android.app.tabting.x;

import android.text.TextUtils;
import android.util.SparseIntArray;

import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The listen tab's traces: a card (or a section of it) tapped, or a horizontal list scrolled. Each
 * names the card's title (svar1), the page tab (fo) and what was done (svar2); a song card's hash
 * travels in its subtitle.
 * <p>
 * An instance tracks one list's exposures: each card (by page and place) and each new-song or
 * live section is reported once while it stays on screen, and again after it left the screen or
 * the list was reset.
 */
public class TingTrackUtils {

    public static final EasyTraceEvent CARD_CLICK = new EasyTraceEvent(30101, "听首页", "点击", "卡片");
    public static final EasyTraceEvent SECTION_CLICK = new EasyTraceEvent(30102, "听首页", "点击", "卡片区域");
    public static final EasyTraceEvent LIST_SCROLL = new EasyTraceEvent(30103, "听首页", "滑动", "横向列表");
    public static final EasyTraceEvent CARD_EXPOSE = new EasyTraceEvent(30104, "听首页", "曝光", "卡片");
    public static final EasyTraceEvent NEW_SONG_EXPOSE = new EasyTraceEvent(30105, "听首页", "曝光", "新歌");
    public static final EasyTraceEvent LIVE_EXPOSE = new EasyTraceEvent(30106, "听首页", "曝光", "直播");

    /** Cards reported and still on screen, as "page_place". */
    private final Set<String> reportedCards = new HashSet<>();
    /** Sections ("f" new songs, "l" live) per page, reported and still on screen. */
    private Map<String, SparseIntArray> reportedSections = new HashMap<>();
    private boolean paused;

    public TingTrackUtils(Object owner) {
    }

    /** Reports the cards on screen that were not reported since they came on screen. */
    public void submit(List<ExposeItem> items) {
        paused = false;
        Set<String> onScreen = new HashSet<>();
        for (ExposeItem item : items) {
            String key = item.page + "_" + item.sortOrder;
            onScreen.add(key);
            if (reportedCards.add(key)) {
                StatisticsReporter.report(build(CARD_EXPOSE, item.model, "全部", String.valueOf(item.sortOrder)));
            }
        }
        reportedCards.retainAll(onScreen);
    }

    /** Notes that a section of a page is on screen now. */
    public void collectExposure(HashMap<String, SparseIntArray> exposed, String section, int page) {
        SparseIntArray pages = exposed.get(section);
        if (pages == null) {
            pages = new SparseIntArray();
            exposed.put(section, pages);
        }
        pages.put(page, 1);
    }

    /** True when the section is to be reported: allowed, not paused, and not reported while on screen. */
    public boolean shouldReport(boolean allowed, String section, int page) {
        if (!allowed || paused) {
            return false;
        }
        SparseIntArray pages = reportedSections.get(section);
        return pages == null || pages.get(page) == 0;
    }

    public void reportNewSongExpose(int count, int page, TabModel item) {
        StatisticsReporter.report(build(NEW_SONG_EXPOSE, item, "全部", String.valueOf(count)).setIvar2(String.valueOf(page)));
    }

    public void reportLiveExpose(int count, int page) {
        StatisticsReporter.report(new EasyTraceTask(LIVE_EXPOSE).setSvar1(String.valueOf(count)).setIvar2(String.valueOf(page)));
    }

    /** The sections on screen now become the reported ones; those that left may report again. */
    public void commitExposure(HashMap<String, SparseIntArray> exposed) {
        reportedSections = new HashMap<>(exposed);
    }

    /** The list left the screen: nothing is reported until the next submit. */
    public void pause() {
        paused = true;
    }

    /** Forgets what was reported, so everything on screen reports again. */
    public void clear() {
        reportedCards.clear();
        reportedSections = new HashMap<>();
    }

    public void reset() {
        clear();
        paused = false;
    }

    public static void trackClick(TabModel model) {
        trackClick(model, "", "");
    }

    public static void trackClick(TabModel model, String tab, String action) {
        report(CARD_CLICK, model, tab, action);
    }

    public static void trackSectionClick(TabModel model, String tab, String action) {
        report(SECTION_CLICK, model, tab, action);
    }

    /** A horizontal list of the card was scrolled; {@code toEnd} once it reached its end. */
    public static void trackScroll(TabModel model, String tab, String action, boolean toEnd) {
        report(LIST_SCROLL, model, tab, toEnd ? action + "_end" : action);
    }

    static EasyTraceTask build(EasyTraceEvent event, TabModel model, String tab, String action) {
        EasyTraceTask task = new EasyTraceTask(event).setSvar1(model == null ? "" : model.getTitle());
        if (!TextUtils.isEmpty(tab)) {
            task.setFo(tab);
        }
        if (!TextUtils.isEmpty(action)) {
            task.setSvar2(action);
        }
        if (model != null && !TextUtils.isEmpty(model.subtitle)) {
            task.setAbsSvar3(model.subtitle);
        }
        return task;
    }

    private static void report(EasyTraceEvent event, TabModel model, String tab, String action) {
        StatisticsReporter.report(build(event, model, tab, action));
    }

    /** A card on screen: its page, its place in the channel (1-based), its row and model. */
    public static class ExposeItem {
        public final int page;
        public final int sortOrder;
        public final int position;
        public final TabModel model;

        public ExposeItem(int page, int sortOrder, int position, TabModel model) {
            this.page = page;
            this.sortOrder = sortOrder;
            this.position = position;
            this.model = model;
        }
    }
}
