package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.StatisticsItem;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

/**
 * A trace event of one item, with the helpers that build and report the common ones.
 */
public class EasyTraceTask extends StatisticsEvent {
    /** Playback could not go on because the storage is full. */
    static final EasyTraceEvent NO_ENOUGH_SPACE = new EasyTraceEvent(19001, "NO_ENOUGH_SPACE", "统计", "空间不足");
    /** A command sent from the widget or the notification. */
    static final EasyTraceEvent WIDGET_COMMAND = new EasyTraceEvent(19002, "WIDGET_COMMAND", "点击", "桌面插件与通知栏操作");
    /** A seek on the player's progress bar; svar1 is its kind (2 short press, 3 long press). */
    static final EasyTraceEvent PROGRESS_SEEK = new EasyTraceEvent(19003, "PROGRESS_SEEK", "点击", "进度条拖动");
    /** A song menu item; svar1 is the menu item id. */
    static final EasyTraceEvent MENU_CLICK = new EasyTraceEvent(19004, "MENU_CLICK", "点击", "歌曲菜单");
    /** Where a download was started; svar1 is the source code. */
    static final EasyTraceEvent DOWNLOAD_SOURCE = new EasyTraceEvent(19005, "DOWNLOAD_SOURCE", "点击", "下载来源");

    /** A click on a named item; svar1 is its name. */
    static final EasyTraceEvent ITEM_CLICK = new EasyTraceEvent(19006, "ITEM_CLICK", "点击", "条目点击");

    public EasyTraceTask(StatisticsItem item) {
        super(item);
    }

    public EasyTraceTask(Context context, StatisticsItem item) {
        super(context, item);
    }

    /** A task with its source (fo). */
    public EasyTraceTask(Context context, StatisticsItem item, String source) {
        super(context, item);
        setFo(source);
    }

    /** A task with its source (fo) and the id of the object it is about (svar1), e.g. an ad's id. */
    public EasyTraceTask(Context context, StatisticsItem item, String source, int objectId) {
        this(context, item, source);
        setSvar1(String.valueOf(objectId));
    }

    /** A task of an item described on the spot, e.g. by a web page. */
    public EasyTraceTask(Context context, int id, String name, String type) {
        super(context, new EasyTraceEvent(id, name, type, ""));
    }

    public EasyTraceTask(Context context, int id, String name, String type, String source) {
        this(context, id, name, type);
        setFo(source);
    }

    // The setters hand back this task, so a built chain can stay an EasyTraceTask.
    @Override
    public EasyTraceTask setFo(String v) {
        super.setFo(v);
        return this;
    }

    @Override
    public EasyTraceTask setFt(String v) {
        super.setFt(v);
        return this;
    }

    @Override
    public EasyTraceTask setFs(String v) {
        super.setFs(v);
        return this;
    }

    @Override
    public EasyTraceTask setSty(String v) {
        super.setSty(v);
        return this;
    }

    @Override
    public EasyTraceTask setSh(String v) {
        super.setSh(v);
        return this;
    }

    @Override
    public EasyTraceTask setSn(String v) {
        super.setSn(v);
        return this;
    }

    @Override
    public EasyTraceTask setSpt(String v) {
        super.setSpt(v);
        return this;
    }

    @Override
    public EasyTraceTask setKw(String v) {
        super.setKw(v);
        return this;
    }

    @Override
    public EasyTraceTask setKid(String v) {
        super.setKid(v);
        return this;
    }

    @Override
    public EasyTraceTask setScidAlbumid(String v) {
        super.setScidAlbumid(v);
        return this;
    }

    /** The id of the song acted on. */
    public EasyTraceTask setSongId(String v) {
        super.setCustom("songid", v);
        return this;
    }

    /** The id of the album of the song acted on (scid_albumid). */
    public EasyTraceTask setAlbumId(String v) {
        return setScidAlbumid(v);
    }

    @Override
    public EasyTraceTask setGlobalCollectionId(String v) {
        super.setGlobalCollectionId(v);
        return this;
    }

    @Override
    public EasyTraceTask setContentExp(String v) {
        super.setContentExp(v);
        return this;
    }

    @Override
    public EasyTraceTask setSvar1(String v) {
        super.setSvar1(v);
        return this;
    }

    @Override
    public EasyTraceTask setSvar2(String v) {
        super.setSvar2(v);
        return this;
    }

    @Override
    public EasyTraceTask setSvar3(String v) {
        super.setSvar3(v);
        return this;
    }

    @Override
    public EasyTraceTask setAbsSvar3(String v) {
        super.setAbsSvar3(v);
        return this;
    }

    @Override
    public EasyTraceTask setSvar4(String v) {
        super.setSvar4(v);
        return this;
    }

    @Override
    public EasyTraceTask setAbsSvar5(String v) {
        super.setAbsSvar5(v);
        return this;
    }

    @Override
    public EasyTraceTask setAbsSvar6(String v) {
        super.setAbsSvar6(v);
        return this;
    }

    @Override
    public EasyTraceTask setSt(String v) {
        super.setSt(v);
        return this;
    }

    @Override
    public EasyTraceTask setIvar2(String v) {
        super.setIvar2(v);
        return this;
    }

    @Override
    public EasyTraceTask setIvarr2(String v) {
        super.setIvarr2(v);
        return this;
    }

    @Override
    public EasyTraceTask setIvar3(String v) {
        super.setIvar3(v);
        return this;
    }

    @Override
    public EasyTraceTask setIvar4(String v) {
        super.setIvar4(v);
        return this;
    }

    @Override
    public EasyTraceTask setIvar5(String v) {
        super.setIvar5(v);
        return this;
    }

    @Override
    public EasyTraceTask setIvar6(String v) {
        super.setIvar6(v);
        return this;
    }

    @Override
    public EasyTraceTask setSource(String v) {
        super.setSource(v);
        return this;
    }

    /** The source as the numbered pages give it (14: the search). */
    public EasyTraceTask setSource(int sourceId) {
        return setSource(String.valueOf(sourceId));
    }

    public EasyTraceTask setSourceId(int sourceId) {
        return setSource(sourceId);
    }

    @Override
    public EasyTraceTask setCustom(String key, String value) {
        super.setCustom(key, value);
        return this;
    }

    @Override
    public EasyTraceTask put(String key, String value) {
        super.put(key, value);
        return this;
    }

    /**
     * Puts every field of a JSON object that the server handed with the item (its trace extras);
     * text that is empty or no JSON object adds nothing.
     */
    public EasyTraceTask putAll(String json) {
        if (json == null || json.isEmpty()) {
            return this;
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                put(key, object.optString(key));
            }
        } catch (JSONException e) {
            // not a JSON object: nothing to add
        }
        return this;
    }

    public StatisticsEvent withSource(String source) {
        return super.setSource(source);
    }

    public EasyTraceTask addParam(String key, String value) {
        return setCustom(key, value);
    }

    public StatisticsEvent putParam(String key, String value) {
        return setCustom(key, value);
    }

    public StatisticsEvent setDest(String dest) {
        return set("dest", dest);
    }

    public StatisticsEvent setSourceType(int sourceType) {
        return set("source_type", String.valueOf(sourceType));
    }

    public StatisticsEvent setSourceType(String sourceType) {
        return set("source_type", sourceType);
    }

    public StatisticsEvent setFromType(int fromType) {
        return set("from_type", String.valueOf(fromType));
    }

    public StatisticsEvent b(int sourceType) {
        return setSourceType(sourceType);
    }

    public StatisticsEvent setKeyword(String keyword) {
        return setKw(keyword);
    }

    public static EasyTraceTask create(Context context, StatisticsItem item, String source) {
        return new EasyTraceTask(context, item, source);
    }

    /** A task with its source and the id of the object acted on (svar1). */
    public static EasyTraceTask create(Context context, StatisticsItem item, String source, Object id) {
        EasyTraceTask task = new EasyTraceTask(context, item, source);
        task.setSvar1(String.valueOf(id));
        return task;
    }

    public static EasyTraceTask createClickTask(Context context, StatisticsItem item, String source) {
        return create(context, item, source);
    }

    public static EasyTraceTask createWithSource(Context context, StatisticsItem item, Object source) {
        return new EasyTraceTask(context, item, String.valueOf(source));
    }

    public static EasyTraceTask withFo(Context context, StatisticsItem item, String source) {
        return create(context, item, source);
    }

    public static EasyTraceTask createWithSvar(Context context, StatisticsItem item, String svar1) {
        EasyTraceTask task = new EasyTraceTask(context, item);
        task.setSvar1(svar1);
        return task;
    }

    public static EasyTraceTask createWithTarget(Context context, StatisticsItem item, String source, Object id) {
        return create(context, item, source, id);
    }

    public static EasyTraceTask createWithId(Context context, StatisticsItem item, String source, Object id) {
        return create(context, item, source, id);
    }

    public static EasyTraceTask withFoAndCommentId(Context context, StatisticsItem item, String source, Object id) {
        return create(context, item, source, id);
    }

    /** A task with the id of the object acted on (svar1) and no source. */
    public static EasyTraceTask createWithId(Context context, StatisticsItem item, Object id) {
        return createWithSvar(context, item, String.valueOf(id));
    }

    public static EasyTraceTask createById(Context context, StatisticsItem item, Object id) {
        return createWithId(context, item, id);
    }

    public static EasyTraceTask withCommentId(Context context, StatisticsItem item, Object id) {
        return createWithId(context, item, id);
    }

    public static EasyTraceTask createForTarget(Context context, StatisticsItem item, Object id) {
        return createWithId(context, item, id);
    }

    public static EasyTraceTask createWithObject(Context context, StatisticsItem item, Object id) {
        return createWithId(context, item, id);
    }

    /** Reports that there was not enough space. */
    public static void report() {
        StatisticsReporter.report(new EasyTraceTask(NO_ENOUGH_SPACE));
    }

    public static void reportNoSpace() {
        report();
    }

    public static void reportNoEnoughSpace() {
        report();
    }

    public static void traceNoEnoughSpace() {
        report();
    }

    /** Reports a widget or notification command by its action. */
    public static void trace(String action, Intent intent) {
        EasyTraceTask task = new EasyTraceTask(WIDGET_COMMAND);
        task.setSvar1(action);
        if (intent != null && intent.getStringExtra("command") != null) {
            task.setSvar2(intent.getStringExtra("command"));
        }
        StatisticsReporter.report(task);
    }

    /** Reports a click on the named item, coming from the source path. */
    public static void trace(String itemName, String source) {
        EasyTraceTask task = new EasyTraceTask(ITEM_CLICK);
        task.setSvar1(itemName);
        task.setFo(source);
        StatisticsReporter.report(task);
    }

    /** Reports a seek of the given kind. */
    public static void report(int kind, Context context) {
        EasyTraceTask task = new EasyTraceTask(context, PROGRESS_SEEK);
        task.setSvar1(String.valueOf(kind));
        StatisticsReporter.report(task);
    }

    public static void traceMenuClick(int itemId, Context context, String source) {
        EasyTraceTask task = new EasyTraceTask(context, MENU_CLICK, source);
        task.setSvar1(String.valueOf(itemId));
        StatisticsReporter.report(task);
    }

    /** The same, with the source given by its code. */
    public static void traceMenuClick(int itemId, Context context, int source) {
        traceMenuClick(itemId, context, String.valueOf(source));
    }

    public static void traceDownloadSource(int source, Context context) {
        EasyTraceTask task = new EasyTraceTask(context, DOWNLOAD_SOURCE);
        task.setSvar1(String.valueOf(source));
        StatisticsReporter.report(task);
    }

    /** The address the traced item links to (such as a comment's original post). */
    public EasyTraceTask setLink(String link) {
        setCustom("link", link);
        return this;
    }
}
