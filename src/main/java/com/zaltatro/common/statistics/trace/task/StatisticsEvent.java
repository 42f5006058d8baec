package com.zaltatro.common.statistics.trace.task;

import android.content.Context;

import com.zaltatro.common.statistics.trace.StatisticsItem;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One statistics event ready to be reported: the item it belongs to (or a plain type number) and
 * the fields that its setters gave. Subclasses add their own fields in assembleKeyValueList after
 * calling super. StatisticsReporter sends what toMap returns.
 */
public class StatisticsEvent {
    protected Context mContext;
    protected StatisticsItem mItem;
    protected int mType;
    protected final KeyValueList mKeyValueList = new KeyValueList();
    /** Fields set through the setters, sent after the item's own fields. */
    private final LinkedHashMap<String, String> fields = new LinkedHashMap<>();
    protected String st;
    protected long createTime = System.currentTimeMillis();

    public StatisticsEvent() {
    }

    public StatisticsEvent(int type) {
        this.mType = type;
    }

    /** An event of a plain type with a sub-code (ivar1). */
    public StatisticsEvent(int type, int code) {
        this.mType = type;
        set("ivar1", String.valueOf(code));
    }

    public StatisticsEvent(Context context, int type) {
        this.mContext = context;
        this.mType = type;
    }

    public StatisticsEvent(StatisticsItem item) {
        this.mItem = item;
        if (item != null) {
            this.mType = item.getId();
        }
    }

    public StatisticsEvent(Context context, StatisticsItem item) {
        this(item);
        this.mContext = context;
    }

    public StatisticsItem getItem() {
        return mItem;
    }

    public StatisticsItem getmItem() {
        return mItem;
    }

    public int getType() {
        return mType;
    }

    public Context getContext() {
        return mContext;
    }

    /** Puts this event's fields into mKeyValueList; subclasses call super first, then add theirs. */
    protected void assembleKeyValueList() {
        mKeyValueList.put("type", mType);
        if (mItem != null) {
            mKeyValueList.put("id", mItem.getId());
            mKeyValueList.put("name", mItem.getName());
            mKeyValueList.put("action", mItem.getType());
            mKeyValueList.put("desc", mItem.getDesc());
            mKeyValueList.put("label", mItem.getLabel());
            mKeyValueList.put("fo", mItem.getSource());
        }
        if (st != null) {
            mKeyValueList.put("st", st);
        }
        for (Map.Entry<String, String> e : fields.entrySet()) {
            mKeyValueList.put(e.getKey(), e.getValue());
        }
        mKeyValueList.put("time", createTime);
    }

    /** All fields of the event, as they are sent. */
    public Map<String, String> toMap() {
        synchronized (mKeyValueList) {
            mKeyValueList.clear();
            assembleKeyValueList();
            return mKeyValueList.toMap();
        }
    }

    /** The value of one field that a setter gave, or null. */
    public String getField(String key) {
        return fields.get(key);
    }

    protected StatisticsEvent set(String key, String value) {
        if (value == null) {
            fields.remove(key);
        } else {
            fields.put(key, value);
        }
        return this;
    }

    public StatisticsEvent setCustom(String key, String value) {
        return set(key, value);
    }

    public StatisticsEvent put(String key, String value) {
        return set(key, value);
    }

    public StatisticsEvent put(String key, Object value) {
        return set(key, value == null ? null : String.valueOf(value));
    }

    public StatisticsEvent put(String key, long value) {
        return set(key, String.valueOf(value));
    }

    public StatisticsEvent setExtra(String extra) {
        return set("extra", extra);
    }

    public StatisticsEvent setState(int state) {
        return set("state", String.valueOf(state));
    }

    public StatisticsEvent setType(int type) {
        return set("sub_type", String.valueOf(type));
    }

    public StatisticsEvent setIntValue(int value) {
        return set("int_value", String.valueOf(value));
    }

    private boolean syncTrace;

    /** Asks for the event to be uploaded as soon as it is reported. */
    public StatisticsEvent setSyncTrace() {
        syncTrace = true;
        return this;
    }

    public boolean isSyncTrace() {
        return syncTrace;
    }

    public StatisticsEvent setCustomParamMap(Map<String, ?> params) {
        if (params != null) {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                set(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
            }
        }
        return this;
    }

    /** The user's VIP state. */
    public StatisticsEvent setVt(String vt) {
        return set("vt", vt);
    }

    public StatisticsEvent setMessage(String message) {
        return set("msg", message);
    }

    public StatisticsEvent setChannel(int channel) {
        return set("channel", String.valueOf(channel));
    }

    public StatisticsEvent setEventId(int eventId) {
        return set("event_id", String.valueOf(eventId));
    }

    public StatisticsEvent setCode(int code) {
        return set("code", String.valueOf(code));
    }

    public StatisticsEvent setErrorCode(String errorCode) {
        return set("error_code", errorCode);
    }

    public StatisticsEvent setStreamError(int error) {
        return set("stream_error", String.valueOf(error));
    }

    public StatisticsEvent setContent(String content) {
        return set("content", content);
    }

    public StatisticsEvent setCount(int count) {
        return set("count", String.valueOf(count));
    }

    public StatisticsEvent setCategory(int category) {
        return set("category", String.valueOf(category));
    }

    /** Adds one more value to the "fields" list of the event, separated by commas. */
    public StatisticsEvent addField(String value) {
        String old = getField("fields");
        return set("fields", old == null ? value : old + "," + value);
    }

    public String getFo() {
        return getField("fo");
    }

    public String getSvar2() {
        return getField("svar2");
    }

    public String getSvar3() {
        return getField("svar3");
    }

    public String getSh() {
        return getField("sh");
    }

    public String getSvar1() {
        return getField("svar1");
    }

    public StatisticsEvent setFo(String fo) {
        return set("fo", fo);
    }

    public StatisticsEvent setSource(String source) {
        return setFo(source);
    }

    public StatisticsEvent setFt(String ft) {
        return set("ft", ft);
    }

    public StatisticsEvent setFs(String fs) {
        return set("fs", fs);
    }

    public StatisticsEvent setSt(String st) {
        this.st = st;
        return this;
    }

    public StatisticsEvent setSty(String sty) {
        return set("sty", sty);
    }

    public StatisticsEvent setSh(String hash) {
        return set("sh", hash);
    }

    public StatisticsEvent setSn(String songName) {
        return set("sn", songName);
    }

    public StatisticsEvent setSpt(String playTime) {
        return set("spt", playTime);
    }

    public StatisticsEvent setKw(String keyword) {
        return set("kw", keyword);
    }

    public StatisticsEvent setKid(String kid) {
        return set("kid", kid);
    }

    public StatisticsEvent setScidAlbumid(String albumId) {
        return set("scid_albumid", albumId);
    }

    public StatisticsEvent setGlobalCollectionId(String id) {
        return set("global_collection_id", id);
    }

    public StatisticsEvent setZtcmark(String ztcmark) {
        return set("ztcmark", ztcmark);
    }

    public StatisticsEvent setContentExp(String contentExp) {
        return set("content_exp", contentExp);
    }

    public StatisticsEvent setSvar1(String v) {
        return set("svar1", v);
    }

    public StatisticsEvent setSvar2(String v) {
        return set("svar2", v);
    }

    public StatisticsEvent setSvar3(String v) {
        return set("svar3", v);
    }

    public StatisticsEvent setAbsSvar3(String v) {
        return setSvar3(v);
    }

    public StatisticsEvent setSvar4(String v) {
        return set("svar4", v);
    }

    public StatisticsEvent setAbsSvar5(String v) {
        return set("svar5", v);
    }

    public StatisticsEvent setAbsSvar6(String v) {
        return set("svar6", v);
    }

    public StatisticsEvent setIvar1(String v) {
        return set("ivar1", v);
    }

    public StatisticsEvent setIvar2(String v) {
        return set("ivar2", v);
    }

    public StatisticsEvent setIvarr2(String v) {
        return setIvar2(v);
    }

    public StatisticsEvent setIvar3(String v) {
        return set("ivar3", v);
    }

    public StatisticsEvent setIvar4(String v) {
        return set("ivar4", v);
    }

    public StatisticsEvent setIvar5(String v) {
        return set("ivar5", v);
    }

    public StatisticsEvent setIvar6(String v) {
        return set("ivar6", v);
    }
    /** An event about one queued song: its hash, mix id and name, sent with the song's report. */
    public static class SongInfo extends StatisticsEvent {
        public SongInfo(com.zaltatro.framework.service.entity.KGMusicWrapper wrapper) {
            if (wrapper != null) {
                set("hash", wrapper.getHashValue());
                set("mixsongid", String.valueOf(wrapper.getMixId()));
                set("filename", wrapper.getDisplayName());
                set("fo", wrapper.getSource());
            }
        }
    }
}
