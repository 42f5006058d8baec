/*
 * Reports music-zone list exposure. For each newly visible DynamicEntity it builds a per-entity
 * list event handed to DynamicStatManager, adds live, top-comment and comment-image events where
 * they apply, and after the loop traces one aggregate event holding all BI strings. Milestone
 * rows, ListEntry type 15 carrying a Boolean, are reported once until clearMileStone is called.
 * exposedKeys holds entity chash strings plus a milestone sentinel, so it governs both kinds of
 * row. The setters fill fields read into each event and should be called before exposures arrive.
 * isExposed reports whether an aggregate event has been sent since the last release.
 */
package com.zaltatro.android.musiccircle.fragment;

import android.os.Message;
import android.text.TextUtils;
import android.widget.ListAdapter;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.musiccircle.Utils.DynamicStatManager;
import com.zaltatro.android.musiccircle.adapter2.ListEntry;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.android.netmusic.discovery.exposure.ListExposureHandler;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.util.ArrayList;

public class MusicZoneExposureHandler extends ListExposureHandler {
    /**
     * Becomes true when an aggregate event is traced, and becomes false again only in release.
     */
    private boolean exposed = false;
    private String pageSource = null;
    private String sourceId = null;
    private String originFrom = null;
    private String fromTitle = null;
    private String circleIdFallback = null;
    // keys already reported, so each item is exposed only once
    private ArrayList<String> exposedKeys = new ArrayList<>(50);
    /**
     * Scratch buffers for one message: they are emptied at the start of every
     * handleExposureMessage call.
     */
    private StringBuilder biBuilder = new StringBuilder();
    private StringBuilder circleIds = new StringBuilder();

    public MusicZoneExposureHandler setOriginFrom(String originFrom) {
        this.originFrom = originFrom;
        return this;
    }

    /**
     * Removing the sentinel lets the milestone row be reported again the next time it is visible.
     */
    public void clearMileStone() {
        if (exposedKeys.contains("TYPE_MILE_STONE")) {
            exposedKeys.remove("TYPE_MILE_STONE");
        }
    }

    public MusicZoneExposureHandler setCircleIdFallback(String circleIdFallback) {
        this.circleIdFallback = circleIdFallback;
        return this;
    }

    @Override
    protected boolean handleExposureMessage(Message msg) {
        if (!(msg.obj instanceof ListAdapter)) {
            return false;
        }
        biBuilder.delete(0, biBuilder.length());
        circleIds.delete(0, circleIds.length());
        ListAdapter adapter = unwrapAdapter(msg.obj);
        // Same window as the other list handlers: arg1 = 2 with one header and arg2 = 4 scans
        // indices 1 to 4.
        int firstPosition = msg.arg1 - getHeaderCount(msg.obj);
        int length = firstPosition + msg.arg2;
        if (length < 1) {
            return false;
        }
        ArrayList<DynamicEntity> recordEntitylist = new ArrayList<>();
        for (int i = Math.max(firstPosition, 0); i < length; i++) {
            if (i >= adapter.getCount()) {
                continue;
            }
            if (adapter.getItem(i) != null && adapter.getItem(i) instanceof ListEntry &&
                    ((ListEntry) adapter.getItem(i)).getData() instanceof DynamicEntity) {
                DynamicEntity entity = null;
                try {
                    entity = (DynamicEntity) ((ListEntry) adapter.getItem(i)).getData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (entity == null) {
                    continue;
                }
                // Entities are keyed by chash, so two entities with equal chash are reported only
                // once between them.
                if (exposedKeys.contains(String.valueOf(entity.chash)))  {
                    continue;
                }
                // A live status of 1 adds a live exposure event on top of the normal list event.
                if (entity.detailEntity != null && entity.detailEntity.getLiveStatus() == 1) {
                    StatisticsReporter.report(new StatisticsEvent(KGApplication.getContext(), EasyTraceKeys.LIVE_DYNAMIC_EXPOSURE)
                        .setSvar2(entity.buildFormatedBIData())
                        .setAbsSvar3(sourceId));
                }
                recordEntitylist.add(entity);
                StatisticsEvent event = new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceEvent.DYNAMIC_LIST_EXPOSURE)
                    .setSvar1(pageSource)
                    .setSvar2(entity.buildFormatedBIData())
                    .setAbsSvar3(sourceId)
                    .setFo(originFrom)
                    .setFt(fromTitle + "-动态")
                    .setAbsSvar5(entity.circle == null ? circleIdFallback : entity.circle.getId() + "");
                // The per-entity event is passed to DynamicStatManager's default stat together
                // with the entity, rather than reported directly here.
                DynamicStatManager.getInstance().getDefaultStat().recordStatisticsEvent(entity, event);
                if (entity.topCommentEntity != null) {
                    StatisticsEvent nsev = new StatisticsEvent(KGCommonApplication.getContext(),
                            EasyTraceKeys.TOP_COMMENT_EXPOSURE);
                    nsev.setFt("动态列表神评");
                    nsev.setSvar1(fromTitle);
                    nsev.setSvar2(entity.buildFormatedBIData());
                    nsev.setAbsSvar3(sourceId);
                    nsev.setSvar4(entity.topCommentEntity.id);
                    nsev.setAbsSvar5(entity.circle == null ? circleIdFallback : entity.circle.getId() + "");
                    StatisticsReporter.report(nsev);
                }
                if (entity.circle != null) {
                    // Ids accumulate with a trailing comma, for example "7,9,".
                    circleIds.append(entity.circle.getId() + ",");
                }
                // BI strings are concatenated with no separator, and the aggregate event sends
                // them in this form.
                biBuilder.append(entity.buildFormatedBIData());
                exposedKeys.add(String.valueOf(entity.chash));
                if (DebugLog.DEBUG && entity.music != null) {
                    DebugLog.log("MusicZoneNewItemExposure",
                            "hash:" + entity.music.getHashValue() + " name:" + entity.music.getSongName());
                }
                if (entity.getCmtImageEntities() != null && entity.getCmtImageEntities().size() > 0) {
                    StatisticsReporter.report(new StatisticsEvent(KGApplication.getContext(), EasyTraceKeys.COMMENT_IMAGE_EXPOSURE)
                            .setSvar2(entity.buildFormatedBIData()));
                }
            } else if (adapter.getItem(i) != null && adapter.getItem(i) instanceof ListEntry) {
                ListEntry listEntry = ((ListEntry) adapter.getItem(i));
                // Only a type 15 entry whose data is a Boolean counts as a milestone; its value
                // selects one of two fixed svar1 labels.
                if (listEntry.getType() == 15
                        && !exposedKeys.contains("TYPE_MILE_STONE")
                        && listEntry.getData() != null
                        && listEntry.getData() instanceof Boolean) {
                    boolean isMileStone = (boolean) listEntry.getData();
                    StatisticsReporter.report(new StatisticsEvent(KGApplication.getContext(), EasyTraceKeys.MILE_STONE_EXPOSURE)
                            .setSvar1(isMileStone ? "是" : "否"));
                    exposedKeys.add("TYPE_MILE_STONE");
                }
            }
        }
        // The aggregate event is sent only when this message yielded at least one non-empty BI
        // string.
        if (!TextUtils.isEmpty(biBuilder.toString())) {
            if (DebugLog.isDebug()) {
                DebugLog.log("MusicZoneNewItemExposure", " svar2Builder:" + biBuilder.toString());
            }
            BackgroundServiceUtil.trace(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceEvent.DYNAMIC_LIST_EXPOSURE)
                    .setSvar1(pageSource)
                    .setSvar2(biBuilder.toString())
                    .setAbsSvar3(sourceId)
                    .setFo(originFrom)
                    .setFt(fromTitle + "-动态")
                    .setAbsSvar5(TextUtils.isEmpty(circleIdFallback) ? circleIds.toString() : circleIdFallback));
            exposed = true;
        }
        if (recordEntitylist.size() > 0) {
            // Only the entities that were new in this message are passed on for recording.
            DynamicStatManager.getInstance().recordEntities(recordEntitylist);
        }
        return true;
    }

    public MusicZoneExposureHandler setFromTitle(String fromTitle) {
        this.fromTitle = fromTitle;
        return this;
    }

    public MusicZoneExposureHandler setPageSource(String pageSource) {
        this.pageSource = pageSource;
        return this;
    }

    public MusicZoneExposureHandler setSourceId(String sourceId) {
        this.sourceId = sourceId;
        return this;
    }

    public boolean isExposed() {
        return exposed;
    }

    /**
     * Only the exposed flag is cleared, besides the pending messages. exposedKeys is private here and kept, so
     * entities already reported stay suppressed after a release.
     */
    @Override
    public void release() {
        exposed = false;
        super.release();
    }

}
